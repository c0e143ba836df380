// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server: a local configuration (AdViewAdapterRegistry) hands splash and native
// requests to the app's GDT adapters; banner and interstitial requests end without an ad.
// One ad network's place in the rotation: its ids and the slot key.
package com.galribex.util.obj;

public class Ration {
    public String key;
    public String key2;
    public String suffixKey;
}
