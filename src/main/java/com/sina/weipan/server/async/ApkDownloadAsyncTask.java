/*
 * Works out an APK target path under external storage on a background thread, then checks that
 * file against an expected MD5 and opens the system package installer for it. Two static starters
 * keep one task reference per APK kind, and they show a toast instead of starting another task
 * while the stored one reports RUNNING. onPreExecute posts an ongoing notification under the
 * task's id that opens MainActivity. onProgressUpdate rewrites that notification with a clamped
 * percent, and onPostExecute removes it before checking the result. A progress listener turns byte
 * counts into a percent and passes it to publishProgress.
 */
package com.sina.weipan.server.async;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.sina.VDisk.R;
import com.sina.weipan.activity.MainActivity;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.Utils;
import com.ixsalix.android.VDiskAuthSession;
import com.ixsalix.log.Logger;
import com.ixsalix.net.ProgressListener;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.VdiskAsyncTask;
import com.ixsalix.utils.Digest;

import java.io.File;
import java.io.FileOutputStream;

public class ApkDownloadAsyncTask extends VdiskAsyncTask<Void, Integer, String> {

    private static final String TAG = ApkDownloadAsyncTask.class.getSimpleName();

    private Context mContext;
    /**
     * The URL's last path segment names the saved file; a null expected MD5 skips verification in
     * onPostExecute.
     */
    private String mUrl, mMd5;

    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Kept so that onPreExecute and onProgressUpdate post the same notification, and every refresh
     * still opens MainActivity.
     */
    private PendingIntent pi;

    /**
     * The reader and VDisk tasks pass 42 and 43 here, so their notifications can be shown side by
     * side and cancelled separately.
     */
    private int mNotifyId;
    private int mNotifyIcon;
    private String mNotifyTickerText;
    private String mNotifyTitle, mNotifyContent;

    public static final int DOWNLOAD_APK_READER_NOTIFY_ID = 42;
    public static final int DOWNLOAD_APK_VDISK_NOTIFY_ID = 43;

    /**
     * The last task started by each starter; it is checked so that a second request while it runs
     * only shows a toast.
     */
    public static VdiskAsyncTask sDownloadReaderApkTask;
    public static VdiskAsyncTask sDownloadVdiskApkTask;

    private FileOutputStream mTargetFileOS;

    /**
     * Only stores the arguments; the notification is built later in onPreExecute.
     */
    public ApkDownloadAsyncTask(Context ctx, String url, String md5, int notifyId, int notifyIcon,
            String notifyTickerText, String notifyTitle, String notifyContent) {
        mContext = ctx;
        mUrl = url;
        mMd5 = md5;
        mNotifyId = notifyId;
        mNotifyIcon = notifyIcon;
        mNotifyTickerText = notifyTickerText;
        mNotifyTitle = notifyTitle;
        mNotifyContent = notifyContent;
    }

    /**
     * Starts the VDisk APK task with the app icon and empty content text, unless the previous
     * VDisk task still reports RUNNING.
     */
    public static void downloadVdiskApk(Context ctx, String url, String md5) {
        if (sDownloadVdiskApkTask != null && sDownloadVdiskApkTask.getStatus() == Status.RUNNING) {
            Toast.makeText(ctx, ctx.getString(R.string.reader_downloading_toast), Toast.LENGTH_LONG).show();
        } else {
            sDownloadVdiskApkTask = new ApkDownloadAsyncTask(ctx, url, md5, ApkDownloadAsyncTask.DOWNLOAD_APK_VDISK_NOTIFY_ID,
                    R.drawable.icon, ctx.getString(R.string.download_new_version), ctx.getString(R.string.vdisk_apk_update_label),
                    "").execute();
        }
    }

    /**
     * Same as downloadVdiskApk, but with the reader icon and id; the ticker and the title use the
     * same string.
     */
    public static void downloadReaderApk(Context ctx, String url, String md5) {
        if (ApkDownloadAsyncTask.sDownloadReaderApkTask != null && sDownloadReaderApkTask.getStatus() == Status.RUNNING) {
            Toast.makeText(ctx, ctx.getString(R.string.reader_downloading_toast), Toast.LENGTH_LONG).show();
        } else {
            ApkDownloadAsyncTask downloadTask = new ApkDownloadAsyncTask(ctx, url, md5,
                    ApkDownloadAsyncTask.DOWNLOAD_APK_READER_NOTIFY_ID, R.drawable.reader_icon, ctx.getString(R.string.download_weipan_reader),
                    ctx.getString(R.string.download_weipan_reader), "");
            sDownloadReaderApkTask = downloadTask;
            sDownloadReaderApkTask.execute();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // FLAG_ONGOING_EVENT keeps the user from clearing the notification; onPostExecute cancels
        // it by id.
        notification = new Notification(mNotifyIcon, mNotifyTickerText, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        Intent notificationIntent = new Intent(mContext, MainActivity.class);
        pi = PendingIntent.getActivity(mContext, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(mContext, mNotifyTitle, mNotifyContent, pi);
        notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // A failure to post is only printed, so it does not stop the task.
        try {
            notificationManager.notify(mNotifyId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        Logger.d(TAG, "result: " + result);
        // Cancelled first, so the notification goes away whether or not the installer is opened.
        notificationManager.cancel(mNotifyId);
        // A null result means no SD card was mounted or the URL had no '/'.
        if (result != null && new File(result).exists()) {
            String downloadFileMd5 = Digest.md5sum(result);
            Logger.d(TAG, "mMd5: " + mMd5 + ", downloadFileMd5: " + downloadFileMd5);
            // With no expected MD5, any existing file is accepted; otherwise a mismatch is
            // reported as a failed download.
            if (mMd5 == null || mMd5.equals(downloadFileMd5)) {
                Intent intent = new Intent();
                // NEW_TASK is required because mContext may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(result)), "application/vnd.android.package-archive");
                mContext.startActivity(intent);
            } else {
                Utils.showToast(mContext, R.string.download_failed, Toast.LENGTH_SHORT);
            }
        } else {
            Utils.showToast(mContext, R.string.download_failed, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        int progress = values[0];
        Logger.d(TAG, "progress update value: " + progress);
        // Clamped into 0–100: for example, -1 shows as 0 and Integer.MAX_VALUE shows as 100.
        progress = Math.max(0, Math.min(progress, 100));
        String content = mContext.getString(R.string.download_reader_apk_progress, progress);
        notification.setLatestEventInfo(mContext, mNotifyTitle, content, pi);
        try {
            notificationManager.notify(mNotifyId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 marks that no sample has arrived yet; the first callback only records this baseline and
     * publishes nothing.
     */
    long lastBytes = -1;
    ProgressListener mProgressListener = new ProgressListener() {

        @Override
        public void onProgress(long bytes, long total) {

            if (lastBytes == -1) {
                lastBytes = bytes;
                return;
            }

            // byte/s
            float speed = (bytes - lastBytes) * 1000 / progressInterval();
            // Rounded to the nearest whole percent: 512 of 1024 gives 50, and 1 of 3 gives 33. A
            // zero total makes an infinite double that casts to Integer.MAX_VALUE, which
            // onProgressUpdate clamps to 100.
            int percent = (int) (100.0 * bytes / total + 0.5);

            Logger.d(TAG, "speed: " + speed + ", percent: " + percent);
            Logger.d(TAG, "bytes: " + bytes + ", total: " + total);

            publishProgress(percent);
            lastBytes = bytes;
        }
    };

    @Override
    protected String doInBackground(Void... params) {
        Logger.d(TAG, "DownloadAsyncTask doInBackground");
        String path = null;
        // Without a mounted SD card, path stays null and onPostExecute shows the failure toast.
        if (Utils.isMountSdCard(mContext)) {
            String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
            // Resolves to <external storage>/sina/vdisk/plugin/ with a trailing slash, so the
            // filename can be appended directly.
            String saveDir = sdcard + "/" + "sina/vdisk" + "/" + "plugin" + "/";

            // The filename is the text after the last '/': for .../files/app.apk it is app.apk,
            // and a URL ending in '/' gives an empty name.
            int index = mUrl.lastIndexOf('/');
            String filename;

            // index + 1 <= length always holds once index >= 0, so only a URL without '/' leaves
            // path null.
            if (index >= 0 && index + 1 <= mUrl.length()) {
                filename = mUrl.substring(index + 1);
                path = saveDir + filename;
                Logger.d(TAG, "apk download mUrl: " + mUrl + ", savePath: " + path);
                VDiskAPI<VDiskAuthSession> api = VDiskEngine.getInstance(mContext).getApi(mContext);
                File targetFile = api.createDownloadDirFile(path);
                
                // 删除已存在的旧文件
                if(targetFile.exists()){
                	targetFile.delete();
                }
            }

        }
        // This path is what onPostExecute checks for existence, hashes and hands to the installer.
        return path;
    }

}
