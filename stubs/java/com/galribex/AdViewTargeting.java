// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server, so no ad network is ever chosen and every request ends without an ad.
package com.galribex;

public class AdViewTargeting {
    public enum UpdateMode { DEFAULT, EVERYTIME }

    public enum InstlSwitcher { DEFAULT, CANCLOSED }

    private static UpdateMode updateMode = UpdateMode.DEFAULT;

    public static UpdateMode getUpdateMode() {
        return updateMode;
    }

    public static void setUpdateMode(UpdateMode mode) {
        updateMode = mode;
    }

    public static void setInstlSwitcherMode(InstlSwitcher switcher) {
    }
}
