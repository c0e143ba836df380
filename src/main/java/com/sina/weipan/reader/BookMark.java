/*
 * Plain record of one bookmark row, filled by Database.getBookMarks.
 */
package com.sina.weipan.reader;

class BookMark {
	public String filePath;
	public int position;
	public String content;
	public long addTime;
}
