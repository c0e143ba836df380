/*
 * Parses a directory record from a JSON object into a DirInfo. create returns the result typed as
 * BaseInfo, and create_2 copies id, name, parent id, user id and two second-based timestamps.
 */
package com.sina.weipan.domain;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DirInfo extends BaseInfo {
    public String dirId;
    public String name;
    public String pid;
    public String uid;
    public Date ltime;
    public Date ctime;
    public String parentId;

    /**
     * 反序列化
     *
     * @throws org.json.JSONException
     */
    public static BaseInfo create(JSONObject json) throws JSONException {
        return create_2(json);
    }

    /**
     * 反序列化，时间字段以秒为单位
     *
     * @throws org.json.JSONException
     */
    public static DirInfo create_2(JSONObject jDataObj) throws JSONException {

        DirInfo dirInfo = new DirInfo();
        // getString throws JSONException for a missing key, so a record lacking any of these six
        // keys fails the whole parse and returns nothing.
        String dirIdTemp = jDataObj.getString("dir_id");
        if (dirIdTemp != null) {
            dirInfo.dirId = dirIdTemp;
        }
        String nameTemp = jDataObj.getString("name");
        if (nameTemp != null) {
            try {
                byte[] bs = nameTemp.getBytes("UTF-8");
                nameTemp = new String(bs, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            dirInfo.name = nameTemp;
        }
        String pidTemp = jDataObj.getString("pid");
        if (pidTemp != null) {
            dirInfo.pid = pidTemp;
        }
        String uidTemp = jDataObj.getString("uid");
        if (uidTemp != null) {
            dirInfo.uid = uidTemp;
        }
        String ltimeTemp = jDataObj.getString("ltime");
        if (ltimeTemp != null) {
            // The server value is in seconds, and Date needs milliseconds: "1400000000" becomes
            // 1400000000000. A non-numeric value throws NumberFormatException.
            dirInfo.ltime = new Date(Long.parseLong(ltimeTemp) * 1000);
        }
        String ctimeTemp = jDataObj.getString("ctime");
        if (ctimeTemp != null) {
            // Same seconds-to-milliseconds scaling as ltime above.
            dirInfo.ctime = new Date(Long.parseLong(ctimeTemp) * 1000);
        }
        return dirInfo;
    }

}
