/*
 * Writes the ad SDK's debug messages to the Android log under one fixed tag.
 */
package cn.com.galvevio.sax.mob.common.util;

import android.util.Log;

/** The ad SDK's log. */
public class AppLogger {
    private static final String TAG = "SaxMob";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
