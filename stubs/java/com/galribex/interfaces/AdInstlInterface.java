// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server, so no ad network is ever chosen and every request ends without an ad.
package com.galribex.interfaces;

import android.view.View;

public interface AdInstlInterface {
    void onReceivedAd(int id, View adView);

    void onReceivedAdFailed(String reason);

    void onDisplayAd();

    void onClickAd();

    void onAdDismiss();
}
