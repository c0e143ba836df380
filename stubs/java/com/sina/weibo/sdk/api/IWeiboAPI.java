// Stand-in for the Weibo SDK (com.sina.weibo.sdk), the maker's own, which can't be had.
// The older API that the project's WeiboApiImpl implements; it serves the share API's calls too.
package com.sina.weibo.sdk.api;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

public interface IWeiboAPI extends IWeiboShareAPI {
    boolean registerApp();

    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    int getWeiboAppSupportAPI();

    boolean startWeibo();

    boolean sendRequest(Activity act, BaseRequest request);

    boolean sendResponse(BaseResponse response);

    boolean responseListener(Intent intent, IWeiboHandler.Response handler);

    boolean requestListener(Intent intent, IWeiboHandler.Request handler);

    void registerWeiboDownloadListener(IWeiboDownloadListener listener);
}
