// Stand-in for the Weibo SDK (com.sina.weibo.sdk), the maker's own, which can't be had.
// Weibo's answer to a share request.
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class SendMessageToWeiboResponse extends BaseResponse {
    public SendMessageToWeiboResponse(Bundle bundle) {
        super(bundle);
    }
}
