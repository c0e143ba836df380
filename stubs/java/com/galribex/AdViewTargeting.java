// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server: a local configuration (AdViewAdapterRegistry) hands splash and native
// requests to the app's GDT adapters; banner and interstitial requests end without an ad.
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
