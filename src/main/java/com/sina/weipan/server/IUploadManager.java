/*
 * Declares the upload manager contract: queue a task, start uploading, initialise the queue, and
 * receive each task's result code.
 */
package com.sina.weipan.server;

import com.sina.weipan.domain.UploadTask;

public interface IUploadManager {

    public static final int UPLOAD_SUCCESS = 3;

    public static final int UPLOAD_FAILED = 4;

    void uploadFile(final UploadTask uploadTask);

    void startUpload();

    void startUploadFileInit(boolean refresh);
    
    void uploadCallback(final UploadTask task, int uploadResult);

}
