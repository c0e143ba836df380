// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server, so no ad network is ever chosen and every request ends without an ad.
// What the adapters ask the manager that started them.
package com.galribex.manager;

import android.content.Context;

import java.util.HashMap;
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
}
