/*
 * Process-wide upload bookkeeping held in static fields. A map from file path to name answers
 * isUploaded, two object lists hold uploaded and all entries, and a flag marks finished loading.
 */
package com.sina.weipan.domain;

import com.ixsalix.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class UploadObjectInfo {
	
	public static HashMap<String, String> sUploadedMap = new HashMap<String, String>();
	
	public static ArrayList<Object> sUploadedData = new ArrayList<Object>();
	
	public static ArrayList<Object> sUploadAll = new ArrayList<Object>();
	
	public static boolean isLoadUploadedDataFinish = false;
	
	public static void setUploadedMap(String mUploadedFilePath, String mUploadedFileName) {
		sUploadedMap.put(mUploadedFilePath, mUploadedFileName);
	}
	
	public static HashMap<String, String> getUploadedMap() {
		return sUploadedMap;
	}
	
	public static void clearUploadedMap() {
		if (!sUploadedMap.isEmpty()) {
			sUploadedMap.clear();
		}
	}
	
	/**
	 * True only when a non-null name is stored for path. A path put with a null name counts as not
	 * uploaded.
	 */
	public static boolean isUploaded(String path) {
		if (sUploadedMap.get(path) != null) {
			return true;
		}
		return false;
	}
	
	public static void setUploadedData(Object object) {
		sUploadedData.add(object);
	}
	
	/**
	 * Returns the list itself, typed as Object, so callers must cast it and any change shows in
	 * the shared list.
	 */
	public static Object getUploadedData() {
		return sUploadedData;
	}
	
	public static void clearUploadedData() {
		if (!sUploadedData.isEmpty()) {
			Logger.d("Test", "clear uploaded data");
			sUploadedData.clear();
		}
	}
	
	
	public static void setUploadAllData(Object object) {
		sUploadAll.add(object);
	}
	
	public static Object getUploadAllData() {
		return sUploadAll;
	}
	
	public static void clearUploadAllData() {
		if (!sUploadAll.isEmpty()) {
			Logger.d("Test", "clear upload all data");
			sUploadAll.clear();
		}
	}
}
