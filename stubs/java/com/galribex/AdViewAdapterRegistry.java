// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server: a local configuration (AdViewAdapterRegistry) hands splash and native
// requests to the app's GDT adapters; banner and interstitial requests end without an ad.
// Which adapter class serves which network key ("6_spread", "24_native"), and the local
// configuration: the adapters loaded, and for each kind of request the networks asked, in order.
package com.galribex;

import com.galribex.adapters.AdViewAdapter;
import com.galribex.base.AdUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdViewAdapterRegistry {
    /** The adapters the app ships; each registers itself when its ad SDK is present. */
    private static final String[] ADAPTERS = {
            "com.galribex.screen.spreadscreen.adapters.GdtSpreadAdapter",
            "com.galribex.natives.adapters.GDTAdapter"};

    /** Splash requests: network key, app id, slot id. */
    public static final List<String[]> SPREAD = Collections.singletonList(
            new String[]{"6_spread", "stand-in-app", "stand-in-splash"});
    /** Native requests: network key, app id, slot id. */
    public static final List<String[]> NATIVE = Collections.singletonList(
            new String[]{"24_native", "stand-in-app", "stand-in-native"});

    private static AdViewAdapterRegistry instance;

    private final Map<String, Class<? extends AdViewAdapter>> adapters = new HashMap<>();

    public static synchronized AdViewAdapterRegistry getInstance() {
        if (instance == null) {
            instance = new AdViewAdapterRegistry();
            for (String name : ADAPTERS) {
                try {
                    Class.forName(name).getMethod("load", AdViewAdapterRegistry.class).invoke(null, instance);
                } catch (ReflectiveOperationException e) {
                    AdUtil.logError("no adapter " + name, e);
                }
            }
        }
        return instance;
    }

    public void register(String key, Class<? extends AdViewAdapter> adapterClass) {
        adapters.put(key, adapterClass);
    }

    /** A new adapter for the network key, or null when none is registered. */
    public AdViewAdapter newAdapter(String key) {
        Class<? extends AdViewAdapter> type = adapters.get(key);
        if (type == null) {
            return null;
        }
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
