// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server: a local configuration (AdViewAdapterRegistry) hands splash and native
// requests to the app's GDT adapters; banner and interstitial requests end without an ad.
// The splash slot: a request goes to the configured networks' adapters in turn; what the adapter
// reports reaches the listener. With none left the listener hears onAdFailed on the main thread.
package com.galribex.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galribex.AdViewAdapterRegistry;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.interfaces.AdViewSpreadListener;
import com.galribex.util.obj.Ration;

import java.util.ArrayDeque;
import java.util.Deque;

public class AdViewSpreadManager extends AdViewManager {
    private static AdViewSpreadManager instance;

    /** The ad's container and its skip view. */
    public ViewGroup[] viewGroup = new ViewGroup[2];

    private AdViewSpreadListener listener;
    private Deque<String[]> rations = new ArrayDeque<>();

    public static synchronized AdViewSpreadManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdViewSpreadManager();
        }
        return instance;
    }

    public void request(Activity activity, final String key, final AdViewSpreadListener listener,
                        ViewGroup container, View skipView) {
        putAdRationContext(key, activity);
        viewGroup[0] = container;
        viewGroup[1] = skipView instanceof ViewGroup ? (ViewGroup) skipView : null;
        this.listener = listener;
        rations = new ArrayDeque<>(AdViewAdapterRegistry.SPREAD);
        next(key);
    }

    private void next(final String key) {
        final AdViewSpreadListener l = listener;
        String[] network = rations.poll();
        if (network == null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onAdFailed(key));
            return;
        }
        AdViewAdapter adapter = AdViewAdapterRegistry.getInstance().newAdapter(network[0]);
        if (adapter == null) {
            next(key);
            return;
        }
        Ration ration = new Ration();
        ration.key = network[1];
        ration.key2 = network[2];
        ration.suffixKey = key;
        adapter.initAdapter(getAdRationContext(key), this, ration);
        adapter.handle();
    }

    @Override
    public void onAdFailed(String key) {
        next(key);
    }

    @Override
    public void onAdReceived(String key) {
        listener.onAdRecieved(key);
    }

    @Override
    public void onAdDisplayed(String key) {
        listener.onAdDisplay(key);
    }

    @Override
    public void onAdClicked(String key) {
        listener.onAdClick(key);
    }

    @Override
    public void onAdClosed(String key) {
        listener.onAdClose(key);
    }
}
