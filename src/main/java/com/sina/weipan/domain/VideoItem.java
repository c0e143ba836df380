/*
 * Holds one video's path, name, type, id, size and auth string, with a preferences handle.
 */
package com.sina.weipan.domain;

import android.content.SharedPreferences;

public class VideoItem{
	public String  videoPath;
	public String  videoName;
	public String  videoType;
	public Integer videoId;
	public long videoSize;
	public String  videoAuth;
	public SharedPreferences prefs;
}
