/*
 * A class-level holder for one File, shared by every caller in the process.
 */
package com.sina.weipan.domain;

import java.io.File;

public class MediaObjectInfo {
	private static File mediaFile;
	public static void setMediaFile(File mFile){
		mediaFile = mFile;
	}
	public static File getMediaFile(){
		return mediaFile;
	}
}
