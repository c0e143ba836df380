package com.sina.weipan.domain;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.sina.weipan.server.async.ComplexUploadAsyncTask;

/**
 * An upload of a file larger than 4 MiB, sent in pieces by ComplexUploadAsyncTask so that it can
 * go on where it stopped.
 */
public class ComplexUploadTask extends UploadTask {
    private static final long serialVersionUID = 1L;

    private transient ComplexUploadAsyncTask mTask;

    @Override
    public UploadTask valueOf(UploadTask uploadTask) {
        return SimpleUploadTask.copy(uploadTask, new ComplexUploadTask());
    }

    @Override
    public void startUpload(Context context, Notification notification, NotificationManager mNotificationManager) {
        isCancel = false;
        mTask = new ComplexUploadAsyncTask(context, this);
        mTask.execute(new Object[] {notification, mNotificationManager});
    }

    @Override
    public void cancel() {
        isCancel = true;
        if (mTask != null) {
            mTask.cancel();
        }
    }
}
