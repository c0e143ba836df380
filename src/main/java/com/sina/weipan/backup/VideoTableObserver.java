/*
 * Mirrors the image observer for the system video table. On each change notification, if backup
 * and video backup are both on, it loads the newest video through VideoLatest, takes its folder
 * and logs when that folder is among the chosen backup paths. Nothing is queued or uploaded here.
 */
package com.sina.weipan.backup;

import android.database.ContentObserver;
import android.os.Handler;

import com.sina.weipan.domain.VideoItem;
import com.sina.weipan.domain.VideoLatest;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;

import java.util.List;

/**
 * 监听系统视频表中内容改变的观察者.
 * 
 */
public class VideoTableObserver extends ContentObserver {

    private static final String TAG = VideoTableObserver.class.getSimpleName();

	//BackupService对象.
    private BackupService mContext;

    /**
     * 创建VideoTableObserver的实例.
     * @param handler the thread we are running on
     * @param ctx the BackupService object
     */
    public VideoTableObserver(Handler handler, BackupService ctx) {
        super(handler);
        mContext = ctx;
    }

    @Override
    public void onChange(boolean selfChange) {
        Logger.d(TAG, "Video onChange");           

        // 检查备份功能有无开启，非开启状态不会worker视频
        if (Prefs.getBackupPrefs(mContext)) {
            boolean[] bPrefs = BackupManager
                    .getAutoBackUpContentPrefs(mContext);
            // 视频备份已被用户关闭，不会worker视频备份了.
            if (bPrefs[1]) {
                VideoLatest latestVideo = new VideoLatest(mContext);

                int lastId = latestVideo.getId();
                if (lastId == -1) {
                    return;
                }

                Logger.e(TAG, TAG + "lastId" + lastId);

                VideoItem video = latestVideo.getLatestItem();

                if (video == null) {
                    return;
                }

                Logger.e(TAG, TAG + ":videoPath----->" + video.videoPath);

                // Null when no folders are configured and no default folder has files; the null
                // check below then skips the match.
                List<String> excludeDirList = BackupUtils.getChosedDirPaths(mContext);

                if (video.videoPath != null) {
                    // For example, "/sdcard/DCIM/Video/b.mp4" yields "/sdcard/DCIM/Video". Only an
                    // exact string match counts, so a subfolder of a chosen path does not.
                    String Dir = video.videoPath.substring(0,
                            video.videoPath.lastIndexOf("/"));
                    if (excludeDirList != null && excludeDirList.contains(Dir)) {
                        Logger.d(TAG, "folder video onChange!!!");
                    }
                }
            }
        }

        super.onChange(selfChange);
    }
}
