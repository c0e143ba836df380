// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server: a local configuration (AdViewAdapterRegistry) hands splash and native
// requests to the app's GDT adapters; banner and interstitial requests end without an ad.
// A banner slot: it stays empty, so its listener never hears of a displayed ad.
package com.galribex;

import android.app.Activity;
import android.widget.FrameLayout;

import com.galribex.interfaces.AdViewInterface;

public class AdViewStream extends FrameLayout {
    public AdViewStream(Activity activity, String key) {
        super(activity);
    }

    public void setAdViewInterface(AdViewInterface adViewInterface) {
    }

    /** A closed banner is hidden. */
    public void setClosed(boolean closed) {
        setVisibility(closed ? GONE : VISIBLE);
    }
}
