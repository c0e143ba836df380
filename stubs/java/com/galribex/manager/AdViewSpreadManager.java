// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server, so no ad network is ever chosen and every request ends without an ad.
// The splash slot: the request is answered with onAdFailed on the main thread.
package com.galribex.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galribex.interfaces.AdViewSpreadListener;

public class AdViewSpreadManager extends AdViewManager {
    private static AdViewSpreadManager instance;

    /** The ad's container and its skip view. */
    public ViewGroup[] viewGroup = new ViewGroup[2];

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
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailed(key));
    }
}
