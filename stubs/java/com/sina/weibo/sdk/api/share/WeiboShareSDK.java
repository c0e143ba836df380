// Stand-in for the Weibo SDK (com.sina.weibo.sdk), the maker's own, which can't be had.
// The share API is served by the project's WeiboSDK/WeiboApiImpl.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

import com.sina.weibo.sdk.WeiboSDK;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return WeiboSDK.createWeiboAPI(context, appKey);
    }
}
