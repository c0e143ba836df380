/*
 * Downloads an installer package over HTTP into the app's private files directory and then opens
 * the system installer on it. DownloadApkTask runs as an AsyncTask: onPreExecute registers the
 * task and shows a horizontal progress dialog. doInBackground streams the body while publishing
 * percentages, and onPostExecute or onCancelled finishes up. Cancelling the dialog cancels the
 * task, and the read loop notices this between buffers. appIsInstalled is a separate package
 * lookup through PackageManager.
 */
package com.sina.weipan.reader.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.sina.VDisk.R;
import com.sina.weipan.reader.Web;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.prefs.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class VDisk {
	
	private static final String APK_NAME = "vdisk.apk";
	private final static String VDISK_DOWNLOAD_URL = "https://downloads.example/download/" + APK_NAME;
	private final static String VDISK_PACKAGE_NAME = "com.sina.VDisk";
	private final static String VDISK_HTC_PACKAGE_NAME = "com.sina.vdisk.htc";

	private static final String TAG = VDisk.class.getSimpleName();
	private Context mContext;
	
	/**
	 * Built once on the first run and reused by later tasks of the same VDisk.
	 */
	private ProgressDialog mProgressDialog;
	private DownloadApkTask mDownloadApkTask;
	
	public VDisk(Context context) {
		mContext = context;
	}
	
	/**
	 * The package counts as installed when getPackageInfo returns; NameNotFoundException means it
	 * is absent.
	 */
	public static boolean appIsInstalled(Context context, String pageName) {
		boolean installed = false;
		try {
			context.getPackageManager().getPackageInfo(pageName, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;      
		}
		return installed;
	}
	
	class DownloadApkTask extends AsyncTask<Void, Integer, Integer> {

		private static final int OK = 1;
		private static final int CANCEL = 2;
		private static final int FAILED = 3;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog's cancel listener is built only once, so each task registers itself here
			// so that the listener cancels the current task.
			mDownloadApkTask = DownloadApkTask.this;
			if (mProgressDialog == null) {
				if (Prefs.getThemeModePrefs(mContext) == Prefs.THEME_MODE_NIGHT) {
					mProgressDialog = new ProgressDialog(mContext, R.style.dialog);
				} else {
					mProgressDialog = new ProgressDialog(mContext);
				}
				mProgressDialog.setMax(100);
				// Touches outside cannot close the dialog, so cancelling goes through the cancel
				// listener.
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setTitle("下载中...");
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						// cancel(true) may interrupt the worker thread, and doInBackground also
						// polls isCancelled.
						if (mDownloadApkTask != null && mDownloadApkTask.getStatus() == AsyncTask.Status.RUNNING) {
							mDownloadApkTask.cancel(true);			
						}					
					}
				});
			}
			mProgressDialog.show();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.d(TAG, "onCancelled");
			// Removes the partly written file. AsyncTask calls this instead of onPostExecute after
			// a cancel.
			mContext.deleteFile(APK_NAME);
			DialogUtils.showNormalDialog(mContext, R.string.update_failed_label, "您取消了下载进程！", null);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			// Because a cancelled task never reaches here, every result other than FAILED is OK.
			if (result == FAILED) {
				DialogUtils.showNormalDialog(mContext, R.string.update_failed_label, "更新失败！", null);
			} else {
				Intent i = new Intent();
				String location = "file://" + mContext.getFilesDir().getAbsolutePath() + "/" + APK_NAME;
				i.setAction(Intent.ACTION_VIEW);
				// Android N and above refuse file uris and need a content uri from the FileProvider
				Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
						? FileProvider.getUriForFile(mContext, "com.sina.VDisk.fileprovider", new File(mContext.getFilesDir(), APK_NAME))
						: Uri.parse(location);
				i.setDataAndType(uri, "application/vnd.android.package-archive");
				// Lets the installer read the content URI used from Android N on.
				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				mContext.startActivity(i);
			}
			mProgressDialog.dismiss();	
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// values[0] is a percentage that matches setMax(100).
			mProgressDialog.setProgress(values[0]);
		}

		@Override
		protected Integer doInBackground(Void... params) {			
			// Stays FAILED when the entity is missing or the status is not 200.
			int result = FAILED;
			Web web = new Web(mContext);
			HttpGet get = null;
			try {
				get = new HttpGet(VDISK_DOWNLOAD_URL);
				HttpResponse response = web.getClient().execute(get);
				HttpEntity entity = response.getEntity();
				if (entity != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// May be -1 when the server sends no length; the progress calculation below
					// handles that case.
					long length = entity.getContentLength();

					byte[] buffer = new byte[4096];
					int num;
					int count = 0;
					FileOutputStream fos = null;
					InputStream is = null;
					try {
						// world-readable so the package installer can open the file; Android N and
						// above refuse that mode and the installer reads it through the FileProvider
						fos = mContext.openFileOutput(APK_NAME, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
								? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE);
						for (is = entity.getContent(); (num = is.read(buffer)) != -1;) {
							// Checked once per 4096-byte buffer. The finally block still closes
							// both streams.
							if (isCancelled()) {
								result = CANCEL;
								return result;
							}
							fos.write(buffer, 0, num);
							count += num;
							// The long arithmetic avoids int overflow. For example, 1,048,576 of
							// 4,194,304 bytes gives 25, and an unknown length reports 0
							// throughout.
							int progress = length > 0 ? (int) (count * 100L / length) : 0;
							publishProgress(progress);
						}
						fos.flush();
					} catch (IOException e) {
						Log.d(TAG, e.getMessage(), e);
						result = FAILED;
						return result;
					} finally {
						try {
							if (fos != null)
								fos.close();
							if (is != null)
								is.close();
						} catch (IOException e) {
							Log.d(TAG, e.getMessage(), e);
						}
					}
					// Reached only after the whole body has been copied and the streams closed.
					result = OK;
				}
			} catch (Exception e) {
				Log.d(TAG, e.toString());
				result = FAILED;
			}
			return result;
		}
	}
}
