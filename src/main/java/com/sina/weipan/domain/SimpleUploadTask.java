/*
 * Uploads a local file to a VDisk path in one putFile request on an AsyncTask, and reports
 * progress and the outcome either to the upload queue or to the photo backup. Each startUpload
 * builds a fresh UploadAsyncTask that reads and writes this task's shared fields (srcPath,
 * desPath, filename, fileSize, sha1, fileprogress) from its callbacks. Whether a notification and
 * its manager were both passed decides the mode. With both, progress goes to the notification and
 * the UploadManager listeners, and the result moves the queue on. With either missing, progress
 * and the result go to BackupManager.
 */
package com.sina.weipan.domain;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixsalix.net.ProgressListener;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.exception.VDiskException;
import com.sina.VDisk.R;
import com.sina.weipan.backup.BackupManager;
import com.sina.weipan.server.IUploadManager;
import com.sina.weipan.server.UploadManager;
import com.sina.weipan.server.VDiskEngine;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * An upload of a file of at most 4 MiB, sent in one request. With a notification it is a task of
 * the upload queue; without one it belongs to the photo backup.
 */
public class SimpleUploadTask extends UploadTask {
    private static final long serialVersionUID = 1L;

    private transient UploadAsyncTask mTask;

    /** Copies the fields of one task into another. */
    static UploadTask copy(UploadTask from, UploadTask to) {
        to.from = from.from;
        to.srcPath = from.srcPath;
        to.desPath = from.desPath;
        to.taskid = from.taskid;
        to.filename = from.filename;
        to.fileSize = from.fileSize;
        to.sha1 = from.sha1;
        to.fileprogress = from.fileprogress;
        to.state = from.state;
        to.isChecked = from.isChecked;
        to.is3GAllowed = from.is3GAllowed;
        return to;
    }

    @Override
    public UploadTask valueOf(UploadTask uploadTask) {
        // Gives any UploadTask a SimpleUploadTask form with the same fields, through copy.
        return copy(uploadTask, new SimpleUploadTask());
    }

    @Override
    public void startUpload(Context context, Notification notification, NotificationManager mNotificationManager) {
        // Clears the flag that cancel() sets, so a restarted task does not carry an earlier
        // cancellation.
        isCancel = false;
        // A new AsyncTask is built for each run, because an AsyncTask can be executed only once.
        mTask = new UploadAsyncTask(context, notification, mNotificationManager);
        mTask.execute();
    }

    @Override
    public void cancel() {
        isCancel = true;
        if (mTask != null) {
            // cancel(true) may interrupt the running request, and the AsyncTask then calls
            // onCancelled instead of onPostExecute.
            mTask.cancel(true);
        }
    }

    private class UploadAsyncTask extends AsyncTask<Void, Long, Integer> {
        private final Context mContext;
        private final Notification mNotification;
        private final NotificationManager mNotificationManager;
        private final boolean mIsBackup;
        private VDiskAPI.VDiskEntry mEntry;
        private String mErrorMsg;

        UploadAsyncTask(Context context, Notification notification, NotificationManager notificationManager) {
            // Keeps the application context, so a task that outlives the screen that started it
            // holds no activity.
            mContext = context.getApplicationContext();
            mNotification = notification;
            mNotificationManager = notificationManager;
            // Backup mode applies when either notification piece is null, and every callback below
            // branches on this flag.
            mIsBackup = notification == null || notificationManager == null;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Ensures exactly one slash between folder and name: "/photos" and "/photos/" both
            // become "/photos/", followed by the name as UploadManager.fileNameFilter returns it.
            String path = desPath.endsWith("/") ? desPath : desPath + "/";
            FileInputStream in = null;
            try {
                in = new FileInputStream(srcPath);
                mEntry = VDiskEngine.getInstance(mContext).getApi(mContext).putFile(
                        path + UploadManager.fileNameFilter(filename), in, fileSize, null,
                        new ProgressListener() {
                            @Override
                            public void onProgress(long bytes, long total) {
                                // Runs on the worker thread; publishProgress hands the byte count
                                // to onProgressUpdate on the main thread.
                                publishProgress(bytes);
                            }
                        }, true);
                return IUploadManager.UPLOAD_SUCCESS;
            } catch (VDiskException e) {
                // Server errors are turned into a readable message through their error code, and
                // onPostExecute passes that message to uploadRetry in queue mode.
                mErrorMsg = VDiskException.getErrMsgByErrCode(VDiskEngine.updateEvent(mContext, e, null).errCode, mContext);
                return IUploadManager.UPLOAD_FAILED;
            } catch (IOException e) {
                mErrorMsg = e.getMessage();
                return IUploadManager.UPLOAD_FAILED;
            } finally {
                // Closes the stream after success and after either failure; in stays null when
                // opening the file itself failed.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // Gives the percent of bytes sent: 500,000 of 2,000,000 bytes gives 100*500000/2000000
            // = 25. The product is a long, and a size of 0 gives 0 instead of dividing by zero.
            fileprogress = fileSize > 0 ? (int) (100 * values[0] / fileSize) : 0;
            if (mIsBackup) {
                BackupManager.getInstance(mContext).onBackupProgress(SimpleUploadTask.this);
                return;
            }
            // Only the custom layout's text and progress bar are updated. A notification without a
            // contentView is left as it is, but the listeners still hear the progress.
            RemoteViews contentView = mNotification.contentView;
            if (contentView != null) {
                contentView.setTextViewText(R.id.downloadSumText, fileprogress + "%");
                contentView.setProgressBar(R.id.downloadProgress, 100, fileprogress, false);
                mNotificationManager.notify(UploadManager.UPLOAD_NOTIFY_ID, mNotification);
            }
            for (UploadManager.UploadStatusListener l : UploadManager.getInstance(mContext).getUploadStatusListeners()) {
                l.onProgress(SimpleUploadTask.this, values[0]);
            }
        }

        @Override
        protected void onCancelled() {
            if (!mIsBackup) {
                UploadManager manager = UploadManager.getInstance(mContext);
                // A cancelled queue task still moves the queue on to the next upload before the
                // listeners hear of the cancel.
                manager.startNextUpload(SimpleUploadTask.this, mNotification, mNotificationManager);
                for (UploadManager.UploadStatusListener l : manager.getUploadStatusListeners()) {
                    l.onCancel(SimpleUploadTask.this);
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mIsBackup) {
                // In backup mode BackupManager receives every result, while the upload listeners
                // hear only of a success.
                BackupManager.getInstance(mContext).uploadCallback(SimpleUploadTask.this, result);
                for (UploadManager.UploadStatusListener l : UploadManager.getInstance(mContext).getUploadStatusListeners()) {
                    if (result == IUploadManager.UPLOAD_SUCCESS) {
                        l.onSuccess(mEntry, SimpleUploadTask.this);
                    }
                }
                return;
            }
            UploadManager manager = UploadManager.getInstance(mContext);
            if (result == IUploadManager.UPLOAD_SUCCESS) {
                // Records 100% and the sha1 the server returned before uploadCallback runs, so the
                // manager sees the finished state. The next upload is started only after that.
                fileprogress = 100;
                sha1 = mEntry.sha1;
                manager.uploadCallback(SimpleUploadTask.this, result);
                manager.startNextUpload(SimpleUploadTask.this, mNotification, mNotificationManager);
                for (UploadManager.UploadStatusListener l : manager.getUploadStatusListeners()) {
                    l.onSuccess(mEntry, SimpleUploadTask.this);
                }
            } else {
                // A failure goes to uploadRetry with the message from doInBackground, instead of
                // the next task being started here.
                manager.uploadRetry(SimpleUploadTask.this, mNotification, mNotificationManager, mErrorMsg, false);
            }
        }
    }
}
