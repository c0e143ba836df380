/*
 * Reacts to change notifications on the system image table, delivered on the Handler given to the
 * constructor. When backup and image backup are both on, it loads the newest image through
 * ImageLatest, takes its folder and logs when that folder is among the chosen backup paths. It
 * starts no upload itself.
 */
package com.sina.weipan.backup;

import android.database.ContentObserver;
import android.os.Handler;

import com.sina.weipan.domain.ImageItem;
import com.sina.weipan.domain.ImageLatest;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;

import java.util.List;

/**
 * 监听系统图片表中内容改变的观察者.
 * 
 */
public class ImageTableObserver extends ContentObserver {

    private static final String TAG = ImageTableObserver.class.getSimpleName();

	//BackupService对象.
    private BackupService mContext;

    /**
     * 创建ImageTableObserver的实例.
     * 
     * @param handler the thread we are running on
     * @param ctx the BackupService object
     */
    public ImageTableObserver(Handler handler, BackupService ctx) {
        super(handler);
        mContext = ctx;
    }

    @Override
    public void onChange(boolean selfChange) {
        Logger.d(TAG, "Image onChange");

    	// 检查备份功能有无开启，非开启状态不会worker图片
    	if (Prefs.getBackupPrefs(mContext)) {
    		boolean bPrefs[] = BackupManager.getAutoBackUpContentPrefs(mContext);
    		// 图片备份已被用户关闭，不会worker图片备份了.
    		if (bPrefs[0]) {
    			// 得到图片库中最后一张图片的元信息
    			ImageLatest latestImage = new ImageLatest(mContext); 
    			int imageId = latestImage.getId();
    			Logger.d(TAG, "Image onChange imageId: " + imageId);

    			// -1 means no latest image was found; the method returns before super.onChange.
    			if (imageId == -1) {
    				return;
    			}

    			Logger.e(TAG, TAG + "lastId" + imageId);
    			ImageItem img = latestImage.getLatestItem();
    			if (img == null) {
    				return;
    			}

    			Logger.e(TAG, TAG + ":imagePath----->" + img.imagePath);

    			List<String> excludeDirList = BackupUtils.getChosedDirPaths(mContext);
    			int id = android.os.Process.myPid();
    			Logger.d("VDiskBackup", "ImageObserver pid -->" + id);

    			if (img.imagePath != null) {
    				// The folder is everything before the last slash. For example,
    				// "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera", which is compared
    				// as an exact string with each chosen path.
    				String Dir = img.imagePath.substring(0,
    						img.imagePath.lastIndexOf("/"));
    				if (excludeDirList != null && excludeDirList.contains(Dir)) {
    					Logger.d(TAG, "folder image onChange!!!");
    				}
    			}
    		}
    	}

        super.onChange(selfChange);
    }
}
