/*
 * Shows a splash ad's image full-size in a host container, counts down from three seconds and then
 * removes it, reporting present, click and dismiss to one SplashAdEventListener. show picks the
 * material URL, reads its bytes on a new thread, and posts present back to the main-thread
 * handler. present builds the SplashAdView, adds it to the container and starts countDown, which
 * reposts itself each second. All exits go through dismiss, which the dismissed flag makes
 * one-shot. onAdClicked needs show to have run first, because it uses the stored context and
 * material URL.
 */
package cn.com.galvevio.sax.mob;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.com.galvevio.sax.mob.common.SaxMobBrowser;
import cn.com.galvevio.sax.mob.common.TempObjectCache;
import cn.com.galvevio.sax.mob.common.util.AppLogger;
import cn.com.galvevio.sax.mob.ui.view.SplashAdView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows a splash ad's material in the given container for a few seconds, with a skip button, and
 * reports present, click and dismiss. The material is the testing ad (setTesting and
 * setTestingAdUrl) or the one the ad network stand-in holds (AdRequest.setMaterialUrl): with
 * none, show() dismisses at once, since no ad server exists here.
 */
public class SplashAdController {

    /**
     * Drives countDown(3): the view shows 3, 2, 1 and 0 one second apart, and dismiss runs on the
     * 0 tick, about three seconds after present.
     */
    private static final int SHOW_SECONDS = 3;

    public interface SplashAdEventListener {
        void onSplashAdPresentInner();

        void onSplashAdDismissInner();

        void onSplashAdClickedInner();
    }

    private final AdRequest adRequest;
    private final SplashAdEventListener listener;
    /**
     * Main-looper handler, so present, every countdown tick and the dismiss they trigger run on
     * the UI thread that owns the container.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean testing;
    private String testingAdUrl;
    private String materialUrl;
    private int browserCloseButtonResId;
    private Intent customBrowserIntent;
    private Context context;
    private ViewGroup container;
    private SplashAdView adView;
    /**
     * Set by the first dismiss; it ends the countdown chain and blocks a second dismiss callback.
     */
    private boolean dismissed;

    public SplashAdController(AdRequest adRequest, SplashAdEventListener listener) {
        this.adRequest = adRequest;
        this.listener = listener;
    }

    public void setTesting(boolean testing) {
        this.testing = testing;
    }

    public void setTestingAdUrl(String testingAdUrl) {
        this.testingAdUrl = testingAdUrl;
    }

    public void setBrowserCloseButtonResId(int resId) {
        this.browserCloseButtonResId = resId;
    }

    public void setCustomBrowserIntent(Intent customBrowserIntent) {
        this.customBrowserIntent = customBrowserIntent;
    }

    /** Shows the material after it is read; a GIF starts playing dt ms after it is shown. */
    public void show(Context context, ViewGroup container, final long dt) {
        this.context = context;
        this.container = container;
        // In testing mode the testing URL is used even when it is null, which leads to the
        // immediate dismiss below.
        materialUrl = testing ? testingAdUrl : AdRequest.getMaterialUrl();
        if (materialUrl == null) {
            AppLogger.debug("no material for " + adRequest.getAdunitId());
            dismiss();
            return;
        }
        // The network read runs off the main thread; only the resulting bytes cross back through
        // the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final byte[] material = read(materialUrl);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        present(material, dt);
                    }
                });
            }
        }).start();
    }

    private void present(byte[] material, long dt) {
        // A null array means read failed. A dismiss that came first, such as from onAdClicked,
        // also stops the view from being built; the repeated dismiss call then does nothing.
        if (material == null || dismissed) {
            dismiss();
            return;
        }
        adView = new SplashAdView(context);
        adView.setImageBytes(material, dt);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSplashAdClickedInner();
            }
        });
        // The skip button ends the ad at once; the countdown then stops at its next tick because
        // dismissed is set.
        adView.setCouldJumpOver(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Added at MATCH_PARENT in both directions, so the ad covers the container.
        container.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listener.onSplashAdPresentInner();
        countDown(SHOW_SECONDS);
    }

    private void countDown(final int seconds) {
        // Checked before touching adView, so a tick queued before a skip or click does nothing
        // afterwards.
        if (dismissed) {
            return;
        }
        adView.updateCountDown(seconds);
        if (seconds == 0) {
            dismiss();
            return;
        }
        // Each tick schedules the next one 1000 ms later instead of using a timer, so seconds
        // counts down by one per post until it reaches 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                countDown(seconds - 1);
            }
        }, 1000);
    }

    /** Opens the ad's page in the landing browser, which starts the jump intent when closed. */
    public void onAdClicked() {
        // Context is null until show has run; a click before that is ignored.
        if (context == null) {
            return;
        }
        // The event listener is stored in the shared cache under the browser's JUMP key, so the
        // next screen can fetch it by that key.
        TempObjectCache.getInstance().put(SaxMobBrowser.JUMP, listener);
        // Copies the custom intent so the extras added below do not change the caller's own Intent
        // object.
        Intent intent = customBrowserIntent != null ? new Intent(customBrowserIntent)
                : new Intent(context, SaxMobBrowser.class);
        intent.putExtra(SaxMobBrowser.DESTINATION_URL_KEY, materialUrl);
        intent.putExtra(SaxMobBrowser.BROWSER_CLOSE_BUTTON_RES_ID, browserCloseButtonResId);
        context.startActivity(intent);
        // Launching the browser also ends the splash, which removes the view and reports dismiss.
        dismiss();
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        // adView is still null when dismiss comes before present, such as with no material or a
        // failed read, so there is nothing to remove.
        if (adView != null) {
            container.removeView(adView);
        }
        listener.onSplashAdDismissInner();
    }

    /**
     * Any failure, such as a malformed URL or an I/O error, is logged and turned into null, which
     * present treats as a dismiss. The finally block closes the stream on both the success and the
     * error path.
     */
    private static byte[] read(String url) {
        try {
            InputStream in = new URL(url).openStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // Reads in 8 KB chunks until read returns -1 at end of stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            AppLogger.debug("material unreadable: " + url);
            return null;
        }
    }
}
