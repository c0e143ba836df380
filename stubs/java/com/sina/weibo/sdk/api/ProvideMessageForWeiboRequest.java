// Stand-in for the Weibo SDK (com.sina.weibo.sdk), the maker's own, which can't be had.
// Weibo asking this app for a message.
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class ProvideMessageForWeiboRequest extends BaseRequest {
    public ProvideMessageForWeiboRequest(Bundle bundle) {
        transaction = bundle.getString("_weibo_transaction");
    }

    @Override
    public boolean check() {
        return transaction != null;
    }
}
