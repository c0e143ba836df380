// Stand-in for the Weibo SDK (com.sina.weibo.sdk), the maker's own, which can't be had.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

public class WBAPIFactory {
    public static IWBAPI createWBAPI(Context context) {
        return new StandInWBAPI();
    }
}
