// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server, so no ad network is ever chosen and every request ends without an ad.
// Which adapter class serves which network key ("6_spread", "24_native").
package com.galribex;

import com.galribex.adapters.AdViewAdapter;

import java.util.HashMap;
import java.util.Map;

public class AdViewAdapterRegistry {
    private final Map<String, Class<? extends AdViewAdapter>> adapters = new HashMap<>();

    public void register(String key, Class<? extends AdViewAdapter> adapterClass) {
        adapters.put(key, adapterClass);
    }
}
