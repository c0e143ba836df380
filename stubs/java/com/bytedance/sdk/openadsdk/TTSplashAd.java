// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): the vendor SDK can't be had. A loaded splash ad: its view and the listener of its skip, time-out and clicks.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTSplashAd {
    View getSplashView();

    void setSplashInteractionListener(AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
