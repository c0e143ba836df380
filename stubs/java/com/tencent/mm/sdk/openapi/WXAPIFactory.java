// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): the vendor SDK can't be had.
// There is no WeChat app here: it reads as not installed, supporting no API level, and every
// request (share or payment) is refused, so nothing is shared and nothing is paid. Answers to
// WeChat's own requests (sendResp) are kept in sentResps, and the requests the app hands over
// (sendReq) in sentReqs, for the host or a test to read.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {
    /** The answers handed back to WeChat, oldest first. */
    public static final List<BaseResp> sentResps = Collections.synchronizedList(new ArrayList<BaseResp>());
    /** The requests handed to WeChat (shares, payments), oldest first; all refused. */
    public static final List<BaseReq> sentReqs = Collections.synchronizedList(new ArrayList<BaseReq>());

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                sentReqs.add(req);
                return false;
            }

            @Override
            public boolean sendResp(BaseResp resp) {
                sentResps.add(resp);
                return true;
            }
        };
    }
}
