// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server: a local configuration (AdViewAdapterRegistry) hands splash and native
// requests to the app's GDT adapters; banner and interstitial requests end without an ad.
package com.galribex.util;

import android.util.Log;

public class AdViewUtil {
    public static void logInfo(String msg) {
        Log.i("AdView", msg);
    }
}
