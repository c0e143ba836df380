// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server: a local configuration (AdViewAdapterRegistry) hands splash and native
// requests to the app's GDT adapters; banner and interstitial requests end without an ad.
package com.galribex.interfaces;

import android.view.View;

public interface AdInstlInterface {
    void onReceivedAd(int id, View adView);

    void onReceivedAdFailed(String reason);

    void onDisplayAd();

    void onClickAd();

    void onAdDismiss();
}
