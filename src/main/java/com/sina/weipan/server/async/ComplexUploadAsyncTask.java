/*
 * Runs one segmented upload of a local file through the VDisk API's large-file request. It acts as
 * a user upload with a notification, or as a backup upload when no notification is passed.
 * doInBackground takes the Notification and NotificationManager from its argument array, builds
 * the destination path and waits on putLargeFileRequest. Meanwhile the inner handler reports
 * phases, progress and final metadata, and it reads, saves and deletes resume info in VDiskDB
 * under the task id. Progress goes to the notification and UploadManager's listeners, or to
 * BackupManager for backups. onPostExecute routes the result code to cancel, success or failure
 * handling, each of which passes the next step to UploadManager or BackupManager.
 */
package com.sina.weipan.server.async;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RemoteViews;

import com.sina.VDisk.R;
import com.sina.weipan.backup.BackupManager;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.Event;
import com.sina.weipan.domain.UploadTask;
import com.sina.weipan.server.UploadManager;
import com.sina.weipan.server.VDiskEngine;
import com.ixsalix.android.ComplexUploadHandler;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.exception.VDiskException;
import com.ixsalix.net.exception.VDiskPartialFileException;
import com.ixsalix.utils.Digest;

/**
 * 分片上传,包括完整的上传流程
 * 
 */
public class ComplexUploadAsyncTask extends AsyncTask<Object[], Long, Integer> {

    private final static String TAG = "ComplexUploadAsyncTask";

    /**
     * Result codes returned by doInBackground; 3 and 4 are also passed on to the UploadManager and
     * BackupManager callbacks.
     */
    private static final int UPLOAD_CANCELLED = 2;
    private static final int UPLOAD_SUCCESS = 3;
    private static final int UPLOAD_FAILED = 4;
    /**
     * Given to the handler through progressInterval(); onProgressUpdate also uses it as
     * milliseconds to turn a byte delta into bytes per second.
     */
    private static final int PROGRESS_INTERVAL = 500;

    /**
     * Static and shared, so every user upload updates the same notification.
     */
    private static int UPLOAD_NOTIFY_ID = 1;

    private String mErrorMsg;
    private int mErrorCode;
    private NotificationManager mUploadNotificationManager;

    private RemoteViews mContentView;

    private Notification mUploadNotification;
    private UploadTask mComplexUploadTask;
    // 无通知栏时为备份任务
    private boolean mIsBackup;

    /**
     * Created in doInBackground; until then it is null and cancel() does nothing.
     */
    private ComplexUploadHandler handler;

    private String mSrcPath, mPath;

    private Context mContext;
    /**
     * First set by finishedWithMetadata, then overwritten by putLargeFileRequest's return value;
     * uploadSuccess reads its sha1.
     */
    private VDiskAPI.VDiskEntry mEntry;

    private VDiskDB mDb;

    private VDiskAPI<?> mApi;

    private long mFileLen;
    private long mSpeed;
    /**
     * The byte count at the previous progress update; 0 means no earlier sample, so no speed is
     * computed yet.
     */
    private long mCurrentLength;

    /**
     * Keeps the application context; source path, size and destination are read from the task
     * once, here.
     */
    public ComplexUploadAsyncTask(Context context, UploadTask complexUploadTask) {
        mContext = context.getApplicationContext();
        mComplexUploadTask = complexUploadTask;
        mSrcPath = mComplexUploadTask.srcPath;
        mFileLen = mComplexUploadTask.fileSize;
        VDiskEngine engine = VDiskEngine.getInstance(mContext);
        mApi = engine.getApi(mContext);

        mPath = mComplexUploadTask.desPath;

        mDb = VDiskDB.getInstance(mContext);
    }

    @Override
    protected Integer doInBackground(Object[]... arg) {

        // The caller must pass an array whose first two entries are the Notification and the
        // NotificationManager; if either is null, the task switches to backup mode.
        mUploadNotification = (Notification) arg[0][0];
        mUploadNotificationManager = (NotificationManager) arg[0][1];
        if (mUploadNotification != null && mUploadNotificationManager != null) {
            mContentView = mUploadNotification.contentView;
        } else {
            mIsBackup = true;
        }

        Integer errorCode = UPLOAD_SUCCESS;
        try {
            // Adds '/' so the filtered filename joins as a child: /photos plus a.jpg gives
            // /photos/a.jpg.
            if (!mPath.endsWith("/")) {
                mPath = mPath + "/";
            }

            String toPath = mPath + UploadManager.fileNameFilter(mComplexUploadTask.filename);

            handler = new MyComplexUploadHandler(mContext);
            // Returns only when the large-file request ends; progress and resume-info callbacks
            // arrive through the handler meanwhile.
            mEntry = mApi.putLargeFileRequest(mSrcPath, toPath, mComplexUploadTask.fileSize, -1, true, null, handler, mIsBackup);

        } catch (VDiskPartialFileException e) {
            mErrorMsg = "Upload canceled";
            mComplexUploadTask.isCancel = true;
            errorCode = UPLOAD_CANCELLED;
        } catch (VDiskException e) {
            // updateEvent turns the exception into an Event whose errCode picks both the message
            // and the branch taken later in uploadFailed.
            Event errEvent = VDiskEngine.updateEvent(mContext, e, null);
            mErrorMsg = VDiskException.getErrMsgByErrCode(errEvent.errCode, mContext);
            mErrorCode = errEvent.errCode;
            e.printStackTrace();
            errorCode = UPLOAD_FAILED;

        }
        return errorCode;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        // Rounded percent: 5120 of 10240 bytes gives 50.
        int percent = (int) (100.0 * values[0] / mFileLen + 0.5);

        Log.d(TAG, "upload progress-->" + values[0] + "/" + mFileLen);

        // Capped at 98, so 100% appears only when uploadSuccess runs.
        if (percent >= 98)
            percent = 98;

        if (!mIsBackup) {
            // Speed needs an earlier, smaller sample: 200000 then 450000 bytes give 250000 * 1000
            // / 500 = 500000 bytes per second. The first update and any non-growing update leave
            // mSpeed unchanged.
            if (mCurrentLength > 0 && mCurrentLength < (values[0])) {
                mSpeed = (values[0] - mCurrentLength) * 1000 / PROGRESS_INTERVAL;
            }
            mCurrentLength = values[0];

            mContentView.setTextViewText(R.id.downloadSumText, percent + "%");
            mContentView.setProgressBar(R.id.downloadProgress, 100, percent, false);

            mUploadNotificationManager.notify(UPLOAD_NOTIFY_ID, mUploadNotification);
            mComplexUploadTask.fileprogress = percent;
            Logger.d("Test", "complex percent-->" + mComplexUploadTask.fileprogress);

            // Listeners hear no progress until a first speed has been computed.
            if (mSpeed != 0) {
                for (UploadManager.UploadStatusListener uploadStatusListener : UploadManager.getInstance(mContext)
                        .getUploadStatusListeners()) {
                    uploadStatusListener.onProgress(mComplexUploadTask, mSpeed);
                }
            }
        } else {
            // Backup uploads skip the notification and the speed, and only report the percent to
            // BackupManager.
            mComplexUploadTask.fileprogress = percent;
            BackupManager.getInstance(mContext).onBackupProgress(mComplexUploadTask);
        }

    }

    @Override
    protected void onPostExecute(Integer errorCode) {

        switch (errorCode) {
        case UPLOAD_CANCELLED:
            uploadCancelled();
            break;
        case UPLOAD_SUCCESS:
            UserReport.onEvent(mContext, "upload_confirm_success", mComplexUploadTask.from);
            uploadSuccess();
            break;
        case UPLOAD_FAILED:
            uploadFailed();
            break;
        default:
            break;
        }
    }

    private void uploadCancelled() {
        if (!mIsBackup) {
            // A cancelled user upload moves the queue on before listeners are told; a cancelled
            // backup reports nothing here.
            UploadManager.getInstance(mContext).startNextUpload(mComplexUploadTask, mUploadNotification, mUploadNotificationManager);
            for (UploadManager.UploadStatusListener uploadStatusListener : UploadManager.getInstance(mContext).getUploadStatusListeners()) {
                uploadStatusListener.onCancel(mComplexUploadTask);
            }
        }

    }

    private void uploadSuccess() {
        if (!mIsBackup) {
            mContentView.setTextViewText(R.id.downloadSumText, "100%");
            mContentView.setProgressBar(R.id.downloadProgress, 100, 100, false);

            mUploadNotificationManager.notify(UPLOAD_NOTIFY_ID, mUploadNotification);
            mComplexUploadTask.fileprogress = 100;
            // This overwrites any sha1 that deleteUploadFileInfo copied from the resume info.
            mComplexUploadTask.sha1 = mEntry.sha1;

            // The result is reported before the next queued upload starts; listeners hear last.
            UploadManager.getInstance(mContext).uploadCallback(mComplexUploadTask, UPLOAD_SUCCESS);
            UploadManager.getInstance(mContext).startNextUpload(mComplexUploadTask, mUploadNotification, mUploadNotificationManager);
            for (UploadManager.UploadStatusListener uploadStatusListener : UploadManager.getInstance(mContext).getUploadStatusListeners()) {
                uploadStatusListener.onSuccess(mEntry, mComplexUploadTask);
            }
        } else {
            BackupManager.getInstance(mContext).uploadCallback(mComplexUploadTask, UPLOAD_SUCCESS);
            for (UploadManager.UploadStatusListener uploadStatusListener : UploadManager.getInstance(mContext).getUploadStatusListeners()) {
                uploadStatusListener.onSuccess(mEntry, mComplexUploadTask);
            }
        }

    }

    private void uploadFailed() {
        if (!mIsBackup) {
            // 50701 is logged as storage full and passes true to uploadRetry; every other error
            // passes false.
            if (mErrorCode == 50701) {
                Logger.d(TAG, "_50701_VDISK_STORAGE_IS_FULL");
                UploadManager.getInstance(mContext).uploadRetry(mComplexUploadTask, mUploadNotification, mUploadNotificationManager, mErrorMsg,
                        true);
            } else {
                UploadManager.getInstance(mContext).uploadRetry(mComplexUploadTask, mUploadNotification, mUploadNotificationManager, mErrorMsg,
                        false);
            }
        } else {
            // For backups, 40402 asks BackupManager to create the missing parent path, 50701
            // clears the backup queue, 40002 is reported as success, and anything else as failure.
            if (mErrorCode == 40402) {
                Logger.d(TAG, "_40402_PARENT_PATH_NOT_EXIST");
                BackupManager.getInstance(mContext).createParentPathASync(mComplexUploadTask.desPath);
            } else if (mErrorCode == 50701) {
                Logger.d(TAG, "_50701_VDISK_STORAGE_IS_FULL");
                BackupManager.getInstance(mContext).queue.clear();
            } else if (mErrorCode == 40002) {
                BackupManager.getInstance(mContext).uploadCallback(mComplexUploadTask, UPLOAD_SUCCESS);
            } else {
                BackupManager.getInstance(mContext).uploadCallback(mComplexUploadTask, UPLOAD_FAILED);
            }
        }
    }

    /**
     * Works only after doInBackground has created the handler; it aborts through the handler and
     * does not call AsyncTask's own cancel.
     */
    public void cancel() {
        if (handler != null) {
            handler.abort();
        }

    }

    /**
     * Bridges the upload library's callbacks to this task: progress goes to publishProgress, each
     * phase goes into task.state, and resume info is kept in VDiskDB.
     */
    class MyComplexUploadHandler extends ComplexUploadHandler {

        public MyComplexUploadHandler(Context context) {
            super(context);
        }

        @Override
        public void onProgress(long bytes, long total) {
            Logger.d("Test", "" + bytes + "/" + total);
            // Only the byte count is forwarded; onProgressUpdate divides it by mFileLen instead of
            // the total given here.
            publishProgress(bytes);
        }

        @Override
        public long progressInterval() {
            return PROGRESS_INTERVAL;
        }

        @Override
        public void startedWithStatus(ComplexUploadStatus status) {
            // The setup phases map to state strings 5 through 8; uploading and merging both map to
            // 1.
            switch (status) {
            case ComplexUploadStatusLocateHost:
                Log.d(TAG, "Getting the nearest host...");
                mComplexUploadTask.state = String.valueOf(5);

                break;
            case ComplexUploadStatusCreateFileSHA1:
                Log.d(TAG, "Creating the sha1 of file");
                mComplexUploadTask.state = String.valueOf(6);

                break;
            case ComplexUploadStatusInitialize:
                Log.d(TAG, "Signing each segment of file...");
                mComplexUploadTask.state = String.valueOf(7);

                break;
            case ComplexUploadStatusCreateFileMD5s:
                Log.d(TAG, "Creating each segment's md5...");
                mComplexUploadTask.state = String.valueOf(8);

                break;
            case ComplexUploadStatusUploading:
                Log.d(TAG, "Uploading one segment...");
                mComplexUploadTask.state = String.valueOf(1);

                break;
            case ComplexUploadStatusMerging:
                Log.d(TAG, "File Merging...");
                mComplexUploadTask.state = String.valueOf(1);
                break;
            default:
                break;
            }
        }

        @Override
        public void finishedWithMetadata(VDiskAPI.VDiskEntry entry) {
            Log.d(TAG, "Upload success : " + entry.fileName());
            // Keeps the final entry for uploadSuccess, though doInBackground later replaces it
            // with the request's return value.
            mEntry = entry;
        }

        @Override
        public VDiskAPI.VDiskUploadFileInfo readUploadFileInfo(String srcPath, String destPath) throws VDiskException {
            // The resume key is the MD5 of source plus destination path, so the same file sent to
            // another folder gets a different record.
            String fileId = Digest.md5String(srcPath + destPath);
            String str;
            // User uploads and backups keep resume info apart in VDiskDB, keyed by task id and
            // this file key.
            if (!mIsBackup) {
                str = mDb.readUploadFileInfo(mComplexUploadTask.taskid, fileId);
            } else {
                str = mDb.readBackupFileInfo(mComplexUploadTask.taskid, fileId);
            }
            // Returns null when nothing is saved for this task and key.
            if (str != null) {
                VDiskAPI.VDiskUploadFileInfo fileInfo = (VDiskAPI.VDiskUploadFileInfo) deserialize(str);
                Log.d(TAG, "readUploadFileInfo-->" + fileInfo.point);
                return fileInfo;
            } else
                return null;
        }

        @Override
        public void updateUploadFileInfo(VDiskAPI.VDiskUploadFileInfo fileInfo) throws VDiskException {
            // The serialized string is what readUploadFileInfo deserializes when the upload
            // resumes.
            String str = serialize(fileInfo);

            if (!mIsBackup) {
                mDb.updateUploadFileInfo(mComplexUploadTask.taskid, fileInfo.id, str);
            } else {
                mDb.updateBackupFileInfo(mComplexUploadTask.taskid, fileInfo.id, str);

            }
        }

        @Override
        public void deleteUploadFileInfo(VDiskAPI.VDiskUploadFileInfo fileInfo) {
            // Copies the sha1 before the record is removed; deletion uses only the task id.
            mComplexUploadTask.sha1 = fileInfo.sha1;
            if (!mIsBackup) {
                mDb.deleteUploadFileInfo(mComplexUploadTask.taskid);
            } else {
                mDb.deleteBackupFileInfo(mComplexUploadTask.taskid);
            }
        }

    }

}
