// Stand-in for the GDT ad SDK (com.qq.e): the vendor SDK can't be had. Both API generations fill
// every request with a plain ad of its own (no ad server): it shows in the container with a skip
// button (the app's own, when the older API is given one), counts down five seconds and is then
// dismissed; a tap on it counts as a click and opens its landing page (https://ads.example/gdt/ and
// the position id) in the browser, as the SDK does. The newer API shows it on fetchAndShowIn, the
// older one as soon as it is constructed.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SplashAD {
    private static final int SECONDS = 5;

    private final SplashADListener listener;
    private final String landing;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView skip;
    private int left = SECONDS;
    private boolean dismissed;

    /** Newer API: the ad is fetched by {@link #fetchAndShowIn(ViewGroup)}. */
    public SplashAD(Activity activity, String posId, SplashADListener listener) {
        this.listener = listener;
        landing = "https://ads.example/gdt/" + posId;
    }

    /** Older API: constructing it fetches and shows at once; skipView, when given, skips it. */
    public SplashAD(Activity activity, ViewGroup container, View skipView, String appId, String posId,
                    SplashADListener listener, int fetchDelay) {
        this(activity, posId, listener);
        handler.post(() -> show(container, skipView));
    }

    public void fetchAndShowIn(ViewGroup container) {
        handler.post(() -> show(container, null));
    }

    private void show(ViewGroup container, View skipView) {
        FrameLayout ad = new FrameLayout(container.getContext());
        TextView content = new TextView(container.getContext());
        content.setText("广告");
        content.setGravity(Gravity.CENTER);
        content.setOnClickListener(v -> {
            listener.onADClicked();
            v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(landing)));
        });
        ad.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (skipView == null) {
            skip = new TextView(container.getContext());
            skipView = skip;
            ad.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        skipView.setOnClickListener(v -> dismiss());
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000L);
        listener.onADPresent();
        listener.onADExposure();
        tick();
    }

    private void tick() {
        if (dismissed) return;
        if (left == 0) {
            dismiss();
            return;
        }
        if (skip != null) skip.setText("跳过 " + left);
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
