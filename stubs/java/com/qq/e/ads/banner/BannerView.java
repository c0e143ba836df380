// Stand-in for the GDT ad SDK (com.qq.e, older API): the vendor SDK can't be had. The banner view;
// the app places none: its presence tells the app's native adapter (GDTAdapter) that the older
// API is there.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    public BannerView(Activity activity, String appId, String posId) {
        super(activity);
    }
}
