package com.sina.weipan.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.ixsalix.net.Version;
import com.sina.utils.Constants;

/**
 * The push settings: whether push is on (the default), the device id (gdid) the push service
 * gave, and which account that id was last bound to.
 */
public class PushHelper {
    private static final String PREFS_PUSH = "weipan_push_prefs";
    private static final String KEY_PUSH_ON = "push_on";
    private static final String KEY_GDID = "gdid";
    private static final String KEY_SWITCH_USER = "switch_user";
    private static final String KEY_UID_GDID = "uid_gdid";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_PUSH, Context.MODE_PRIVATE);
    }

    public static boolean getPushSetting(Context context) {
        return context.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE)
                .getBoolean(KEY_PUSH_ON, true);
    }

    public static void updatePushSetting(Context context, boolean on) {
        context.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_PUSH_ON, on).commit();
    }

    /** The client's user agent for the push service: app version, model and Android version. */
    public static String getClientUA(Context context) {
        return Build.MODEL + "__weipan__" + Version.getVerName(context) + "__android__" + Build.VERSION.RELEASE;
    }

    public static String getGdid(Context context) {
        return prefs(context).getString(KEY_GDID, "");
    }

    public static void updateGdid(Context context, String gdid) {
        prefs(context).edit().putString(KEY_GDID, gdid).commit();
    }

    /** True once an account was bound to the device id. */
    public static boolean getSwitchUser(Context context) {
        return prefs(context).getBoolean(KEY_SWITCH_USER, false);
    }

    /** The uid and device id last bound, written one after the other. */
    public static String getUidGdid(Context context) {
        return prefs(context).getString(KEY_UID_GDID, "");
    }

    static void setBoundUser(Context context, String uid, String gdid) {
        prefs(context).edit().putBoolean(KEY_SWITCH_USER, true).putString(KEY_UID_GDID, uid + gdid).commit();
    }

    /** Forgets the binding (at logout); the device id stays. */
    public static void clearSettingPrefs(Context context) {
        prefs(context).edit().remove(KEY_SWITCH_USER).remove(KEY_UID_GDID).commit();
    }
}
