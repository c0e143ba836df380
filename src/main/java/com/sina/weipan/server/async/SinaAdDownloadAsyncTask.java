/*
 * Downloads an ad's APK in the background with a status-bar progress notification, then opens the
 * file with the package-installer MIME type. start() refuses a URL already in the static
 * sDownloadUrls list. onPreExecute records the URL and builds the file path and an ongoing
 * notification. doInBackground streams the HTTP body to disk and publishes percentages, which
 * onProgressUpdate draws into the notification. onPostExecute opens the installer on success, then
 * cancels the notification and removes the URL; mTime ties the file name to the notification id so
 * each run touches only its own entry.
 */
package com.sina.weipan.server.async;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.sina.VDisk.R;
import com.sina.weipan.activity.MainActivity;
import com.sina.weipan.server.VDiskEngine;
import com.ixsalix.log.Logger;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.VdiskAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SinaAdDownloadAsyncTask extends VdiskAsyncTask<Void, Integer, Boolean> {
	private final String TAG = SinaAdDownloadAsyncTask.class.getSimpleName();

	VDiskAPI.SinaNativeAdEntry mAdEntry;

	Context mContext;

	/**
	 * Current time in milliseconds cast to int; used as both the notification id and the file name
	 * suffix, and set once in onPreExecute before anything else reads it.
	 */
	private int mTime;

	private RemoteViews mRemoteView;

	private String mDownloadFilePath;

	private Notification mNotification;

	private NotificationManager mNotificationManager;
	/**
	 * URLs of downloads running between onPreExecute and onPostExecute; shared by every instance
	 * so the same ad URL is not fetched twice at once.
	 */
	public static ArrayList<String> sDownloadUrls = new ArrayList<String>();

	public static void start(Context context, VDiskAPI.SinaNativeAdEntry entry) {
		// A duplicate request only shows a toast saying a download is in progress; no second task
		// starts.
		if (sDownloadUrls.contains(entry.url)) {
			Toast.makeText(context, "正在下载", Toast.LENGTH_LONG).show();
			return;
		}
		new SinaAdDownloadAsyncTask(context, entry).execute();
	}

	public SinaAdDownloadAsyncTask(Context context, VDiskAPI.SinaNativeAdEntry entry) {
		mContext = context;
		mAdEntry = entry;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		sDownloadUrls.add(mAdEntry.url);

		mTime = (int) new Date().getTime();
		final String BASE_SDCARD_DIR = Environment.getExternalStorageDirectory() + "/sina/vdisk";
		mDownloadFilePath = BASE_SDCARD_DIR + "/SinaAd" + mTime + ".apk";
		Logger.d(TAG, "mDownloadFilePath: " + mDownloadFilePath + ", mAdEntry.url: " + mAdEntry.url);
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		final CharSequence tickerText = mAdEntry.title;
		final long when = System.currentTimeMillis();
		mNotification = new Notification(R.drawable.notification_download_icon, tickerText, when);
		// The ongoing flag keeps the notification in place until onPostExecute cancels it by
		// mTime.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;

		mRemoteView = new RemoteViews(mContext.getPackageName(), R.layout.download_notification_layout);
		mRemoteView.setViewVisibility(R.id.downloadProgress, View.VISIBLE);
		mRemoteView.setViewVisibility(R.id.downloadFinish, View.GONE);
		mRemoteView.setTextViewText(R.id.downloadText, mAdEntry.title);
		mNotification.contentView = mRemoteView;

		// Creates an Intent for the Activity
		Intent notifyIntent = new Intent(mContext, MainActivity.class);
		// Request code 10 with FLAG_UPDATE_CURRENT means all downloads share one PendingIntent,
		// each opening MainActivity.
		PendingIntent pendingNotifyIntent = PendingIntent.getActivity(mContext, 10, notifyIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = pendingNotifyIntent;
		try {
			mNotificationManager.notify(mTime, mNotification);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Toast.makeText(mContext, mAdEntry.title + "，开始下载", Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Values are clamped to 0..100 before being drawn, so out-of-range percentages from
		// doInBackground still render sensibly.
		int progress = values[0];
		if (progress < 0) {
			progress = 0;
		} else if (progress > 100) {
			progress = 100;
		}
		try {
			mRemoteView.setTextViewText(R.id.downloadSumText, progress + "%");

			mRemoteView.setProgressBar(R.id.downloadProgress, 100, progress, false);
			// Posting again with the same id and Notification object replaces the shown entry with
			// the updated RemoteViews.
			mNotificationManager.notify(mTime, mNotification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			try {
				String newMd5FileDir = mDownloadFilePath;

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// The MIME type hands the file to the package installer; a failure to start it is
				// only logged.
				intent.setDataAndType(Uri.fromFile(new File(newMd5FileDir)), "application/vnd.android.package-archive");
				mContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs on success and failure alike, so the ongoing notification disappears and the same
		// URL can be downloaded again later.
		mNotificationManager.cancel(mTime);
		sDownloadUrls.remove(mAdEntry.url);
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {

		HttpClient cn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			// Reuses the HTTP client of the engine's API session; 30-second timeouts apply to both
			// connecting and reading.
			cn = VDiskEngine.getInstance(mContext).mApi.getSession().getHttpClient();
			HttpGet get = new HttpGet(mAdEntry.url);
			HttpParams params = get.getParams();
			HttpConnectionParams.setSoTimeout(params, 30 * 1000);
			HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
			params.setParameter("http.protocol.handle-redirects", true);
			HttpResponse response = cn.execute(get);
			Logger.d(TAG, "statusCoede: " + response.getStatusLine().getStatusCode());
			int statusCode = response.getStatusLine().getStatusCode();
			// Any status outside 2xx ends the task with false before any file is created.
			if (statusCode < 200 || statusCode >= 300) {
				return false;
			}
			int fileSize = (int) response.getEntity().getContentLength();
			Logger.d(TAG, "cn.getContentLength(): " + response.getEntity().getContentLength());
			is = response.getEntity().getContent();
			if (is == null) {
				Logger.e(getClass().getName(), "Unable to create InputStream for mediaUrl:" + mAdEntry.url);
				return false;
			} else {
				File downloadingMediaFile = new File(mDownloadFilePath);
				if (!downloadingMediaFile.getParentFile().exists()) {
					downloadingMediaFile.getParentFile().mkdirs();
				}
				if (downloadingMediaFile.exists()) {
					// An old file at the same path is deleted so writing starts from an empty
					// file.
					downloadingMediaFile.delete();
				}
				fos = new FileOutputStream(downloadingMediaFile);

				int readLen = 0;
				int count = 0;
				int pro = 0;
				byte buf[] = new byte[16384];
				do {
					readLen = is.read(buf);
					if (readLen <= 0)
						break;
					fos.write(buf, 0, readLen);
					count += readLen;

					// Percent of the reported content length. Example: fileSize 2,000,000 and
					// count 16,384 give 0; after the second 16 KB read count 32,768 gives 1, step
					// 1 - 0 = 1, so 1 is published and pro becomes 1.
					int progress = (int) (count * 100.0F / fileSize);
					int step = progress - pro;

					if (step >= 1) {
						pro = progress;
						Logger.d(TAG, "progress: " + progress);
						publishProgress(progress);
					}
				} while (!isCancelled());

			}
		} catch (Exception e) {
			// Any I/O or HTTP exception closes whichever streams were opened, ignoring close
			// errors, and reports false.
			e.printStackTrace();
			try {
				if (is != null)
					is.close();
			} catch (Exception ex) {
			}
			try {
				if (fos != null)
					fos.close();
			} catch (Exception ex) {
			}
			return false;
		}

		try {
			is.close();
			fos.close();
		} catch (Exception ex) {
		}
		return true;
	}

}
