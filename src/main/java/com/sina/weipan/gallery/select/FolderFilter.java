/*
 * Accepts only directories that are not hidden, so a listing returns visible folders.
 */
package com.sina.weipan.gallery.select;

import java.io.File;
import java.io.FileFilter;

public class FolderFilter implements FileFilter {
	
	@Override
	public boolean accept(File pathname) {
		return !pathname.isHidden() && pathname.isDirectory();
	}
	
}
