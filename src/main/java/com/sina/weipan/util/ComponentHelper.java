/*
 * Android helpers for share intents, service and package checks, and logout. buildSendFile turns
 * files into a share intent, while isServiceRunning and isAppInstall query ActivityManager and
 * PackageManager. logout takes down the logged-in state in order: it stops the backup service,
 * logs out the User, unlinks the VDisk session, clears the download-click prefs, cancels and
 * empties the download queue, marks the root file list dirty, cancels notifications and resets the
 * static fans data. logoutPush is a separate call and reads the Sina uid from AccessTokenKeeper,
 * so it sends whatever uid is still stored when it runs.
 */
package com.sina.weipan.util;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.sina.utils.Constants;
import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.domain.User;
import com.sina.weipan.fragment.VDiskListFragment;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.push.PushAccountTask;
import com.sina.weipan.push.PushHelper;
import com.sina.weipan.server.DownloadManager;
import com.sina.weipan.server.VDiskEngine;
import com.ixsalix.android.VDiskAuthSession;
import com.ixsalix.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ComponentHelper {
    /**
     * A fully qualified service class name, the form isServiceRunning compares against.
     */
    public final static String componentName = "com.sina.weipan.service.ScannService";

    public static Intent buildSendFile(ArrayList<File> files) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        String mimeType = "*/*";
        // The loop overwrites mimeType for each file, but it is used only when exactly one file
        // remains, so it is always that file's type.
        for (File file : files) {
            if (file.isDirectory()) {
                continue;
            }
            File fileIn = new File(file.getPath());
            mimeType = MimeUtils
                    .guessMimeTypeFromExtension(MimeUtils
                            .getExtensionName(fileIn
                                    .getName()));
            Uri u = Uri.fromFile(fileIn);
            uris.add(u);
        }

        int size = uris.size();
        boolean m_isMore;
        Intent it;
        // Returns null when the list is empty or holds only directories, so callers must check.
        if (size == 0) {
            return null;
        } else {
            m_isMore = size > 1;
        }

        it = new Intent();
        if (m_isMore) {
            it.setAction(Intent.ACTION_SEND_MULTIPLE);
            it.setType("*/*");
            it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            it.setAction(Intent.ACTION_SEND);
            it.setType(mimeType);
            Logger.e("MIME_TYPE", mimeType + "--->");
            it.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }

        return it;
    }

    public static boolean isServiceRunning(Context mContext, String serviceName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all running services. Each one is matched by its class name,
        // so serviceName must be fully qualified, like componentName.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceName.equals(serviceList.get(i).service.getClassName())) {
                isRunning = true;
                Logger.d("classname", serviceList.get(i).service.getClassName());
                break;
            }

        }
        return isRunning;
    }

    public static boolean isAppInstall(String packageName, Context context) {
        PackageInfo packageInfo = null;

        try {
            // An uninstalled package throws NameNotFoundException, which leaves packageInfo null
            // and makes the result false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    public static void logout(Context context) {
        //停用备份服务
        final String action = "com.sina.backupservice.action.BACKUP_SERVICE_ACTION";

        final Intent intent = new Intent(action);
        intent.putExtra("stop", true);
        // setPackage limits this implicit action to the app's own package; the "stop" extra
        // travels with it to the backup service.
        intent.setPackage(context.getPackageName());
        context.startService(intent);
        User.logout(context);
        // 解除授权会话
        VDiskEngine engine = VDiskEngine.getInstance(context);
        VDiskAuthSession session = engine.getApi(context).getSession();
        // Unlinks the VDisk session held by the engine's API.
        session.unlink();
        //清空下载点击记录
        SharedPreferences clickprefs = context.getSharedPreferences(
                Constants.DOWNLOAD_CLICK_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor clickedit = clickprefs.edit();
        clickedit.clear();
        clickedit.commit();
        //取消任务
        LinkedList<DownloadEntry> entries = DownloadManager.getInstance().getDownloadQueue();
        // Only the head entry gets cancel(true). The others are just dropped from the queue by
        // clear, with no cancel call.
        if (entries != null && !entries.isEmpty()) {
            DownloadEntry first = entries.getFirst();
            first.cancel(true);
            entries.clear();
        }
        //标记文件列表缓存失效
        VDiskListFragment.markFileListCacheIsDirty(context, "/", true);
        //取消所有的通知
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        // 清空粉丝排行数据
        VDiskApplication.sFansList.clear();
        VDiskApplication.sTotalFansNum = 0;

    }

    public static void logoutPush(Context context, PushAccountTask.LogoutHandler handler) {
        //Logout push account
        String pushUid = "";
        String sinaUid = AccessTokenKeeper.getSinaUid(context);
        // The value from PushHelper.getGdid is what is passed as the imie argument of the task.
        String imie = PushHelper.getGdid(context);
        PushAccountTask accountTask = new PushAccountTask(context, pushUid, sinaUid, imie, handler);
        accountTask.execute();
    }
}
