// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): the vendor SDK can't be had.
// There is no WeChat app here: it reads as not installed, supporting no API level, and every
// request (share or payment) is refused, so nothing is shared and nothing is paid. What the app
// hands over is kept in SENT, so a host or test can see what it would have sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {
    /** Every request handed to sendReq, in order. */
    public static final List<BaseReq> SENT = new CopyOnWriteArrayList<BaseReq>();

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
                SENT.add(req);
                return false;
            }

            @Override
            public boolean sendResp(BaseResp resp) {
                return false;
            }
        };
    }
}
