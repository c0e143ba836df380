/*
 * A process-wide concurrent map from scanned path to name, with a flag for finished document
 * loading.
 */
package com.sina.weipan.domain;

import java.util.AbstractMap;
import java.util.concurrent.ConcurrentHashMap;

public class ScannObjectInfo {
	private final  static String TAG = ScannObjectInfo.class.getSimpleName();
	public static boolean isLoadDocumentFinish = false;
	private static final AbstractMap<String, String> sHashMap = new ConcurrentHashMap<String, String>();
	/**
	 * putIfAbsent keeps the first name stored for a path; later calls for that path change
	 * nothing.
	 */
	public static void setScannObject(String path, String name) {
		((ConcurrentHashMap<String, String>) sHashMap).putIfAbsent(path, name);
	}
	
	public static AbstractMap<String, String> getScannData() {
		return  sHashMap;
	}
	
	public static void clear() {
		if (sHashMap == null || sHashMap.isEmpty()) {
			return;
		}
		sHashMap.clear();
	}
}
