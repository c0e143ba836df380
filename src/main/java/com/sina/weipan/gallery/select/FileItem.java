/*
 * Holds one gallery entry: its file name and absolute path, whether it is an image or a video, a
 * selection flag and, once loaded, a thumbnail bitmap.
 */
package com.sina.weipan.gallery.select;

import android.graphics.Bitmap;
import android.net.Uri;

public class FileItem {

	public String name;
	
	public Bitmap image;
	
	public String path;
	
	public Uri uri;
	
	public static final int ROOT_ID = 0;
	public static String ROOT_PATH = "/sdcard";
	
	//文件是图片 或 视频
	public static final int FILE_IMAGE = 0;
	public static final int FILE_VIDEO = 1;
	public int fileType;

	//是不是被选中
	public boolean isSelected;

}
