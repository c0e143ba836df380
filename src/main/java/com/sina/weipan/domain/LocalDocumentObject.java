/*
 * A local document entry whose type is the file name's extension, ranked for ordering by
 * typePriority.
 */
package com.sina.weipan.domain;

import java.io.File;

public class LocalDocumentObject extends BaseInfo{
		
	public boolean isSelected;
	
	public String name;
	
	public File file;
	
	public String filesize;
	
	public String ctime;
	
	/**
	 * Case-insensitive rank from pdf at 20 down to csv at 8; any other extension gets -1. Example:
	 * report.PDF gives PDF, which gives 20.
	 */
	public int typePriority(){
		int key = -1;
		if ("pdf".equalsIgnoreCase(getType())) {
			key = 20;
		} else if ("doc".equalsIgnoreCase(getType())) {
			key  = 19;
		} else if ("docx".equalsIgnoreCase(getType())) {
			key = 18;
		} else if ("ppt".equalsIgnoreCase(getType())) {
			key = 17;
		} else if ("pptx".equalsIgnoreCase(getType())) {
			key = 16;
		} else if ("txt".equalsIgnoreCase(getType())) {
			key = 15;
		} else if ("epub".equalsIgnoreCase(getType())) {
			key = 14;
		} else if ("xls".equalsIgnoreCase(getType())) {
			key = 13;
		} else if ("xlsx".equalsIgnoreCase(getType())) {
			key = 12;
		} else if ("chm".equalsIgnoreCase(getType())) {
			key  = 11;
		} else if ("html".equalsIgnoreCase(getType())) {
			key  = 10;
		} else if ("htm".equalsIgnoreCase(getType())) {
			key  = 9;
		} else if ("csv".equalsIgnoreCase(getType())) {
			key = 8;
		}
		return key;
	}
	
	public String getType(){
		String name = this.file.getName();
		// Text after the last dot. With no dot, lastIndexOf gives -1, so the whole name is
		// returned, e.g. README. file must be non-null.
		return name.substring(name.lastIndexOf(".") + 1, name.length());
	}

}
