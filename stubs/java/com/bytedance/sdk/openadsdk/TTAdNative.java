// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): the vendor SDK can't be had. Every
// request is filled on the main thread with a plain ad of the stand-in's own (no ad server): a
// splash view with a skip button that times out after five seconds, or a full-screen "video" shown
// in a dialog with a skip and a close button.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Answers each load by posting a locally built ad to the main thread. The ad then calls its
 * listener from its own buttons, and the splash also calls it from its timer, where end() lets
 * only the first of skip or time-out through.
 */
public class TTAdNative {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * The slot is ignored, unlike Pangle's SDK, which requests an ad for the slot's code id;
     * onError and onTimeout are never called in this stub.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener) {
        MAIN.post(() -> listener.onSplashAdLoad(new Splash(context)));
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        MAIN.post(() -> {
            FullScreen ad = new FullScreen();
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    private static TextView text(Context context, String text, View.OnClickListener click) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setOnClickListener(click);
        return view;
    }

    private static final class Splash implements TTSplashAd {
        private final LinearLayout view;
        private AdInteractionListener listener;
        private boolean over;

        Splash(Context context) {
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            view.addView(text(context, "跳过", v -> end(true)));
            view.addView(text(context, "广告", v -> {
                if (listener != null) listener.onAdClicked(view, 2);
            }));
        }

        @Override
        public View getSplashView() {
            return view;
        }

        @Override
        public void setSplashInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
            listener.onAdShow(view, 2);
            MAIN.postDelayed(() -> end(false), 5000);
        }

        private void end(boolean skipped) {
            if (over || listener == null) return;
            over = true;
            if (skipped) listener.onAdSkip();
            else listener.onAdTimeOver();
        }
    }

    private static final class FullScreen implements TTFullScreenVideoAd {
        private FullScreenVideoAdInteractionListener listener;

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity) {
            Dialog dialog = new Dialog(activity);
            LinearLayout view = new LinearLayout(activity);
            view.setOrientation(LinearLayout.VERTICAL);
            view.addView(text(activity, "广告", v -> {
                if (listener != null) listener.onAdVideoBarClick();
            }));
            view.addView(text(activity, "跳过", v -> {
                if (listener != null) listener.onSkippedVideo();
            }));
            view.addView(text(activity, "关闭", v -> {
                dialog.dismiss();
                if (listener != null) listener.onAdClose();
            }));
            dialog.setContentView(view);
            dialog.setCancelable(false);
            dialog.show();
            // the app sets its listener right after asking to show
            MAIN.post(() -> {
                if (listener != null) listener.onAdShow();
            });
        }
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }
}
