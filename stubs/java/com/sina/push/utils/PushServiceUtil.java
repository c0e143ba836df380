// Stand-in for the Sina push SDK (com.sina.push), the maker's own, which can't be had. The project's
// PushManager runs on it; there is no push server here, so nothing arrives unless a test or the
// host delivers it.
package com.sina.push.utils;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

public class PushServiceUtil {
    /** The command intent, addressed to this app's package (a service must be named explicitly). */
    public static Intent buildServiceIntent(Context context, Intent command) {
        return new Intent(command).setPackage(context.getPackageName());
    }

    public static String arrayToString(String[] params) {
        return Arrays.toString(params);
    }

    /** No push server is reachable here. */
    public static boolean isPushConnected(Context context) {
        return false;
    }
}
