// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server, so no ad network is ever chosen and every request ends without an ad.
// An ad network's adapter: started with its ration, it reports back through the on* methods.
package com.galribex.adapters;

import android.app.Activity;
import android.content.Context;

import com.galribex.base.AdUtil;
import com.galribex.manager.AdViewManager;
import com.galribex.natives.AdNativeManager;
import com.galribex.util.obj.Ration;

import java.lang.ref.SoftReference;
import java.util.List;

public abstract class AdViewAdapter {
    protected Ration ration;
    protected SoftReference<AdViewManager> adViewManagerReference;

    /** Starts the native adapter for a ration; no adapter serves one here, so it fails. */
    public static void handleNative(AdNativeManager manager, com.galribex.base.model.Ration ration) {
        AdUtil.logInfo("no adapter for " + ration.name);
        manager.rollover();
    }

    public void initAdapter(Context context, AdViewManager adViewManager, Ration ration) {
        this.ration = ration;
        this.adViewManagerReference = new SoftReference<>(adViewManager);
    }

    public void handle() {
    }

    protected void onAdReturned(Activity activity, String key, Ration ration, List<?> ads) {
        AdUtil.logInfo("returned " + (ads == null ? 0 : ads.size()) + " for " + key);
    }

    protected void onAdStatusChange(Activity activity, String key, Ration ration, int status) {
        AdUtil.logInfo("status " + status + " for " + key);
    }

    protected void onAdFailed(Activity activity, String key, Ration ration) {
        AdUtil.logInfo("failed for " + key);
    }

    protected void onAdRecieved(Activity activity, String key, Ration ration) {
        AdUtil.logInfo("received for " + key);
    }

    protected void onAdDisplyed(Activity activity, String key, Ration ration) {
        AdUtil.logInfo("displayed for " + key);
    }

    protected void onAdClick(Activity activity, String key, Ration ration) {
        AdUtil.logInfo("clicked for " + key);
    }

    protected void onAdClosed(Activity activity, String key, Ration ration) {
        AdUtil.logInfo("closed for " + key);
    }
}
