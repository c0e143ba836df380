// Stand-in for the Weibo SDK (com.sina.weibo.sdk), the maker's own, which can't be had.
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public abstract class BaseResponse {
    public String transaction;
    public int errCode;
    public String errMsg;

    public BaseResponse() {
    }

    public BaseResponse(Bundle bundle) {
        transaction = bundle.getString("_weibo_transaction");
        errCode = bundle.getInt("_weibo_resp_errcode");
        errMsg = bundle.getString("_weibo_resp_errstr");
    }

    public boolean check() {
        return transaction != null;
    }

    public void toBundle(Bundle bundle) {
        bundle.putString("_weibo_transaction", transaction);
        bundle.putInt("_weibo_resp_errcode", errCode);
        bundle.putString("_weibo_resp_errstr", errMsg);
    }
}
