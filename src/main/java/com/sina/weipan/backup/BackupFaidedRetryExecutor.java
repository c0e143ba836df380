/*
 * Re-queues uploads that the database records as failed, for the media types the content prefs
 * enable. As in the fresh-scan executor, the constructor replaces and acquires the shared
 * BackupService.lock. doInBackground rebuilds tasks from the stored rows, deletes records whose
 * source file is gone, and passes the rest to BackupManager.uploadFileList. When nothing ends up
 * queued, onPostExecute releases the lock and broadcasts ACTION_UPLOAD_FINISH itself.
 */
package com.sina.weipan.backup;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.WifiManager;

import com.sina.weipan.database.SQLBackupTaskTable;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.ComplexUploadTask;
import com.sina.weipan.domain.SimpleUploadTask;
import com.sina.weipan.domain.UploadTask;
import com.ixsalix.log.Logger;
import com.ixsalix.net.VdiskAsyncTask;

import java.io.File;
import java.util.ArrayList;

public class BackupFaidedRetryExecutor extends VdiskAsyncTask<Object[], Void, Void> {
	private static final String TAG =BackupFaidedRetryExecutor.class.getSimpleName();
    private Context mContext;

    public BackupFaidedRetryExecutor(Context ctx){
    	mContext = ctx;

    	//获取WiFi锁 以及初始化BackupService.lock
    	if (BackupService.lock != null && BackupService.lock.isHeld())
    	    BackupService.lock.release();
    	BackupService.lock = ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).createWifiLock(
                            WifiManager.WIFI_MODE_FULL_HIGH_PERF, "com.sina.weipan.wifilock");
        BackupService.lock.acquire();
    }

	@Override
	protected Void doInBackground(Object[]... params) {

    	VDiskDB vDiskDB = VDiskDB.getInstance(mContext);
    	boolean[] prefs = BackupManager.getAutoBackUpContentPrefs(mContext);
    	Logger.d(TAG, "prefs[0,1]=["+prefs[0]+","+prefs[1]+"]");
    	int type = -1;

    	// Both toggles give TYPE_ALL; neither leaves type at -1.
    	if(prefs[0] && prefs[1]){
    		type =	BackupManager.TYPE_ALL;
    	}else if(prefs[0]){
    		type =	BackupManager.TYPE_PICTURE;
    	}else if(prefs[1]){
    		type =	BackupManager.TYPE_VIDEO;
    	}
    	//根据图片视频的设置获取备份失败的数据
    	Cursor cursor = vDiskDB.selectBackupFailedData(type);
        ArrayList<UploadTask> taskList = new ArrayList<UploadTask>();
        try {
        	if(cursor!=null && cursor.getCount()>0){
        		while (cursor.moveToNext()) {
        			long fileSize = cursor.getLong (cursor.getColumnIndexOrThrow ("_filesize"));
        			UploadTask uploadTask = fileSize<=4194304L ? new SimpleUploadTask():new ComplexUploadTask();
        			// Unlike a fresh scan, the task keeps the stored id, state and remote path, so
        			// it retries into the folder chosen when it first failed.
        			uploadTask.taskid = cursor.getString (cursor.getColumnIndexOrThrow("_id"));
        			uploadTask.state = cursor.getString(cursor.getColumnIndexOrThrow("_backup_state"));
        			uploadTask.filename = cursor.getString (cursor.getColumnIndexOrThrow ("_filename"));
        			uploadTask.fileSize = fileSize; 
        			uploadTask.desPath = cursor.getString(cursor.getColumnIndexOrThrow("_backup_path"));
        			uploadTask.srcPath = cursor.getString (cursor.getColumnIndexOrThrow ("_filepath"));

        			File file = null;
        			file = new File(uploadTask.srcPath);
                    if (!file.exists()){
                        // A missing source file can never upload, so its record is deleted instead
                        // of failing again on every run.
                        SQLBackupTaskTable.getInstance(mContext).deleteBackupData(uploadTask);
                    }else{
                        //加入备份队列中
                    	taskList.add(uploadTask);
                    }
				}
        		// Skipping uploadFileList for an empty list also skips the finish broadcast it
        		// would send, which onPostExecute then covers.
        		if(!taskList.isEmpty()){
        			Logger.d(TAG, "failed task list size-->"+taskList.size());
        			//execute upload
        			BackupManager.getInstance(mContext).uploadFileList(taskList);
        		}

        	}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor !=null){
				cursor.close();
			}
		}
		return null;
	}

	@Override
    protected void onPostExecute(Void Void) {
	       //如果队列里没有东西释放WiFi锁
		Logger.d(TAG, "size:"+BackupManager.getInstance(mContext).queue.size());
		   // With nothing queued, no upload will later release the lock or broadcast a finish, so
		   // both are done here.
		   if(BackupManager.getInstance(mContext).queue.isEmpty()){
			   if(BackupService.lock != null && BackupService.lock.isHeld())
				   BackupService.lock.release();

			//发现备份失败文件后初始化操作完成会发送完成通知。
			Intent intent = new Intent();
			intent.setAction(BackupManager.ACTION_UPLOAD_FINISH);
			mContext.sendBroadcast(intent);
		   }
       super.onPostExecute(Void);
    }
}
