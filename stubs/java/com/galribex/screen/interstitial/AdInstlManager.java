// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server: a local configuration (AdViewAdapterRegistry) hands splash and native
// requests to the app's GDT adapters; banner and interstitial requests end without an ad.
// An interstitial request: answered with "no ad" on the main thread; showing shows nothing.
package com.galribex.screen.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galribex.interfaces.AdInstlInterface;

public class AdInstlManager {
    private AdInstlInterface adInstlInterface;

    public AdInstlManager(Activity activity, String key) {
    }

    public void setAdInstlInterface(AdInstlInterface adInstlInterface) {
        this.adInstlInterface = adInstlInterface;
    }

    public void requestAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adInstlInterface != null) {
                adInstlInterface.onReceivedAdFailed("no ad");
            }
        });
    }

    public void showInstal(Activity activity) {
    }
}
