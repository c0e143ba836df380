/*
 * Recommended-file records built from a JSON array, one item per element.
 */
package com.sina.weipan.domain;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recommend for file item
 * 
 */
public class RecommendForFileItem extends BaseInfo implements Serializable {

	private static final long serialVersionUID = 3772418672581808388L;

	public int id;

	public String name;

	public String url;

	public String size;

	/**
	 * Every element must be an object holding id, name, url, size and count. A missing key or a
	 * non-object element throws JSONException and no list is returned. An empty array yields an
	 * empty list.
	 */
	public static ArrayList<RecommendForFileItem> create(JSONArray array)
			throws JSONException {
		ArrayList<RecommendForFileItem> items = new ArrayList<RecommendForFileItem>();
		JSONObject item;
		for (int i = 0; i < array.length(); i++) {
			item = array.getJSONObject(i);
			RecommendForFileItem ri = new RecommendForFileItem();
			ri.id = item.getInt("id");
			ri.name = item.getString("name");
			ri.url = item.getString("url");
			ri.size = item.getString("size");
			ri.count = item.getLong("count");
			items.add(ri);
		}
		return items;
	}

	public long count;

}
