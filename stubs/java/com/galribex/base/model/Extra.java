// Stand-in for the AdView ad aggregator (com.galribex), a vendor SDK that can't be had. There is
// no configuration server, so no ad network is ever chosen and every request ends without an ad.
// The settings that come with a configuration.
package com.galribex.base.model;

public class Extra {
}
