/*
 * Keeps automatic backup running in the background. While external storage is mounted, onCreate
 * schedules a repeating wakeup alarm that delivers a broadcast to BackupReceiver every minute.
 * Start intents carry "stop" and "pause" extras: pause drops queued BackupManager tasks and may
 * start a fresh BackupExecutor, and stop sets needStop and calls stopSelf. onDestroy reads
 * needStop. When it is false, onDestroy schedules a restart through the handler ten seconds later;
 * when it is true, it cancels the alarm, broadcasts that backup closed and kills the process.
 */
package com.sina.weipan.backup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.sina.weipan.domain.User;
import com.sina.weipan.util.net.NetworkUtil;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;

/**
 * 自动备份Service，通过闹钟定时唤醒BackupReceiver来发起备份.
 * 
 */
public class BackupService extends Service {

	private static final String TAG = BackupService.class.getSimpleName();
	private static final int RESTART_SERVICE = 1;
	public static WifiManager.WifiLock lock;
	private PendingIntent sender;
	private AlarmManager am;
	/**
	 * Set only from a non-null start intent's "stop" extra; onDestroy uses it to choose between
	 * restarting and shutting down for good.
	 */
	private boolean needStop;

	// 图片最大ID
	private int maxImageId;
	// 视频最大ID
	private int maxVideoId;

	@Override
	public void onCreate() {
		// 采用定时唤醒backupreceiver
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intentTest = new Intent(this, BackupReceiver.class);
			sender = PendingIntent.getBroadcast(this, 0, intentTest, 0);
			am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// ELAPSED_REALTIME_WAKEUP with a trigger time of 0 fires at once and then every 60,000
			// ms, waking the device if it is asleep.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0,
					1000 * 60, sender);
		}
	}

	@Override
	public void onDestroy() {
		Logger.d(TAG, "on destroy:" + needStop);
		if (!needStop) {
			// 如果destroy的时候needStop为false，就尝试去重新启动
			handler.sendEmptyMessageDelayed(RESTART_SERVICE, 10 * 1000);
		} else {
			// 发送广播来告诉UI线程，BackupService已死
			if (am != null && sender != null) {
				am.cancel(sender);
			}
			sendBroadcast(new Intent(
					"com.sina.weipan.action.UPLOAD_BACKUP_CLOSED"));
			
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int id = android.os.Process.myPid();
		Logger.d(TAG, "BackupService pid -->" + id);
		if (intent != null) {
			needStop = intent.getBooleanExtra("stop", false);

			// 如果为ture则说明用户取消了备份，则要取消备份并丢弃所有待上传的文件
			boolean pause = intent.getBooleanExtra("pause", false);
			if (pause) {
				Logger.d(TAG, "backup queue size-->" + BackupManager.getInstance(this).queue.size());
				if (!BackupManager.getInstance(this).queue.isEmpty()) {
					// 直接舍弃当前第一个
					BackupManager.getInstance(BackupService.this).queue.get(0).cancel();
					// 舍弃其他队列中的任务
					BackupManager.getInstance(BackupService.this).queue.clear();
				}
				
				// 如果当前有可用的WiFi网络且用户开启了自动备份功能，则执行自动备份
				if (NetworkUtil.isWiFiActive(this) || BackupUtils.getAllowBackupOn3G(this)) {
					// backup switched on, manager queue empty and user logged in
					if (Prefs.getBackupPrefs(this) && BackupManager.getInstance(this).queue.isEmpty()
							&& User.isUserLogined(this)) {
						Logger.d(TAG, "we are uploading files now!");
						// execute backup task
						new BackupExecutor(this).execute();
					}
				}
			}
		}

		Log.d(TAG, "onStartCommand:" + needStop);
		if (needStop) {
			// Only the image timestamp is reset to 0, so after a restart the receiver's next check
			// treats the newest image as new; the video timestamp keeps its value.
			BackupUtils.setLatestBackupImageTime(0, BackupService.this);
			stopSelf();
		}

		// START_STICKY asks the system to recreate the service after it is killed, possibly with a
		// null intent, which the null check above passes over.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void setImageMaxIdFromDatabase() {
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
				null, null, MediaStore.Images.Media._ID + " DESC");
		if (cursor != null) {
			// Sorting by _ID DESC puts the largest ID first. The value stays -1 when the table has
			// no rows, and a null cursor leaves maxImageId unchanged.
			int maxImgId = -1;
			if (cursor.moveToFirst()) {
				maxImgId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			}

			cursor.close();
			maxImageId = maxImgId;
		}
	}

	public void setImageMaxId(int maxId) {
		maxImageId = maxId;
	}

	public int getImageMaxId() {
		return maxImageId;
	}

	private void setVideoMaxIdFromDatabase() {
		String[] columns = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME };
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
				null, null, MediaStore.Video.Media._ID + " DESC");
		if (cursor != null) {
			int maxImgId = -1;
			if (cursor.moveToFirst()) {
				maxImgId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
			}

			cursor.close();
			maxVideoId = maxImgId;
		}
	}

	public void setVideoMaxId(int maxId) {
		maxVideoId = maxId;
	}

	public int getVideoMaxId() {
		return maxVideoId;
	}

	/**
	 * Created without a Looper, so it binds to the thread that constructs the service, the main
	 * thread, and the delayed restart message runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESTART_SERVICE:
				Logger.d(TAG, "RESTART_SERVICE");
				// Starting the service again without a "stop" extra recreates it, and onCreate
				// reschedules the alarm.
				BackupService.this.startService(new Intent(BackupService.this, BackupService.class));
				break;
			}
		}
	};

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}
}
