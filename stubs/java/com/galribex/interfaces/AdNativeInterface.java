// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server: a local configuration (AdViewAdapterRegistry) hands splash and native
// requests to the app's GDT adapters; banner and interstitial requests end without an ad.
package com.galribex.interfaces;

import java.util.List;

public interface AdNativeInterface {
    /** The ads of a request (NativeAdInfo items). */
    void onReceivedAd(List<?> ads);

    void onFailedReceivedAd(String reason);
}
