/*
 * Storage usage figures parsed from a JSON object and kept as strings.
 */
package com.sina.weipan.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * storage info
 * 
 * 
 */
public class StorageInfo extends BaseInfo {

	public static BaseInfo create(JSONObject object) throws JSONException {
		return create_2(object);
	}

	public static StorageInfo create_2(JSONObject jDataObj) throws JSONException {
		StorageInfo storageInfo = new StorageInfo();
		// getString throws JSONException when the key is absent, so both used and total must be
		// present. Each key is read twice.
		storageInfo.used = jDataObj.getString("used") == null ? "0" : jDataObj.getString("used");
		storageInfo.total = jDataObj.getString("total") == null ? "0" : jDataObj.getString("total");
		return storageInfo;
	}
	
	/**
	 * already used storage Byte
	 */
	public String used;
	
	/**
	 * total storage Byte
	 */
	public String total;
}
