/*
 * Accepts regular files whose name, lowercased, ends with one of the listed image extensions, so
 * "photo.JPG" matches ".jpg"; directories and other non-files are rejected.
 */
package com.sina.weipan.gallery.select;

import java.io.File;
import java.io.FileFilter;

public class ImageFilter implements FileFilter {
	
//	图片格式的后缀名
	private static final String[] IMAGE = { ".png", ".jpg", ".gif", ".jpeg", ".bmp", ".webp", ".ico", ".dwg", ".tif" };

	@Override
	public boolean accept(File pathname) {

		if (pathname.isDirectory()) {
			return false;
		}

		if (pathname.isFile()) {

			for (String fm : IMAGE) {
				if (pathname.getName().toLowerCase().endsWith(fm)) {
					return true;
				}
			}
		}

		return false;

	}
}
