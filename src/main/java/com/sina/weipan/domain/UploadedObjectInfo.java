/*
 * A static store of uploaded files: a map from path to name for lookups, and a list of tab
 * entries.
 */
package com.sina.weipan.domain;

import java.util.ArrayList;
import java.util.HashMap;

public class UploadedObjectInfo {
	public static HashMap<String, String> hashMap = new HashMap<String, String>();
	
	public static ArrayList<Object> mData = new ArrayList<Object>();
	
	public static void setUploadedData(String mUploadedFilePath, String mUploadedFileName) {
		hashMap.put(mUploadedFilePath, mUploadedFileName);
	}
	
	public static HashMap<String, String> getUploadedData() {
		return hashMap;
	}
	
	/**
	 * True when a non-null name is stored under key.
	 */
	public static boolean getUploadedDataByKey(String key) {
		if (hashMap.get(key) != null) {
			return true;
		}
		return false;
	}
	
	public static void setUploadedTabData(Object object) {
		mData.add(object);
	}
	
	public static Object getUploadedTabData() {
		return mData;
	}
	
	/**
	 * Only empties the tab list; the path map keeps its entries.
	 */
	public static void clear() {
		if (!mData.isEmpty()) {
			mData.clear();
		}
	}
	
}
