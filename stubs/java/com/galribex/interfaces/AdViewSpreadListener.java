// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server: a local configuration (AdViewAdapterRegistry) hands splash and native
// requests to the app's GDT adapters; banner and interstitial requests end without an ad.
package com.galribex.interfaces;

import android.view.ViewGroup;

public interface AdViewSpreadListener {
    void onAdRecieved(String key);

    void onAdDisplay(String key);

    void onAdClick(String key);

    void onAdClose(String key);

    void onAdFailed(String key);

    void onAdSpreadNotifyCallback(String key, ViewGroup viewGroup, int ruleTime, int delayTime);
}
