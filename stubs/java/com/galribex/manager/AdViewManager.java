// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server: a local configuration (AdViewAdapterRegistry) hands splash and native
// requests to the app's GDT adapters; banner and interstitial requests end without an ad.
// What the adapters ask the manager that started them, and what they report back to it.
package com.galribex.manager;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdViewManager {
    private static final Map<String, Context> RATION_CONTEXTS = new HashMap<>();

    protected final Map<String, Integer> adCounts = new HashMap<>();

    /** The context a request for this key was made from. */
    public static Context getAdRationContext(String key) {
        return RATION_CONTEXTS.get(key);
    }

    protected static void putAdRationContext(String key, Context context) {
        RATION_CONTEXTS.put(key, context);
    }

    public int getAdCount(String key) {
        Integer count = adCounts.get(key);
        return count == null ? 1 : count;
    }

    /** An adapter's report of the request for key; each manager tells its listener. */
    public void onAdReturned(String key, List<?> ads) {
    }

    public void onAdFailed(String key) {
    }

    public void onAdReceived(String key) {
    }

    public void onAdDisplayed(String key) {
    }

    public void onAdClicked(String key) {
    }

    public void onAdClosed(String key) {
    }
}
