// Stand-in for the Weibo SDK (com.sina.weibo.sdk), the maker's own, which can't be had.
package com.sina.weibo.sdk.api;

public interface IWeiboDownloadListener {
    void onCancel();
}
