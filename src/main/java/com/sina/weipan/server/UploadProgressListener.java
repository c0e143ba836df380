/*
 * Callbacks for an upload task's success, cancellation, failure and progress with speed, plus a
 * shared progress interval.
 */
package com.sina.weipan.server;

import com.sina.weipan.domain.UploadTask;

public interface UploadProgressListener {
	
	public final long progressInterval = 500;
	
	void onSuccess(UploadTask entry);

	void onCancel(UploadTask task);

	void onFailed(UploadTask task);

    void onProgress(UploadTask task, long speed);
	
}
