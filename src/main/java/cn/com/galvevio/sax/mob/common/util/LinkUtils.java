package cn.com.galvevio.sax.mob.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class LinkUtils {
    /** Links that leave the web page: anything but http(s) and about: pages. */
    public static boolean shouldHandleUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && !scheme.equals("http") && !scheme.equals("https") && !scheme.equals("about");
    }

    /** Whether some installed activity takes the intent. */
    public static boolean canHandleIntent(Context context, Intent intent) {
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
