/*
 * Builds the auto-backup upload queue from the device media store and hands it to the shared
 * BackupManager. The constructor replaces the static BackupService.lock with a freshly acquired
 * one. doInBackground turns the chosen folders into a SQL filter and queries images and/or videos
 * as the content prefs allow. It makes one task per existing file, drops paths already recorded as
 * backed up, and calls uploadFileList. onPostExecute releases the lock only when the queue came
 * out empty; otherwise BackupManager releases it when the run ends.
 */
package com.sina.weipan.backup;

import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sina.VDisk.R;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.ComplexUploadTask;
import com.sina.weipan.domain.SimpleUploadTask;
import com.sina.weipan.domain.UploadTask;
import com.ixsalix.log.Logger;
import com.ixsalix.net.VdiskAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackupExecutor extends VdiskAsyncTask<Object[], Void, Void> {
	private static final String TAG =BackupExecutor.class.getSimpleName();
    private Context mContext;

    /**
     * The old lock is released before the static field is overwritten, because once reassigned
     * nothing would hold a reference to release it.
     */
    public BackupExecutor(Context ctx){
    	mContext = ctx;

    	//获取WiFi锁 以及初始化BackupService.lock
    	if (BackupService.lock != null && BackupService.lock.isHeld())
    	    BackupService.lock.release();
    	BackupService.lock = ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).createWifiLock(
                            WifiManager.WIFI_MODE_FULL_HIGH_PERF, "com.sina.weipan.wifilock");
        BackupService.lock.acquire();
    }
    
    /**
     * Builds an OR of LIKE prefix tests on _data and doubles single quotes so a path like
     * /sdcard/it's cannot end the literal; for ["/sdcard/DCIM"] the result is "(_data like
     * '/sdcard/DCIM%' )".
     */
    private String whereClause(List<String> pathList){
		StringBuffer sb = new StringBuffer();
		if(pathList!=null && !pathList.isEmpty()){
			sb.append("(");
			for (String path : pathList) {
				sb.append("_data like ");
				// 转义单引号，避免拼接SQL出错
				sb.append("'"+String.valueOf(path).replace("'", "''")+"%' or ");
			}
		}
		String pathClause = null;
		try {
			// Cutting three characters drops the trailing "or " of the last term; for a null or
			// empty list the buffer is empty, substring(0, -3) throws, the catch leaves pathClause
			// null and the DCIM default below applies.
			pathClause = sb.substring(0, sb.length()-3);
			pathClause += ")";
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(TextUtils.isEmpty(pathClause)){
			pathClause = "(_data like '%/DCIM/%')";
		}
		return pathClause;
	}

	@Override
	protected Void doInBackground(Object[]... params) {

		List<String> paths = BackupUtils.getChosedDirPaths(mContext);
    	if(paths!=null){
    		Logger.d(TAG, TAG+":paths:"+paths);
    	}else {
			Logger.d(TAG, TAG+":paths:"+paths);
		}
    	String whereClause = whereClause(paths);

    	// prefs[0] enables photos and prefs[1] videos; with deadline fixed at 0 the DATE_ADDED
    	// test matches every dated row, so the whole library is scanned and mediaListFilter skips
    	// finished files.
    	boolean[] prefs = BackupManager.getAutoBackUpContentPrefs(mContext);
    	long deadline = 0;
        Cursor imageCursor = null;
        Cursor videoCursor = null;
        ArrayList<UploadTask> taskList = new ArrayList<UploadTask>();
        try {
            if  (prefs[0]) {
                String [] imageProjection = new String [] {
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.MIME_TYPE,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.DATE_ADDED
                    };
                imageCursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection,
                        MediaStore.Images.Media.DATE_ADDED+"> ? and " +whereClause
                        ,new String[] {String.valueOf(deadline)}, MediaStore.Images.Media.DATE_ADDED + " ASC");
            }
            if(prefs[1]) {
                String[] videoProjection = new String[]{
                		MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.MIME_TYPE,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DATE_ADDED
                };
                videoCursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, MediaStore.Video.Media.DATE_ADDED + "> ? and "+whereClause, new String[]{String.valueOf(deadline)}, MediaStore.Video.Media.DATE_ADDED + " ASC");

            }

            if (imageCursor != null && imageCursor.getCount() != 0) {
                while (imageCursor.moveToNext()) {
                    // For images the existence check comes before a task is built, and the size is
                    // read from the file on disk rather than the SIZE column.
                    String fileSrc =  imageCursor.getString (imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                	// 应用层判断文件不存在的情况:
                    File mUploadFile = null;
        			mUploadFile = new File(fileSrc);
        			if(!mUploadFile.exists()) continue;
        			final long fileSize = mUploadFile.length();

        			//小于4M传统方式上传，大于4M分片上传
        			UploadTask imageTask = fileSize<=4194304L ? new SimpleUploadTask():new ComplexUploadTask();
        			
                    imageTask.taskid = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    imageTask.state = String.valueOf(-1);
                    imageTask.filename =  imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                    imageTask.fileSize = fileSize;                 
                    imageTask.srcPath = fileSrc;
                    Logger.d(TAG, "filename: "+imageTask.filename +", fileSize: "+fileSize);

                    try {
                    	// The remote folder keeps only the immediate parent name, so
                    	// /sdcard/DCIM/Camera/a.jpg goes under the photo backup dir plus
                    	// "/Camera"; if this throws, the task is still queued without desPath.
                    	imageTask.desPath = mContext.getString(R.string.auto_backup_photo_dir)+"/"+new File(imageTask.srcPath).getParentFile().getName();
					} catch (Exception e) {
						e.printStackTrace();
					}
                   
                    //加入备份队列中
                    taskList.add(imageTask);
                }
            }

            if (videoCursor != null && videoCursor.getCount() != 0) {
                while (videoCursor.moveToNext()) {
                    // Unlike images, video size comes from the media store's SIZE column and the
                    // file check happens after the task is built.
                    long fileSize = videoCursor.getLong (videoCursor.getColumnIndexOrThrow (MediaStore.Video.Media.SIZE));
        			UploadTask videoTask = fileSize<=4194304L ? new SimpleUploadTask():new ComplexUploadTask();

        			videoTask.taskid = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
        			videoTask.state = String.valueOf(-1);
        			videoTask.filename = videoCursor.getString(videoCursor.getColumnIndexOrThrow (MediaStore.Video.Media.DISPLAY_NAME));
        			videoTask.fileSize = fileSize;
        			videoTask.srcPath = videoCursor.getString (videoCursor.getColumnIndexOrThrow (MediaStore.Video.Media.DATA));
        			try {
        				videoTask.desPath = mContext.getString(R.string.auto_backup_video_dir)+"/"+new File(videoTask.srcPath).getParentFile().getName();
        			} catch (Exception e) {
        				e.printStackTrace();
        			}

        			File file = new File(videoTask.srcPath);
                    if (file.exists()){
                        //加入备份队列中
                    	taskList.add(videoTask);
                    }
                }
            }

            Logger.d(TAG, "upload task size-->"+taskList.size());
            //find uploaded data
            //过滤已上传成功的数据
            ArrayList<UploadTask> mediaList = mediaListFilter(taskList, prefs);
            
            Logger.d(TAG, "upload task size filter-->"+mediaList.size());
            //execute upload
            BackupManager.getInstance(mContext).uploadFileList(mediaList);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // The catch above only logs, so cursors are closed here even when a query or the
            // hand-off throws.
            if (imageCursor != null) imageCursor.close();
            if (videoCursor != null) videoCursor.close();
        }

		return null;
	}

	//根据照片视频的设置过滤已上传成功的数据
	private ArrayList<UploadTask> mediaListFilter(ArrayList<UploadTask> list, boolean[] prefs) {
		//数据库操作
    	VDiskDB vDiskDB = VDiskDB.getInstance(mContext);
    	// Uses the same prefs as the scan: both on gives TYPE_ALL, and neither leaves -1, which is
    	// passed unchanged to selectBackupTaskData.
    	int type = -1;
    	if(prefs[0] && prefs[1]) {
    		type = BackupManager.TYPE_ALL;
    	}else if(prefs[0]) {
    		type = BackupManager.TYPE_PICTURE;
    	}else if(prefs[1]) {
    		type = BackupManager.TYPE_VIDEO;
    	}
    	ArrayList<String> uploadedList = new ArrayList<String>();
    	Cursor cursor = null;
        try{
			// Collects the _filepath of each recorded backup of that type; a read error is only
			// logged, so rows not read filter nothing out.
			cursor = vDiskDB.selectBackupTaskData(type);
	        // filter uploaded medias
			if (cursor != null) {
	    		while (cursor.moveToNext()) {
	    			uploadedList.add(cursor.getString (cursor.getColumnIndex ("_filepath")));
	        	}
	    	}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (cursor != null) cursor.close();
		}
		ArrayList<UploadTask> newList = new ArrayList<UploadTask>();
		// Removal works on a copy so the loop over the original is not disturbed; matching is by
		// exact srcPath string.
		newList.addAll(list);
		for(UploadTask uploadTask : list) {
			if(uploadedList.contains(uploadTask.srcPath)) {
				newList.remove(uploadTask);
			}
		}
		
		return newList;
	}

	/**
	 * When tasks were queued the lock stays held, and startNextUpload or uploadRetry in
	 * BackupManager releases it when the run stops.
	 */
	@Override
    protected void onPostExecute(Void Void) {
	       //如果队列里没有东西释放WiFi锁
		   if(BackupManager.getInstance(mContext).queue.isEmpty()){
	           if(BackupService.lock != null && BackupService.lock.isHeld())
	               BackupService.lock.release();
		   }
       super.onPostExecute(Void);
    }
}
