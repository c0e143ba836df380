// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server: a local configuration (AdViewAdapterRegistry) hands splash and native
// requests to the app's GDT adapters; banner and interstitial requests end without an ad.
// A native-ad network in the rotation: its network key ("24_native") and the ids it is asked with.
package com.galribex.base.model;

public class Ration {
    public String name;
    public String key;
    public String key2;
}
