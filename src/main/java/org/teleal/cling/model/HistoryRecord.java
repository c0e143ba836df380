/*
 * Record of one file sent or received, stored as strings; helpers turn the path, size and
 * timestamp into display values and ask TypeUtils for a type and icon.
 */
package org.teleal.cling.model;

import android.content.Context;

import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;

import java.util.Date;

public class HistoryRecord {
	
	public static final int TYPE_RECEIVE = 1;
	public static final int TYPE_SEND = 2;

	public String filePath;
	public String fileSize;
	public String operTime;
	public int operType;

	public String fileName() {
		String name = null;
		if (filePath != null) {
			// With no '/', lastIndexOf gives -1, so the whole path becomes the name.
			int i = filePath.lastIndexOf('/');
			name = filePath.substring(i + 1, filePath.length());
		}
		return name;
	}
	
	public String formatSize() {
		String size = null;
		if(fileSize != null) {
			// Throws NumberFormatException if fileSize is not a whole number.
			long msize = Long.parseLong(fileSize);
			size = Utils.formateFileSize(msize);
		}
		
		return size;
	}
	
	public String formatTime() {
		String time = null;
		if(operTime != null) {
			// The stored time is read as epoch milliseconds.
			long mtime = Long.parseLong(operTime);
			Date date = new Date(mtime);
			time = Utils.getFormateTime(date);
		}
		return time;
	}
	
	public int fileIcon(Context context) {
		// The casts assume getMIMEType returns the icon as an Integer at index 1 and the type
		// string at index 0.
		Object objs[] = TypeUtils.getMIMEType(context, fileName());
		return (Integer) objs[1];
	}
	
	public String fileType(Context context) {
		Object objs[] = TypeUtils.getMIMEType(context, fileName());
		return (String) objs[0];
	}
}
