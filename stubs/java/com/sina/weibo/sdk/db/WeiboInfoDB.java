// Stand-in for the Weibo SDK (com.sina.weibo.sdk), the maker's own, which can't be had.
// What is known of the installed Weibo app: found by its package, if installed.
package com.sina.weibo.sdk.db;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class WeiboInfoDB {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private static String packageName;
    private static int versionCode;
    private static String versionName;
    private static boolean downWeibo;

    public static void initWeiboInfo(Context context, boolean isDownWeibo) {
        downWeibo = isDownWeibo;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            packageName = info.packageName;
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            packageName = null;
            versionCode = 0;
            versionName = null;
        }
    }

    public static String getPackageName() {
        return packageName;
    }

    /** The SDK level the installed app supports: its version code, 0 when not installed. */
    public static int getSupportApi() {
        return versionCode;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static boolean isDownWeibo() {
        return downWeibo;
    }
}
