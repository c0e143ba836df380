// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server, so no ad network is ever chosen and every request ends without an ad.
// The native-ad configuration: there is no server to fetch it from, so there is none.
package com.galribex.natives;

import com.galribex.base.model.Extra;
import com.galribex.base.model.Ration;

import java.lang.ref.SoftReference;

public class AdConfigManager {
    public AdConfigManager(SoftReference<?> context, String key) {
    }

    public static long getConfigExpiereTimeout() {
        return 1200L;
    }

    public void getInternetConfig(int type) {
    }

    public Object getServerConfig() {
        return null;
    }

    public void parseConfigurationOnOrOff(Object config, int type) {
    }

    /** Null: no configuration was fetched. */
    public Extra getExtra() {
        return null;
    }

    public Ration getRation() {
        return null;
    }

    public Ration getRollover() {
        return null;
    }
}
