/*
 * Process-wide, insertion-ordered registry of local files, keyed by the UUID each LocalFileInfo
 * derives from its path. The single instance is created on first use.
 */
package org.teleal.cling.android.browser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TokenCache {

	private HashMap<String, LocalFileInfo> mUuidFileMap;

	private static TokenCache mTokenCache;

	private TokenCache() {
		mUuidFileMap = new LinkedHashMap<String, LocalFileInfo>();
	}

	public static TokenCache getInstance() {
		if (mTokenCache == null) {
			mTokenCache = new TokenCache();
		}

		return mTokenCache;
	}

	public void putFileInfo(LocalFileInfo obj) {
		// The key is computed again from the path on every call, so adding a second info for the
		// same path replaces the first and keeps the first one's position.
		mUuidFileMap.put(obj.getUuid(), obj);
	}

	public LocalFileInfo getFileInfo(String uuid) {
		return mUuidFileMap.get(uuid);
	}

	public void removeFileInfo(LocalFileInfo obj) {
		mUuidFileMap.remove(obj.getUuid());
	}

	public int getCacheSize() {
		return mUuidFileMap.size();
	}

	public void clear() {
		mUuidFileMap.clear();
	}

	/**
	 * Because the map is a LinkedHashMap, the list keeps the order in which files were first
	 * added.
	 */
	public ArrayList<LocalFileInfo> toFileList() {
		ArrayList<LocalFileInfo> fileList = new ArrayList<LocalFileInfo>();

		for (Map.Entry<String, LocalFileInfo> entry : mUuidFileMap.entrySet()) {
			fileList.add(entry.getValue());
		}

		return fileList;
	}
}
