// Stand-in for the GDT ad SDK (com.qq.e): the vendor SDK can't be had. Every request is filled with
// a plain ad of its own (no ad server), received on the main thread; shown as a popup it holds the
// ad's text (a tap is a click) and a close button that dismisses it.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.ads.cfg.VideoOption;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final UnifiedInterstitialADListener listener;
    private Dialog popup;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(listener::onADReceive);
    }

    public void showAsPopupWindow() {
        LinearLayout ad = new LinearLayout(activity);
        ad.setOrientation(LinearLayout.VERTICAL);
        TextView content = new TextView(activity);
        content.setText("广告");
        content.setOnClickListener(v -> listener.onADClicked());
        ad.addView(content);
        TextView close = new TextView(activity);
        close.setText("关闭");
        ad.addView(close);
        popup = new Dialog(activity);
        popup.setContentView(ad);
        popup.setCancelable(false);
        close.setOnClickListener(v -> {
            popup.dismiss();
            listener.onADClosed();
        });
        popup.show();
        listener.onADOpened();
        listener.onADExposure();
    }

    public void destroy() {
        if (popup != null) popup.dismiss();
    }
}
