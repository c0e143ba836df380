/*
 * A local file or directory entry whose identity is its file path alone.
 */
package com.sina.weipan.domain;

import java.io.File;

public class LocalFileDirInfo extends BaseInfo{
		
	public boolean isFile;
	
	public boolean isSelected;
	
	public String name;
	
	public File file;
	
	public String filesize;
	
	public String ctime;
	
	public int fileNum;
	
	/**
	 * Equality and hashCode both use only file.getPath(), so entries differing only in selection,
	 * size or name compare equal. file must be non-null.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass()) 
			return false;
		LocalFileDirInfo localFileDirInfo = (LocalFileDirInfo) o;
		if (!file.getPath().equals(localFileDirInfo.file.getPath())) 
			return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		return file.getPath().hashCode();
	}
}
