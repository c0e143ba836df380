/*
 * Turns a JSON array of popular-app records into a list of HotAppInfo, one element each, in array
 * order. Every field is kept as the raw string from the JSON.
 */
package com.sina.weipan.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门应用数据类
 */
public class HotAppInfo extends BaseInfo implements Serializable {


    private static final long serialVersionUID = 1L;
    public String fid;
    public String name;
    public String downloadUrl;
    //原作者
    public String author;
    public String created_at;
    public String pic;
    public String type;
    public String url;
    public String summary;
    public String description;
    public String display_order;

    public static ArrayList<HotAppInfo> create(JSONArray jsonList) throws JSONException {

        ArrayList<HotAppInfo> hotAppInfoList = new ArrayList<HotAppInfo>();
        for (int i = 0; i < jsonList.length(); i++) {
            HotAppInfo hotAppInfo = new HotAppInfo();
            // The cast throws ClassCastException if an element is not an object. Each getString
            // throws JSONException on a missing key, which aborts the whole list.
            JSONObject tempHotApp = (JSONObject) jsonList.get(i);
            // The record's "id" key fills fid, and its "file" key fills downloadUrl.
            hotAppInfo.fid = tempHotApp.getString("id");
            hotAppInfo.author = tempHotApp.getString("author");
            hotAppInfo.created_at = tempHotApp.getString("created_at");
            hotAppInfo.description = tempHotApp.getString("description");
            hotAppInfo.display_order = tempHotApp.getString("display_order");
            hotAppInfo.downloadUrl = tempHotApp.getString("file");
            hotAppInfo.name = tempHotApp.getString("name");
            hotAppInfo.pic = tempHotApp.getString("pic");
            hotAppInfo.type = tempHotApp.getString("type");
            hotAppInfo.url = tempHotApp.getString("url");
            hotAppInfo.summary = tempHotApp.getString("summary");
            hotAppInfoList.add(hotAppInfo);
        }
        return hotAppInfoList;
    }

}
