/*
 * Runs backup uploads one at a time from a shared in-memory queue whose head is the task in
 * progress. uploadFile and uploadFileList fill the queue and post START_UPLOAD to a Handler, which
 * starts the head. Results come back through uploadCallback: success records the file and moves on
 * through startNextUpload, while failure goes to uploadRetry. Both stop when Wi-Fi is off and 3G
 * backup is disallowed, and both release BackupService.lock and broadcast the outcome when the run
 * ends.
 */
package com.sina.weipan.backup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.Event;
import com.sina.weipan.domain.UploadTask;
import com.sina.weipan.server.IUploadManager;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.net.NetworkUtil;
import com.ixsalix.android.VDiskAuthSession;
import com.ixsalix.log.Logger;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.exception.VDiskException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BackupManager implements IUploadManager {
	private static final String TAG = "BackupManager";
	
	/**
	 * Set only by the first getInstance call; later callers' contexts are ignored, and every
	 * broadcast and database call uses this one.
	 */
	private static Context sContext;
	
	private static BackupManager instance = null;
	public static final int CREATE_PARENT_PATH_SUCCESS = 1;
	public static final int CREATE_PARENT_PATH_FAILED = 2;
	public static final int START_UPLOAD = 3;
	/**
	 * Failures tolerated before the queue is dropped; mFailTimes counts them and any success
	 * resets it to 0.
	 */
	public static final int BACKUP_MAX_FAIL_COUNT = 3;
	public int mFailTimes = 0;
	public boolean isWifiOK = true;
	public int mRecycleTimes =0;

	public static final String ACTION_UPLOAD_FINISH_ONE = "com.sina.weipan.action.UPLOAD_FINISH_ONE";
	public static final String ACTION_UPLOAD_START = "com.sina.weipan.action.UPLOAD_START";
	public static final String ACTION_UPLOAD_START_ALL = "com.sina.weipan.action.UPLOAD_START_ALL";
	public static final String ACTION_UPLOAD_RESTART = "com.sina.weipan.action.UPLOAD_RESTART";
	public static final String ACTION_UPLOAD_PROGRESS= "com.sina.weipan.action.UPLOAD_PROGRESS";
	public static final String ACTION_UPLOAD_FINISH = "com.sina.weipan.action.UPLOAD_FINISH";
	public static final String ACTION_UPLOAD_FAILED = "com.sina.weipan.action.UPLOAD_FAILED";
	public static final String ACTION_UPLOAD_MODE_CHANGED = "com.sina.weipan.action.UPLOAD_MODE_CHANGED";
	public static final String ACTION_UPLOAD_BACKUP_CLOSED = "com.sina.weipan.action.UPLOAD_BACKUP_CLOSED";

	public static final int TYPE_PICTURE = 0;
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_ALL = 2;

	/**
	 * Index 0 is the upload in progress, removed only on success, so a retry restarts the same
	 * task.
	 */
	public ArrayList<UploadTask> queue = new ArrayList<UploadTask>();

	private BackupManager() {
	}

	public static synchronized BackupManager getInstance(Context ctx) {
		int pid = android.os.Process.myPid();
		Logger.d("VDiskBackup", "BackupManager pid -->"+pid);
		if (instance == null) {
			instance = new BackupManager();
			Logger.d(TAG, "backup new instance-->"+instance);
			sContext = ctx;
		}
		return instance;
	}

	@Override
	public void startUpload() {
		mHandler.sendEmptyMessage(START_UPLOAD);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that built the singleton;
	 * createParentPathASync relies on it to bring results back from its worker thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CREATE_PARENT_PATH_SUCCESS:
				uploadRetry();
				break;
			case CREATE_PARENT_PATH_FAILED:
				queue.clear();
				BackupUtils.setLatestBackupImageTime(0, sContext);
				break;
			case START_UPLOAD:
					if (queue == null || queue.isEmpty()) {
						break;
					}
				Logger.d(TAG, "startUpload");
				// The head is peeked, not removed, so the broadcast's left count includes this
				// task.
				UploadTask uploader = queue.get(0);
				uploader.startUpload(sContext, null, null);
				
				if (!queue.isEmpty()) {
					Intent intent = new Intent();
					intent.setAction(ACTION_UPLOAD_START);
					Bundle bundle = new Bundle();
					bundle.putString("path", uploader.srcPath);
					bundle.putInt("left", queue.size());
					intent.putExtras(bundle);
					sContext.sendBroadcast(intent);

				}

				break;
			default:
				break;
			}
		};
	};

	@Override
	public void uploadCallback(UploadTask uploadTask, int type) {
		//数据库操作
		VDiskDB vDiskDB = VDiskDB.getInstance(sContext);
	
		switch (type) {
		// Only UPLOAD_SUCCESS and UPLOAD_FAILED are handled; any other value only logs the queue size.
		case UPLOAD_SUCCESS:
			Logger.d(TAG, "UPLOAD_SUCCESS");
			
			if(TypeUtils.isImageFile(uploadTask.srcPath)){
				vDiskDB.insertBackupSuccessData(uploadTask.filename, uploadTask.srcPath, uploadTask.fileSize, TYPE_PICTURE);
			}else{
				vDiskDB.insertBackupSuccessData(uploadTask.filename, uploadTask.srcPath, uploadTask.fileSize, TYPE_VIDEO);
			}
			mFailTimes = 0;
			updateBackupTime();
			startNextUpload(uploadTask);

			break;
		case UPLOAD_FAILED:
			Logger.d(TAG, "UPLOAD_FAILED");
			vDiskDB.updateBackupFailedData(uploadTask);
			uploadRetry();

			break;

		default:
			break;
		}
		Logger.d(TAG, "backupqueue.size(): "+queue.size());
	}

	/**
	 * Drops the finished head and reports how many remain. If the network still allows it, it
	 * starts the next task and returns early so the lock stays held; otherwise, or once the queue
	 * is empty, it releases the lock and broadcasts ACTION_UPLOAD_FINISH.
	 */
	public void startNextUpload(UploadTask uploadTask) {
		if (queue != null && !queue.isEmpty()) {
			queue.remove(0);
		}
		Intent intent = new Intent();
		intent.putExtra("left", queue.size());
		intent.setAction(ACTION_UPLOAD_FINISH_ONE);
		sContext.sendBroadcast(intent);
		if (queue != null && !queue.isEmpty()) {

			boolean wifi = NetworkUtil.isWiFiActive(sContext);
			boolean d3g = BackupUtils.getAllowBackupOn3G(sContext);
			// Uploads continue only on Wi-Fi or with 3G backup enabled; losing both clears the
			// remaining queue and resets the latest backup image time to 0.
			if (!(wifi || d3g)) {
				queue.clear();
				BackupUtils.setLatestBackupImageTime(0, sContext);
			}else{
				startUpload();
				return;
			}
		}
		//释放WiFi锁
		if(BackupService.lock != null && BackupService.lock.isHeld()){
			BackupService.lock.release();
        }
		Intent intent1 = new Intent();
		intent1.setAction(ACTION_UPLOAD_FINISH);
		sContext.sendBroadcast(intent1);
	}

	/**
	 * Retries the same head after a failure. With BACKUP_MAX_FAIL_COUNT 3, the first and second
	 * failures make mFailTimes 1 and 2, and the head restarts. The third makes it 3, so the queue
	 * is cleared, the count reset and ACTION_UPLOAD_FAILED sent. Every path that does not restart
	 * falls through to release the lock.
	 */
	public void uploadRetry() {
		if (queue != null && !queue.isEmpty()) {
			boolean wifi = NetworkUtil.isWiFiActive(sContext);
			boolean d3g = BackupUtils.getAllowBackupOn3G(sContext);
			if (!(wifi || d3g)) {
				queue.clear();
				BackupUtils.setLatestBackupImageTime(0, sContext);
				
				Intent intent1 = new Intent();
				intent1.setAction(ACTION_UPLOAD_FINISH);
				sContext.sendBroadcast(intent1);
			} else {
				mFailTimes++;
				Logger.d(TAG, "backup retry-->" + mFailTimes);
				if (mFailTimes < BACKUP_MAX_FAIL_COUNT) {
					startUpload();
					return;
				} else {
					queue.clear();
					mFailTimes = 0;
					BackupUtils.setLatestBackupImageTime(0, sContext);

					Logger.d(TAG, "backup failed");
					Intent intent = new Intent();
					intent.setAction(ACTION_UPLOAD_FAILED);
					sContext.sendBroadcast(intent);
					
				}
			}
		}
      //释放WiFi锁
       if(BackupService.lock != null && BackupService.lock.isHeld())
           BackupService.lock.release();
	}

	/**
	 * The left count still includes the task being uploaded.
	 */
	public void onBackupProgress(UploadTask uploadTask) {

		Logger.d(TAG, "backup progress-->"
				+ uploadTask.fileprogress);
		
		Intent intent = new Intent();
		intent.putExtra("progress", uploadTask.fileprogress);
		intent.putExtra("path", uploadTask.srcPath);
		intent.putExtra("left", queue.size());
		
		intent.setAction(ACTION_UPLOAD_PROGRESS);
		sContext.sendBroadcast(intent);
	}

	/**
	 * startUpload is posted only when the task is the sole entry; an existing head already runs a
	 * chain that reaches new entries through startNextUpload.
	 */
	@Override
	public void uploadFile(UploadTask tempUploadTask) {
		Logger.d(TAG, "uploadFile");
         if(!queue.contains(tempUploadTask)){
        	 queue.add(tempUploadTask);
         }
			if(queue.size()==1){
				startUpload();
			}
	}

	/**
	 * Replaces the whole queue, dropping pending tasks and skipping equal duplicates; an empty
	 * result broadcasts ACTION_UPLOAD_FINISH at once, since no upload will send it.
	 */
	public void uploadFileList(ArrayList<UploadTask> list) {
		queue.clear();
		for (UploadTask uploadTask : list) {
			if (!queue.contains(uploadTask)) {
				queue.add(uploadTask);
			}
		}
		Logger.d(TAG, "uploadFileList list.size: "+list.size());

		if(!queue.isEmpty()){
			Intent intent = new Intent();
			intent.setAction(ACTION_UPLOAD_START_ALL);
			Bundle bundle = new Bundle();
			bundle.putInt("total", queue.size());
			intent.putExtras(bundle);
			sContext.sendBroadcast(intent);
			
			startUpload();
		}else{
			Intent intent = new Intent();
			intent.setAction(ACTION_UPLOAD_FINISH);
			sContext.sendBroadcast(intent);
		}
	}

	
	/**
	 * Boolean.valueOf is true only for "true" in any case, so photos default on, videos off, and
	 * any other stored text reads as false.
	 */
	public static boolean[] getAutoBackUpContentPrefs(Context ctx) {
		VDiskDB vDiskDB = VDiskDB.getInstance(ctx);
		Boolean photo_toggled = Boolean.valueOf(vDiskDB.getSettingValue("photoToogled", "true"));
		Boolean video_toggled = Boolean.valueOf(vDiskDB.getSettingValue("videoToogled", "false"));
		boolean[] result = new boolean[2];
		result[0] = photo_toggled;
		result[1] = video_toggled;
		return result;
	}

	public static String getBackupMode(Context ctx) {
		VDiskDB vDiskDB = VDiskDB.getInstance(ctx);
		return vDiskDB.getSettingValue("backupMode", "all");
	}
	
	/**
	 * On error 40402 the last path segment is stripped and that parent created first, recursively,
	 * then desPath is tried once more. For "/a/b/c" with neither folder present, "/a/b/c" and
	 * "/a/b" fail, "/a" is created because idx is 0 there, and then "/a/b" and "/a/b/c" follow.
	 * Returns true only if creating desPath itself succeeded.
	 */
	public  boolean createParentPath(String desPath){
		Logger.d(TAG, "currentPath -- >"+desPath);
		VDiskAPI<VDiskAuthSession> api =  VDiskEngine.getInstance(sContext).getApi(sContext);
		boolean b = false;
		try {
			api.createFolder(desPath);
			b = true;
		} catch (VDiskException e) {
			Event ev = VDiskEngine.updateEvent(sContext, e, null);
			// 40402: 父目录不存在，先创建父目录再重试
			if(ev.errCode == 40402){
				int idx = desPath.lastIndexOf("/");
				if (idx > 0) {
					String parentPath = desPath.substring(0, idx);
					createParentPath(parentPath);
				}
				try {
					api.createFolder(desPath);
					b = true;
				} catch (VDiskException e2) {
					e2.printStackTrace();
				}
			}
			e.printStackTrace();
		}
		return b;
	}
	
	public void createParentPathASync(final String desPath){
		new Thread(){
			@Override
			public void run() {
				// The blocking create runs on its own thread and only the outcome is posted to
				// mHandler, so the retry or queue clear runs on the handler's thread.
				if(createParentPath(desPath)){
					Logger.d(TAG, "_40402_PARENT_PATH_NOT_EXIST:OK");
					mHandler.sendEmptyMessage(CREATE_PARENT_PATH_SUCCESS);
				}else{
					Logger.d(TAG, "_40402_PARENT_PATH_NOT_EXIST:Fail");
					mHandler.sendEmptyMessage(CREATE_PARENT_PATH_FAILED);
				}
			}
		}.start();
		
	}

	@Override
	public void startUploadFileInit(boolean isThread) {
		
	}
	
	/**
	 * Called only after a successful upload; stores local time to the minute under backupTime.
	 */
	private void  updateBackupTime(){
		//当前时间保存到数据库
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		VDiskDB vDiskDB = VDiskDB.getInstance(sContext);
		vDiskDB.setSettingValue("backupTime", sdf.format(new Date(System.currentTimeMillis())));
		}

}
