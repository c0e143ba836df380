/*
 * Decides, each time the alarm broadcast arrives, whether an automatic backup pass should run and
 * which kind. It first requires Wi-Fi or the 3G allowance. It then requires that backup is
 * switched on, the BackupManager queue is empty and a user is logged in. isSystemMediaChanged
 * compares the newest DATE_ADDED in the image and video tables with the timestamps saved by
 * BackupUtils. A newer item starts a BackupExecutor; otherwise BackupFaidedRetryExecutor retries
 * earlier failures.
 */
package com.sina.weipan.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.sina.weipan.domain.User;
import com.sina.weipan.util.net.NetworkUtil;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;

/**
 *  负责监听闹钟，每隔一段时间回发起一次自动备份的返回，也可以发送消息给BackupService来自动备份.
 *
 */
public class BackupReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		int id = android.os.Process.myPid();
		Logger.d("VDiskBackup", "BackupReceiver pid -->" + id);
		// Proceeds when Wi-Fi is active or mobile-data backup is allowed; with both false the
		// broadcast is ignored.
		if (!NetworkUtil.isWiFiActive(context) && !BackupUtils.getAllowBackupOn3G(context)) {
			return;
		}
		
		// backup switched on, manager queue empty and user logged in
		if (Prefs.getBackupPrefs(context) && BackupManager.getInstance(context).queue.isEmpty()
				&& User.isUserLogined(context)) {
			Logger.d("VDiskBackup", "we are uploading files now...!");
			
			// The check also advances the stored timestamp, so one new item leads to a full backup
			// once and later alarms fall through to the retry branch.
			if (isSystemMediaChanged(context) == true) {
				// scan the system medias
				Logger.d("VDiskBackup", "system media changed!");		
					// execute backup task
				new BackupExecutor(context).execute();
			} else {
				Logger.d("VDiskBackup", "checking failed data!");
				// retry failed data
				new BackupFaidedRetryExecutor(context).execute();
			}
		}
	}
	
	// Returns true also when a media table can't be read or an error occurs.
	private boolean isSystemMediaChanged(Context ctx) {			
		// Index 0 gates the image check and index 1 gates the video check.
		boolean prefs[] = BackupManager.getAutoBackUpContentPrefs(ctx);
		Logger.i("VDiskBackup", "prefs[0,1]=[" + prefs[0] + "," + prefs[1] + "]");

		Cursor imageCursor = null;
		Cursor videoCursor = null;

		try {
			if (prefs[0]) {
				String[] projection = {
						MediaStore.Images.Media.DATE_ADDED
				};

				String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
				imageCursor = ctx.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
						projection, null, null, orderBy);

				if (imageCursor == null || !imageCursor.moveToFirst()) {
					return true;
				}
				long date_added = imageCursor.getLong(imageCursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
				Logger.d("VDiskBackup", "last image added time-->" + date_added);
				// Sorted DESC, the first row is the newest addition. For example, a stored 1000
				// and a newest 1200 stores 1200 and returns true; the next call finds 1200 not
				// below 1200 and goes on to videos. Returning here skips the video check for this
				// call.
				if (BackupUtils.getLatestBackupImageTime(ctx) < date_added) {
					BackupUtils.setLatestBackupImageTime(date_added, ctx);
					return true;
				}
			}

			if (prefs[1]) {
				String[] projection = {
						MediaStore.Video.Media.DATE_ADDED
				};

				String orderBy = MediaStore.Video.Media.DATE_ADDED + " DESC";
				videoCursor = ctx.getContentResolver().query(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
						projection, null, null, orderBy);

				if (videoCursor == null || !videoCursor.moveToFirst()) {
					return true;
				}
				long date_added = videoCursor.getLong(videoCursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
				Logger.d("VDiskBackup", "last video added time-->" + date_added);
				if (BackupUtils.getLatestBackupVideoTime(ctx) < date_added) {
					BackupUtils.setLatestBackupVideoTime(date_added, ctx);						
					return true;
				}				
			}

		} catch (Exception e) {
			e.printStackTrace();
			return true;
		} finally {
			if (imageCursor != null) {
				imageCursor.close();
			}

			if (videoCursor != null) {
				videoCursor.close();
			}		
		}
		
		return false;
	}
}
