// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server, so no ad network is ever chosen and every request ends without an ad.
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
