// Stand-in for the GDT ad SDK (com.qq.e): the vendor SDK can't be had. The newer API fills every
// request with a plain ad of its own (no ad server): it shows in the container with a skip button,
// counts down five seconds and is then dismissed; a tap on it counts as a click. The older API's
// request never has an ad: the listener hears "no ad" on the main thread, so the caller moves on.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    private static final int SECONDS = 5;

    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView skip;
    private int left = SECONDS;
    private boolean dismissed;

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
        handler.post(() -> {
            FrameLayout ad = new FrameLayout(container.getContext());
            TextView content = new TextView(container.getContext());
            content.setText("广告");
            content.setGravity(Gravity.CENTER);
            content.setOnClickListener(v -> listener.onADClicked());
            ad.addView(content, new FrameLayout.LayoutParams(-1, -1));
            skip = new TextView(container.getContext());
            skip.setOnClickListener(v -> dismiss());
            ad.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
            container.addView(ad, new ViewGroup.LayoutParams(-1, -1));
            listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000L);
            listener.onADPresent();
            listener.onADExposure();
            tick();
        });
    }

    private void tick() {
        if (dismissed) return;
        if (left == 0) {
            dismiss();
            return;
        }
        skip.setText("跳过 " + left);
        listener.onADTick(left * 1000L);
        left--;
        handler.postDelayed(this::tick, 1000);
    }

    private void dismiss() {
        if (dismissed) return;
        dismissed = true;
        listener.onADDismissed();
    }
}
