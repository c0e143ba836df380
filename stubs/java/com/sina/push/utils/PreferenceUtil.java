// Stand-in for the Sina push SDK (com.sina.push), the maker's own, which can't be had. The project's
// PushManager runs on it; there is no push server here, so nothing arrives unless a test or the
// host delivers it.
// The push state kept in the app's preferences.
package com.sina.push.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    private static PreferenceUtil instance;

    private final SharedPreferences prefs;

    private PreferenceUtil(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("sina_push", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceUtil(context);
        }
        return instance;
    }

    public String getGwid() {
        return prefs.getString("gwid", "");
    }

    public int getPushInit() {
        return prefs.getInt("push_init", 0);
    }
}
