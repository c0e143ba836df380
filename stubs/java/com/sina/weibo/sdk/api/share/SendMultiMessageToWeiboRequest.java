// Stand-in for the Weibo SDK (com.sina.weibo.sdk), the maker's own, which can't be had.
// A share request carrying a multi-part message.
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.BaseRequest;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;

    @Override
    public boolean check() {
        return multiMessage != null && multiMessage.checkArgs();
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        multiMessage.toBundle(bundle);
    }
}
