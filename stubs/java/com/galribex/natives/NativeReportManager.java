// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server: a local configuration (AdViewAdapterRegistry) hands splash and native
// requests to the app's GDT adapters; banner and interstitial requests end without an ad.
// Tells the app's native-ad listener about failures; reports go nowhere.
package com.galribex.natives;

import com.galribex.base.AdUtil;
import com.galribex.base.model.Ration;
import com.galribex.interfaces.AdNativeInterface;

public class NativeReportManager {
    private AdNativeInterface nativeInterface;

    public NativeReportManager(AdNativeManager manager) {
    }

    public void setNativeInterface(AdNativeInterface nativeInterface) {
        this.nativeInterface = nativeInterface;
    }

    public AdNativeInterface getNativeInterface() {
        return nativeInterface;
    }

    public void notifyFailedAd(String reason) {
        if (nativeInterface != null) {
            nativeInterface.onFailedReceivedAd(reason);
        }
    }

    public void notifyRequest(Ration ration) {
        AdUtil.logDebug("request " + (ration == null ? null : ration.name));
    }

    public void appReport(String key, int type) {
        AdUtil.logDebug("report " + key);
    }
}
