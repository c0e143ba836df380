// Stand-in for the Weibo SDK (com.sina.weibo.sdk), the maker's own, which can't be had.
// The share API: the calls the share screens make.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

import com.sina.weibo.sdk.api.BaseRequest;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean isWeiboAppSupportAPI();

    boolean sendRequest(Activity act, BaseRequest request);
}
