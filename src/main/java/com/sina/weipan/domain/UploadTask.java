/*
 * An abstract upload job. Subclasses supply startUpload, cancel and valueOf, while this class
 * holds the shared job fields and defines identity by source and destination path together.
 */
package com.sina.weipan.domain;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * UploadTask is the abstract base class of upload tasks.
 * 
 */
public abstract class UploadTask implements Serializable {
	private static final long serialVersionUID = -2264332837843096142L;
	public String from; // 任务来源页面，例如相册、拍摄、本地文件(根目录/sdcard0/www/pic/1.jpg)
	public String srcPath; // 任务上传路径(/sdcard0/www/pic/1.jpg)
	public String desPath; // 任务存储路径(/root_dir/我的文档/1.jpg)
	public String taskid;
	public String filename;
	public long fileSize;
	public String sha1;
	public int fileprogress;
	public String state;
	public boolean isChecked;
	public boolean isCancel = false; // 是否被取消
	public boolean is3GAllowed = false;

	public UploadTask() {
	}

	/**
	 * Equal only when this task's srcPath and desPath are both non-empty and match the other
	 * task's. A task missing either path equals no task.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && o instanceof UploadTask) {
			UploadTask downloadTask = (UploadTask) o;
			if (!TextUtils.isEmpty(this.srcPath)
					&& !TextUtils.isEmpty(this.desPath)
					&& this.srcPath.equals(downloadTask.srcPath)
					&& this.desPath.equals(downloadTask.desPath)) {
				result = true;
				return result;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// String.valueOf turns a null srcPath into "null". For example, /a.jpg and /b/a.jpg hash
		// the string /a.jpg/b/a.jpg.
		return (new StringBuilder(String.valueOf(this.srcPath)).append(this.desPath))
				.toString().hashCode();
	}

	public abstract UploadTask valueOf(UploadTask uploadTask);

	/**
	 * 开始上传
	 * 
	 * @param context
	 * @param notification
	 * @param mNotificationManager
	 */
	public abstract void startUpload(Context context,
			Notification notification, NotificationManager mNotificationManager);

	public abstract void cancel(); // 取消上传
}
