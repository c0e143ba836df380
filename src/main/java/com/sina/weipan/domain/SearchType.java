package com.sina.weipan.domain;

/**
 * Search type
 * 
 */
public enum SearchType {
	/**
	 * Search type for weipan
	 */
	WEIPAN("weipan"),
	/**
	 * Search type for hotfile
	 */
	HOTFILE("hotfile"),
	/**
	 * Search type for subscribe
	 */
	SUBSCRIBE("subscribe");
	
	private String mType;
	/**
	 * Each constant carries the lowercase tag returned by getSearchType, e.g. HOTFILE gives
	 * "hotfile".
	 */
	SearchType(String type) {
		mType = type;
	}
	/**
	 * Return search type
	 */
	public String getSearchType() {
		return mType;
	}
}
