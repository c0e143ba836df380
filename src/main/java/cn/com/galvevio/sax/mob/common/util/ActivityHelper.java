package cn.com.galvevio.sax.mob.common.util;

import android.app.Activity;
import android.view.WindowManager;

public class ActivityHelper {
    /** Lets the page that is about to load draw with hardware acceleration. */
    public static void setupActivity(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }
}
