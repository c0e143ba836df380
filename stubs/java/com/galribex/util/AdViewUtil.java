// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server, so no ad network is ever chosen and every request ends without an ad.
package com.galribex.util;

import android.util.Log;

public class AdViewUtil {
    public static void logInfo(String msg) {
        Log.i("AdView", msg);
    }
}
