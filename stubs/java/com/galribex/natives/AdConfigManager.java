// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server: a local configuration (AdViewAdapterRegistry) hands splash and native
// requests to the app's GDT adapters; banner and interstitial requests end without an ad.
// The native-ad configuration, taken from the local one: its networks are handed out in order, one
// per getRation/getRollover, then null.
package com.galribex.natives;

import com.galribex.AdViewAdapterRegistry;
import com.galribex.base.model.Extra;
import com.galribex.base.model.Ration;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Deque;

public class AdConfigManager {
    private final Deque<String[]> networks = new ArrayDeque<>();
    private Extra extra;

    public AdConfigManager(SoftReference<?> context, String key) {
    }

    public static long getConfigExpiereTimeout() {
        return 1200L;
    }

    public synchronized void getInternetConfig(int type) {
        networks.clear();
        networks.addAll(AdViewAdapterRegistry.NATIVE);
        extra = new Extra();
    }

    public Object getServerConfig() {
        return null;
    }

    public void parseConfigurationOnOrOff(Object config, int type) {
    }

    /** Null until the configuration is taken. */
    public Extra getExtra() {
        return extra;
    }

    /** The next network to ask, or null when none is left. */
    public synchronized Ration getRation() {
        String[] network = networks.poll();
        if (network == null) {
            return null;
        }
        Ration ration = new Ration();
        ration.name = network[0];
        ration.key = network[1];
        ration.key2 = network[2];
        return ration;
    }

    public Ration getRollover() {
        return getRation();
    }
}
