/*
 * Runs one download as an async task and chains the next one when it ends. onPreExecute marks the
 * entry and this task as current, saves them and picks a temp path if the entry has none.
 * doInBackground turns the entry's source into a URL, resumes into the temp file with a Range
 * request, and renames the finished file into the download folder. onPostExecute or onCancelled
 * removes the entry from the DownloadManager queue, records the outcome in the database and
 * notifies listeners. The static sCurDownloadAsyncTask and sDownloading fields are shared by every
 * task, and end() starts a task for the queue head only once they are cleared.
 */
package com.sina.weipan.server.async;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixsalix.log.Logger;
import com.ixsalix.net.RESTUtility;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.VdiskAsyncTask;
import com.ixsalix.net.exception.VDiskException;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.domain.LocalFileInfo;
import com.sina.weipan.server.DownloadManager;
import com.sina.weipan.server.DownloadManager.DownloadStatusListener;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Downloads the entry at the head of the download queue into its temp file, going on from the
 * bytes already there, then moves it into the download folder and records it as a local file.
 * Listeners hear of start, progress (speed in bytes a second), finish, pause and failure; when it
 * ends, the next queued entry starts. A download started to open its file opens it at the end.
 */
public class DownloadAsyncTask extends VdiskAsyncTask<Void, Float, Integer> {
    private static final String TAG = DownloadAsyncTask.class.getSimpleName();
    /**
     * Results of doInBackground; a cancelled read also returns RESULT_FAILED.
     */
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_FAILED = 1;
    /**
     * Minimum milliseconds between progress reports, so listeners get at most about two updates a
     * second.
     */
    private static final long PROGRESS_INTERVAL = 500;

    /** The task downloading now, or null. */
    public static DownloadAsyncTask sCurDownloadAsyncTask;
    /**
     * True while a task is current; end() clears it together with sCurDownloadAsyncTask.
     */
    public static boolean sDownloading;

    private final Context mContext;
    private final DownloadEntry mEntry;
    private final VDiskDB mDb;
    /**
     * When true and the context is an Activity, onPostExecute opens the finished file; tasks
     * started by end() always pass false.
     */
    private final boolean mIsOpen;

    public DownloadAsyncTask(Context context, DownloadEntry entry, VDiskDB db, boolean isOpen) {
        mContext = context;
        mEntry = entry;
        mDb = db;
        mIsOpen = isOpen;
    }

    public DownloadEntry getDownloadEntry() {
        return mEntry;
    }

    /**
     * The loops below iterate over this copy, so a listener that adds or removes listeners during
     * a callback does not change the list being walked.
     */
    private static ArrayList<DownloadStatusListener> listeners() {
        return new ArrayList<DownloadStatusListener>(DownloadManager.getInstance().getDownloadStatusListeners());
    }

    @Override
    protected void onPreExecute() {
        sCurDownloadAsyncTask = this;
        sDownloading = true;
        // The entry points back at its running task until end() clears the link.
        mEntry.task = this;
        // A restart clears any pause flags left by an earlier cancel.
        mEntry.isPause = false;
        mEntry.isPausing = false;
        mEntry.state = String.valueOf(1);
        // A paused or failed attempt keeps its temp path, so its bytes are resumed; only an entry
        // with no path gets a new temp file.
        if (TextUtils.isEmpty(mEntry.localPath)) {
            mEntry.localPath = Utils.createDownloadTempFile(mContext, mEntry.name);
        }
        // Saves the new state, flags and temp path, so the entry can be picked up again from the
        // database.
        mDb.updateDownloadEntry(mEntry);
        for (DownloadStatusListener l : listeners()) {
            l.onStart(mEntry);
        }
    }

    /** The address of the entry's bytes, and whether it needs the user's token. */
    private String resolveUrl(VDiskAPI<?> api) throws VDiskException {
        String source = mEntry.source;
        // A plain URL source is used as it is.
        if (DownloadEntry.SOURCE_URL.equals(source)) {
            return mEntry.pathOrCopyRef;
        } else if ("1".equals(source) || "2".equals(source)) {
            String copyRef = mEntry.pathOrCopyRef;
            String accessCode = null;
            // A copy ref may carry an access code after the separator "&@&"; the bare ref is
            // resolved and the code is added as a query parameter, so "abc&@&x1" resolves "abc"
            // and appends "?access_code=x1", or "&access_code=x1" when the URL already has a
            // query.
            int split = copyRef.indexOf("&@&");
            if (split >= 0) {
                accessCode = copyRef.substring(split + 3);
                copyRef = copyRef.substring(0, split);
            }
            String url = api.getLinkByCopyRef(copyRef, accessCode, null).url;
            return accessCode == null ? url
                    : url + (url.contains("?") ? "&" : "?") + "access_code=" + accessCode;
        } else if (DownloadEntry.SOURCE_FRIEND_SHARE.equals(source)) {
            // Friend shares pass the entry's data along with the path to get their link.
            return api.shareFriendGetLink(mEntry.pathOrCopyRef, mEntry.data).url;
        }
        // Any other source, an empty one included, is resolved through getFileLink.
        return api.getFileLink(mEntry.pathOrCopyRef, null).getDownloadURL();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        VDiskAPI<?> api = VDiskEngine.getInstance(mContext).getApi(mContext);
        File temp = new File(mEntry.localPath);
        HttpURLConnection conn = null;
        try {
            String url = resolveUrl(api);
            // The last argument is true only for SOURCE_VDISK or an empty source.
            conn = RESTUtility.open("GET", url, api.getSession(), DownloadEntry.SOURCE_VDISK.equals(mEntry.source)
                    || TextUtils.isEmpty(mEntry.source));
            // Bytes already in the temp file from an earlier attempt; when there are some, only
            // the rest is asked for, so 4096 bytes on disk sends "bytes=4096-".
            long done = temp.exists() ? temp.length() : 0;
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            RESTUtility.checkStatus(conn);
            // A server that ignores the Range answers with the whole file, so any status but 206
            // restarts from zero and the file is overwritten instead of appended to.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                done = 0;
            }
            long length = conn.getContentLength();
            // With a known content length the total is the offset plus the rest (4096 + 6000 =
            // 10096); when the length is unknown (-1) the entry's recorded size is used.
            long total = length < 0 ? mEntry.bytes : done + length;
            // Fills in the size only when the entry had none.
            if (mEntry.bytes <= 0) {
                mEntry.bytes = total;
            }
            // Makes the temp file's folder so the stream below can create the file.
            if (temp.getParentFile() != null) {
                temp.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            // Appends when resuming and truncates otherwise, matching the offset chosen above.
            FileOutputStream out = new FileOutputStream(temp, done > 0);
            // Set on the entry only while writing; the finally clears it before closing.
            mEntry.targetFileStream = out;
            try {
                byte[] buffer = new byte[8192];
                long lastTime = System.currentTimeMillis();
                long lastDone = done;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked once per buffer, so a cancel stops the copy after at most one more 8
                    // KB chunk; the finally still closes both streams and the partial file stays
                    // for a later resume.
                    if (isCancelled()) {
                        return RESULT_FAILED;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    // Every 500 ms or more the entry's progress is updated and the speed since the
                    // last report is published: 256000 bytes in 500 ms gives 512000 bytes a
                    // second.
                    if (now - lastTime >= PROGRESS_INTERVAL) {
                        setProgress(done, total);
                        publishProgress((done - lastDone) * 1000f / (now - lastTime));
                        lastTime = now;
                        lastDone = done;
                    }
                }
            } finally {
                mEntry.targetFileStream = null;
                out.close();
                in.close();
            }
            // Records the last stretch, which the interval check may have skipped.
            setProgress(done, total);
            // The target is the entry's name in the download folder, or the first free
            // "name(n).ext" when that name is taken, so an existing file is not overwritten.
            File target = new File(Utils.getNewPath(new File(Utils.getUserDownloadDirV3(mContext), mEntry.name).getPath()));
            target.getParentFile().mkdirs();
            // A failed move is reported like any other I/O failure, and the temp file stays where
            // it was.
            if (!temp.renameTo(target)) {
                throw new IOException("can't move " + temp + " to " + target);
            }
            // Points the entry at the final file for the local-file record and for opening it.
            mEntry.localPath = target.getAbsolutePath();
            return RESULT_SUCCESS;
        } catch (VDiskException e) {
            Logger.e(TAG, "download failed: " + e);
            // API errors take their code from VDiskEngine.updateEvent; plain I/O errors are stored
            // as "0".
            mEntry.errCode = String.valueOf(VDiskEngine.updateEvent(mContext, e, null).errCode);
            return RESULT_FAILED;
        } catch (IOException e) {
            Logger.e(TAG, "download failed: " + e);
            mEntry.errCode = "0";
            return RESULT_FAILED;
        } finally {
            // Disconnects on every path, the early return on cancel included.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The percent uses integer division, so 2500 of 10000 bytes gives "25"; an unknown or zero
     * total gives "0" and avoids dividing by zero.
     */
    private void setProgress(long done, long total) {
        mEntry.progressBytes = done;
        mEntry.fileProgress = String.valueOf(total > 0 ? (int) (done * 100 / total) : 0);
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        // Hands each listener the speed passed to publishProgress.
        for (DownloadStatusListener l : listeners()) {
            l.onProgress(mEntry, values[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        LinkedList<DownloadEntry> queue = DownloadManager.getInstance().getDownloadQueue();
        // The entry leaves the queue before end() looks at its head, so the next task starts on
        // the following entry.
        queue.remove(mEntry);
        if (result == RESULT_SUCCESS) {
            mEntry.state = String.valueOf(3);
            mEntry.fileProgress = "100";
            // A finished download leaves the download table, keyed by its path or copy ref, and
            // becomes a local file record.
            mDb.deleteDownloadEntry(mEntry.pathOrCopyRef);
            mDb.insertLocalFile(LocalFileInfo.valueOf(mEntry));
            Utils.fileScan(mContext, new File(mEntry.localPath));
            for (DownloadStatusListener l : listeners()) {
                l.onFinish(mEntry);
            }
            // Opening needs an Activity; a task started from any other context only downloads.
            if (mIsOpen && mContext instanceof Activity) {
                DownloadManager.openFile(new File(mEntry.localPath), false, (Activity) mContext, null);
                DownloadManager.getInstance().mOpenStatusListener.onFinish(mEntry);
            }
        } else {
            // A failure keeps the entry and its temp path in the database, so a later attempt can
            // resume from the bytes already written.
            mEntry.state = String.valueOf(4);
            mDb.updateDownloadEntry(mEntry);
            for (DownloadStatusListener l : listeners()) {
                l.onFailed(mEntry);
            }
        }
        end(queue);
    }

    @Override
    protected void onCancelled() {
        LinkedList<DownloadEntry> queue = DownloadManager.getInstance().getDownloadQueue();
        queue.remove(mEntry);
        mEntry.isPause = true;
        mEntry.isPausing = false;
        // Skips the database write when the entry already has that state.
        if (!String.valueOf(5).equals(mEntry.state)) {
            mEntry.state = String.valueOf(5);
            mDb.updateDownloadEntry(mEntry);
        }
        for (DownloadStatusListener l : listeners()) {
            l.onPause(mEntry);
        }
        end(queue);
    }

    /** Clears this task and starts the next queued entry, if any. */
    private void end(LinkedList<DownloadEntry> queue) {
        mEntry.task = null;
        if (sCurDownloadAsyncTask == this) {
            sCurDownloadAsyncTask = null;
            sDownloading = false;
        }
        if (sCurDownloadAsyncTask == null && !queue.isEmpty()) {
            new DownloadAsyncTask(mContext, queue.getFirst(), mDb, false).execute();
        }
    }
}
