/*
 * Converts dip to pixels by screen density, rounding half up: 3 dip at density 1.5 gives 5.
 */
package cn.com.galvevio.sax.mob.common.util;

import android.content.Context;

public class DisplayUtils {
    /** dip to pixels, rounded. */
    public static int dipToPx(int dip, Context context) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
