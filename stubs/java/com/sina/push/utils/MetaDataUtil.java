// Stand-in for the Sina push SDK (com.sina.push), the maker's own, which can't be had. The project's
// PushManager runs on it; there is no push server here, so nothing arrives unless a test or the
// host delivers it.
package com.sina.push.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataUtil {
    /** The application's meta-data value under key, as text; null when absent. */
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get(key) == null) {
                return null;
            }
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
