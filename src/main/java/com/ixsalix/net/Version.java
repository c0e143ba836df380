/*
 * Reads the running app's version code and name from its PackageManager entry and falls back to -1
 * and an empty string when the lookup fails; the API version is a fixed string.
 */
package com.ixsalix.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's version (from the package) and the API version the SDK speaks.
 */
public class Version {

    public static String getAPIVersion() {
        return "2";
    }

    public static int getVerCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? -1 : info.versionCode;
    }

    public static String getVerName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * Looks up the app's own package with no flags; a NameNotFoundException becomes null, which
     * both getters turn into their fallback.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
