// Stand-in for the Weibo SDK (com.sina.weibo.sdk), the maker's own, which can't be had.
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public abstract class BaseRequest {
    public String transaction;

    public abstract boolean check();

    public void toBundle(Bundle bundle) {
        bundle.putString("_weibo_transaction", transaction);
    }
}
