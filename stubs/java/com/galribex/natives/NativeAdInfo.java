// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server: a local configuration (AdViewAdapterRegistry) hands splash and native
// requests to the app's GDT adapters; banner and interstitial requests end without an ad.
// One native ad as handed to the app.
package com.galribex.natives;

import com.galribex.util.obj.Ration;

public class NativeAdInfo {
    private Ration ration;
    private Object origin;
    private String title;
    private String iconUrl;
    private String description;
    private String imageUrl;

    public void setRation(Ration ration) {
        this.ration = ration;
    }

    public void setOrigin(Object origin) {
        this.origin = origin;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Object getOrigin() {
        return origin;
    }

    public String getTitle() {
        return title;
    }
}
