/*
 * Keeps one app-wide upload queue (getInstance), mirrored in the upload table of VDiskDB. Every
 * uploadFile variant builds or takes tasks, stores them as waiting through enqueue, and calls
 * startUpload, which starts the head of the queue only when no task is current. When the running
 * task ends, uploadCallback records the outcome, and startNextUpload or uploadRetry removes the
 * task and starts the new head. pauseAll and clearUploadQueue empty the queue and cancel the
 * current task. Listeners are notified over a copy of their list.
 */
package com.sina.weipan.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixsalix.net.VDiskAPI;
import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.activity.upload.UploadFile;
import com.sina.weipan.activity.upload.UploadListActivity;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.ComplexUploadTask;
import com.sina.weipan.domain.MediaObjectInfo;
import com.sina.weipan.domain.SimpleUploadTask;
import com.sina.weipan.domain.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The upload queue: tasks wait in order (and in the upload table), one uploads at a time under a
 * progress notification, and listeners hear of progress, success, failure, cancel and pause.
 * Files of up to 4 MiB go in one request (SimpleUploadTask), larger ones in pieces
 * (ComplexUploadTask). Task states are "1" uploading, "2" waiting, "3" done, "4" failed, "9" paused.
 */
public class UploadManager implements IUploadManager {
    public static final int UPLOAD_NOTIFY_ID = 1;
    /**
     * The limit is inclusive: a file of exactly 4194304 bytes still goes in one request, while
     * 4194305 bytes goes in pieces.
     */
    private static final long SIMPLE_UPLOAD_MAX = 4194304L;

    public interface UploadStatusListener {
        void onProgress(UploadTask task, long speed);

        void onSuccess(VDiskAPI.VDiskEntry entry, UploadTask task);

        void onFailed(UploadTask task);

        void onCancel(UploadTask task);

        void onPauseAll();
    }

    public static class SimpleUploadStatusListener implements UploadStatusListener {
        @Override
        public void onProgress(UploadTask task, long speed) {
        }

        @Override
        public void onSuccess(VDiskAPI.VDiskEntry entry, UploadTask task) {
        }

        @Override
        public void onFailed(UploadTask task) {
        }

        @Override
        public void onCancel(UploadTask task) {
        }

        @Override
        public void onPauseAll() {
        }
    }

    private static UploadManager sInstance;

    private final Context mContext;
    private final LinkedList<UploadTask> mQueue = new LinkedList<UploadTask>();
    private final ArrayList<UploadStatusListener> mListeners = new ArrayList<UploadStatusListener>();
    /**
     * The task uploading now, or null; while it is non-null, startUpload does nothing, which keeps
     * uploads to one at a time.
     */
    private UploadTask mCurrentTask;

    private UploadManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized UploadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UploadManager(context);
        }
        return sInstance;
    }

    /** The file name with the characters a path can't hold replaced by "_". */
    public static String fileNameFilter(String name) {
        // Each of \ / : * ? " < > | becomes _, so "a:b?.txt" gives "a_b_.txt"; null stays null.
        return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    public void regiserObserver(UploadStatusListener listener) {
        // Registering the same listener twice has no effect, so it is notified only once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregiserObserver(UploadStatusListener listener) {
        mListeners.remove(listener);
    }

    public ArrayList<UploadStatusListener> getUploadStatusListeners() {
        // Returns a copy, so a listener that unregisters during a notification does not disturb
        // the loop over the list.
        return new ArrayList<UploadStatusListener>(mListeners);
    }

    public LinkedList<UploadTask> getUploadQueue() {
        // Returns the live queue, not a copy; changes made through it bypass the upload table.
        return mQueue;
    }

    public boolean isEmpty() {
        return mQueue.isEmpty();
    }

    public int queueSize() {
        return mQueue.size();
    }

    public UploadTask getUploadTask(int index) {
        return index >= 0 && index < mQueue.size() ? mQueue.get(index) : null;
    }

    private static UploadTask newTask(long size) {
        return size <= SIMPLE_UPLOAD_MAX ? new SimpleUploadTask() : new ComplexUploadTask();
    }

    /** Adds a waiting task to the table and the queue; false when it is queued already. */
    private boolean enqueue(UploadTask task) {
        // Membership uses UploadTask's equals, so a task that is already queued is neither stored
        // again nor given a new state.
        if (mQueue.contains(task)) {
            return false;
        }
        task.state = String.valueOf(2);
        VDiskDB db = VDiskDB.getInstance(mContext);
        // A task without a taskid is new: it is inserted, and its id is read back from the table's
        // last record. A task that already has an id is only updated.
        if (TextUtils.isEmpty(task.taskid)) {
            if (!db.insertUploadTask(task)) {
                return false;
            }
            Cursor c = db.selectLastRecord();
            task.taskid = String.valueOf(c.getInt(0));
            c.close();
        } else {
            db.updateUploadTable(task);
        }
        mQueue.addLast(task);
        return true;
    }

    /** Queues the file srcPath for the folder desPath and starts the queue. */
    public boolean uploadFile(String fileName, String srcPath, String desPath, String from) {
        // The size picks the task type: a 3 MiB photo becomes a SimpleUploadTask, and a 10 MiB
        // video a ComplexUploadTask. A missing file has length 0, so it gets a simple task.
        UploadTask task = newTask(new File(srcPath).length());
        task.filename = fileName;
        task.srcPath = srcPath;
        task.desPath = desPath;
        task.from = from;
        task.fileSize = new File(srcPath).length();
        boolean added = enqueue(task);
        // The queue is started even when enqueue refused the task, so a queue that already held it
        // still gets going; the return value tells whether this call added the task.
        startUpload();
        return added;
    }

    /** Queues several files; insistTransfer lets them go over a mobile network. */
    public void uploadFile(ArrayList<UploadFile> files, boolean insistTransfer) {
        for (UploadFile file : files) {
            UploadTask task = newTask(new File(file.srcPath).length());
            task.filename = file.fileName;
            task.srcPath = file.srcPath;
            task.desPath = file.desPath;
            task.from = file.from;
            task.fileSize = new File(file.srcPath).length();
            // The flag is set on each task, so one batch can be allowed mobile data while tasks
            // queued earlier keep their own setting.
            task.is3GAllowed = insistTransfer;
            enqueue(task);
        }
        startUpload();
    }

    @Override
    public void uploadFile(UploadTask uploadTask) {
        enqueue(uploadTask);
        startUpload();
    }

    /** Queues tasks again (paused or failed ones). */
    public void uploadFileTaskList(ArrayList<UploadTask> tasks, boolean insistTransfer) {
        for (UploadTask task : tasks) {
            task.is3GAllowed = insistTransfer;
            enqueue(task);
        }
        startUpload();
    }

    public void addUploadQueue(UploadTask task) {
        // Unlike enqueue, this changes neither the table nor the state; it serves tasks read back
        // from the table.
        if (!mQueue.contains(task)) {
            mQueue.addLast(task);
        }
    }

    /** The photo (11) or video (12) just taken goes up to path. */
    public void cameraUpload(int type, int size, String path) {
        File file = MediaObjectInfo.getMediaFile();
        if (file != null && file.exists()) {
            // Type 11 is tagged camera_photo, and any other type camera_video; size is not used,
            // because the length is taken from the file.
            uploadFile(file.getName(), file.getAbsolutePath(), path, type == 11 ? "camera_photo" : "camera_video");
        }
    }

    /** Starts the queue; with refresh, first queues the unfinished tasks of the upload table. */
    @Override
    public void startUploadFileInit(boolean refresh) {
        if (refresh) {
            Cursor c = VDiskDB.getInstance(mContext).selectUploadUnfinishedObject();
            if (c != null) {
                while (c.moveToNext()) {
                    // filesize is stored as text, so it is parsed before it picks the task type,
                    // as in uploadFile.
                    long size = Long.parseLong(c.getString(c.getColumnIndexOrThrow("filesize")));
                    UploadTask task = newTask(size);
                    task.taskid = String.valueOf(c.getInt(c.getColumnIndexOrThrow("_id")));
                    task.filename = c.getString(c.getColumnIndexOrThrow("filename"));
                    task.srcPath = c.getString(c.getColumnIndexOrThrow("filepath"));
                    task.desPath = c.getString(c.getColumnIndexOrThrow("path"));
                    task.state = c.getString(c.getColumnIndexOrThrow("state"));
                    task.fileSize = size;
                    // The stored state is kept rather than reset to waiting, and tasks already in
                    // the queue are not added twice.
                    addUploadQueue(task);
                }
                c.close();
            }
        }
        startUpload();
    }

    /** Starts the task at the head of the queue unless one is uploading. */
    @Override
    public void startUpload() {
        // A call while a task is current does nothing; the next start then comes from
        // startNextUpload.
        if (mCurrentTask != null || mQueue.isEmpty()) {
            return;
        }
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        start(mQueue.getFirst(), buildNotification(), nm);
    }

    private Notification buildNotification() {
        Intent intent = new Intent(mContext, UploadListActivity.class);
        // Tapping the notification opens the upload list; newer Android releases require
        // FLAG_IMMUTABLE on PendingIntents.
        PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.download_notification_layout);
        Notification notification = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.notification_upload_icon)
                .setContentTitle(mContext.getString(R.string.upload_notify_msg))
                .setContentIntent(pi)
                .setOngoing(true)
                .build();
        notification.contentView = contentView;
        return notification;
    }

    private void start(UploadTask task, Notification notification, NotificationManager nm) {
        mCurrentTask = task;
        task.state = String.valueOf(1);
        VDiskDB.getInstance(mContext).updateUploadTable(task);
        // The notification is posted only when it has the custom layout. start resets it to 0%
        // each time, because startNextUpload may pass the previous task's notification.
        if (notification != null && notification.contentView != null) {
            notification.contentView.setTextViewText(R.id.downloadSumText, "0%");
            notification.contentView.setProgressBar(R.id.downloadProgress, 100, 0, false);
            nm.notify(UPLOAD_NOTIFY_ID, notification);
        }
        // The state is written as uploading before the task starts, so the table already shows it
        // if the upload ends at once.
        task.startUpload(mContext, notification, nm);
    }

    /** The task ended: the next queued one starts, or the notification goes when none is left. */
    public void startNextUpload(UploadTask finished, Notification notification, NotificationManager nm) {
        // The finished task leaves the queue whatever its outcome, so the new head is the next
        // waiting task.
        mQueue.remove(finished);
        if (mCurrentTask == finished) {
            mCurrentTask = null;
        }
        if (!mQueue.isEmpty()) {
            // Nothing starts if another task became current in the meantime, which keeps uploads
            // to one at a time.
            if (mCurrentTask == null) {
                start(mQueue.getFirst(), notification, nm);
            }
        } else {
            if (nm != null) {
                nm.cancel(UPLOAD_NOTIFY_ID);
            }
            // Sent only when the queue drains, for example when the last of three tasks finishes,
            // not after each task.
            mContext.sendBroadcast(new Intent(Constants.UPLOAD_FINISH));
        }
    }

    /** Records the end of a task: done (kept in the recent uploads) or failed. */
    @Override
    public void uploadCallback(UploadTask task, int uploadResult) {
        VDiskDB db = VDiskDB.getInstance(mContext);
        if (uploadResult == UPLOAD_SUCCESS) {
            task.state = String.valueOf(3);
            task.fileprogress = 100;
            db.updateUploadTable(task);
            db.insertRecentUploadTask(task);
        } else if (uploadResult == UPLOAD_FAILED) {
            task.state = String.valueOf(4);
            db.updateUploadTable(task);
        }
    }

    /**
     * A task failed: it is marked failed and listeners hear of it; the queue goes on, or, when the
     * disk is full, stops.
     */
    public void uploadRetry(UploadTask task, Notification notification, NotificationManager nm, String errMsg,
            boolean storageFull) {
        uploadCallback(task, UPLOAD_FAILED);
        if (!TextUtils.isEmpty(errMsg)) {
            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
        }
        for (UploadStatusListener l : getUploadStatusListeners()) {
            l.onFailed(task);
        }
        // With the disk full, the remaining tasks would fail too, so they are all marked failed in
        // one batch update and the queue is dropped instead of moving on.
        if (storageFull) {
            List<UploadTask> rest = new ArrayList<UploadTask>(mQueue);
            rest.remove(task);
            for (UploadTask t : rest) {
                t.state = String.valueOf(4);
            }
            VDiskDB.getInstance(mContext).batchUpdateUploadTable(rest);
            mQueue.clear();
            mCurrentTask = null;
            if (nm != null) {
                nm.cancel(UPLOAD_NOTIFY_ID);
            }
        } else {
            startNextUpload(task, notification, nm);
        }
    }

    /** Pauses every task: the uploading one stops and the queue empties. */
    public void pauseAll() {
        // Clearing comes first, so the current task stops and startUpload finds nothing to start
        // before the table is updated.
        clearUploadQueue();
        VDiskDB.getInstance(mContext).uploadPauseAll();
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(UPLOAD_NOTIFY_ID);
        for (UploadStatusListener l : getUploadStatusListeners()) {
            l.onPauseAll();
        }
    }

    /** Empties the queue, stopping the task that uploads. */
    public void clearUploadQueue() {
        UploadTask current = mCurrentTask;
        // mCurrentTask is cleared before cancel, so if cancelling leads to startNextUpload, it
        // finds an empty queue and starts nothing.
        mCurrentTask = null;
        mQueue.clear();
        if (current != null) {
            current.cancel();
        }
    }
}
