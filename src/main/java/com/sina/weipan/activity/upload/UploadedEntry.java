/*
 * Holds one completed upload as shown in the uploaded list.
 */
package com.sina.weipan.activity.upload;

public class UploadedEntry {
	public boolean isChecked;
	public String srcPath;
	public String fileName;
    public long fileSize;
	public String modifyTime;
	public String taskid;

	@Override
	public boolean equals(Object o) {
		boolean equals = false;
		if (o != null && (o instanceof UploadedEntry)) {
			UploadedEntry et = (UploadedEntry) o;
			// Only srcPath and taskid decide equality; name, size, time and checked state are
			// ignored.
			if (this.srcPath.equals(et.srcPath) && this.taskid.equals(et.taskid)) {
                equals = true;
            }
		}
		return equals;
	}

	@Override
	public int hashCode() {
		// Hashes both fields joined, so "/a" and "7" hash as "/a7".
		return new StringBuilder(String.valueOf(srcPath)).append(taskid).toString().hashCode();
	}
}
