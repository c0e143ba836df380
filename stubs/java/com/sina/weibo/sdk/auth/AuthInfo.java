// Stand-in for the Weibo SDK (com.sina.weibo.sdk), the maker's own, which can't be had.
// The app's registration with Weibo.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
