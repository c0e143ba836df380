// Stand-in for the GDT ad SDK (com.qq.e): the vendor SDK can't be had. The splash listener of both
// SDK generations: the older one reports no ad as an int (onNoAD(int)), the newer one as an AdError
// and adds onADExposure/onADLoaded. Each generation's callbacks that the other lacks are defaults.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADDismissed();

    default void onADExposure() {
    }

    default void onADLoaded(long expireTimestamp) {
    }

    default void onNoAD(AdError error) {
    }

    default void onNoAD(int errorCode) {
    }
}
