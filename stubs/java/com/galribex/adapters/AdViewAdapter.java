// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server: a local configuration (AdViewAdapterRegistry) hands splash and native
// requests to the app's GDT adapters; banner and interstitial requests end without an ad.
// An ad network's adapter: started with its ration, it reports back through the on* methods to the
// manager that started it.
package com.galribex.adapters;

import android.app.Activity;
import android.content.Context;

import com.galribex.AdViewAdapterRegistry;
import com.galribex.base.AdUtil;
import com.galribex.manager.AdViewManager;
import com.galribex.natives.AdNativeManager;
import com.galribex.util.obj.Ration;

import java.lang.ref.SoftReference;
import java.util.List;

public abstract class AdViewAdapter {
    protected Ration ration;
    protected SoftReference<AdViewManager> adViewManagerReference;

    /**
     * Starts the native adapter of the ration's network for the manager's request; ads it returns
     * go to the manager's listener, a failure moves the manager on to its next network.
     */
    public static void handleNative(final AdNativeManager manager, com.galribex.base.model.Ration ration) {
        AdViewAdapter adapter = AdViewAdapterRegistry.getInstance().newAdapter(ration.name);
        if (adapter == null) {
            AdUtil.logInfo("no adapter for " + ration.name);
            manager.rollover();
            return;
        }
        Ration r = new Ration();
        r.key = ration.key;
        r.key2 = ration.key2;
        r.suffixKey = manager.keyAdView;
        adapter.initAdapter(manager.context, new NativeRequest(manager), r);
        adapter.handle();
    }

    /** A native request as the adapters see it: the manager's activity and count, and its listener. */
    private static final class NativeRequest extends AdViewManager {
        private final AdNativeManager manager;

        NativeRequest(AdNativeManager manager) {
            this.manager = manager;
            putAdRationContext(manager.keyAdView, manager.context);
            adCounts.put(manager.keyAdView, manager.getAdCount());
        }

        @Override
        public void onAdReturned(String key, List<?> ads) {
            if (manager.getAdNativeReportManager().getNativeInterface() != null) {
                manager.getAdNativeReportManager().getNativeInterface().onReceivedAd(ads);
            }
        }

        @Override
        public void onAdFailed(String key) {
            manager.rollover();
        }
    }

    public void initAdapter(Context context, AdViewManager adViewManager, Ration ration) {
        this.ration = ration;
        this.adViewManagerReference = new SoftReference<>(adViewManager);
    }

    public void handle() {
    }

    private AdViewManager manager() {
        AdViewManager manager = adViewManagerReference == null ? null : adViewManagerReference.get();
        return manager != null ? manager : new AdViewManager();
    }

    protected void onAdReturned(Activity activity, String key, Ration ration, List<?> ads) {
        AdUtil.logInfo("returned " + (ads == null ? 0 : ads.size()) + " for " + key);
        manager().onAdReturned(key, ads);
    }

    protected void onAdStatusChange(Activity activity, String key, Ration ration, int status) {
        AdUtil.logInfo("status " + status + " for " + key);
    }

    protected void onAdFailed(Activity activity, String key, Ration ration) {
        AdUtil.logInfo("failed for " + key);
        manager().onAdFailed(key);
    }

    protected void onAdRecieved(Activity activity, String key, Ration ration) {
        AdUtil.logInfo("received for " + key);
        manager().onAdReceived(key);
    }

    protected void onAdDisplyed(Activity activity, String key, Ration ration) {
        AdUtil.logInfo("displayed for " + key);
        manager().onAdDisplayed(key);
    }

    protected void onAdClick(Activity activity, String key, Ration ration) {
        AdUtil.logInfo("clicked for " + key);
        manager().onAdClicked(key);
    }

    protected void onAdClosed(Activity activity, String key, Ration ration) {
        AdUtil.logInfo("closed for " + key);
        manager().onAdClosed(key);
    }
}
