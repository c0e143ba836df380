// Stand-in for the GDT ad SDK (com.qq.e): the vendor SDK can't be had. A splash request never has
// an ad: the listener hears "no ad" on the main thread, so the caller moves on.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private final SplashADListener listener;

    /** Newer API: the ad is fetched by {@link #fetchAndShowIn(ViewGroup)}. */
    public SplashAD(Activity activity, String posId, SplashADListener listener) {
        this.listener = listener;
    }

    /** Older API: constructing it fetches and shows at once; no ad is reported as an int. */
    public SplashAD(Activity activity, ViewGroup container, View skipView, String appId, String posId,
                    SplashADListener listener, int fetchDelay) {
        this.listener = listener;
        final AdError error = AdError.noAd();
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(error.getErrorCode()));
    }

    public void fetchAndShowIn(ViewGroup container) {
        final AdError error = AdError.noAd();
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(error));
    }
}
