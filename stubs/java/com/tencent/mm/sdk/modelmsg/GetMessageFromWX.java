// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): the vendor SDK can't be had.
// WeChat asking this app for a message, and the answer.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class GetMessageFromWX {
    public static class Req extends BaseReq {
        public Req(Bundle bundle) {
            transaction = bundle.getString("_wxapi_basereq_transaction");
        }
    }

    public static class Resp extends BaseResp {
        public WXMediaMessage message;
    }
}
