/*
 * Accepts regular files whose name ends with one of the suffixes in VIDEO; directories and other
 * non-files are rejected.
 */
package com.sina.weipan.gallery.select;

import java.io.File;
import java.io.FileFilter;

public class VideoFilter implements FileFilter {

	private static final String[] VIDEO = { ".mp4", ".3gp", ".rmvb", ".flv", ".mkv", ".mpeg", ".asf", ".m4v", ".avi", ".wmv",".webm",".ts","f4v","mov" };

	@Override
	public boolean accept(File pathname) {

		if (pathname.isDirectory()) {
			return false;
		}

		if (pathname.isFile()) {

			// The name is lowercased before the comparison, so "CLIP.MP4" matches ".mp4"; entries
			// in VIDEO must be lowercase to match.
			for (String fm : VIDEO) {
				if (pathname.getName().toLowerCase().endsWith(fm)) {
					return true;
				}
			}
		}

		return false;

	}
}
