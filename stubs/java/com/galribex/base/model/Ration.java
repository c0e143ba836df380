// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server, so no ad network is ever chosen and every request ends without an ad.
// A native-ad network in the rotation.
package com.galribex.base.model;

public class Ration {
    public String name;
}
