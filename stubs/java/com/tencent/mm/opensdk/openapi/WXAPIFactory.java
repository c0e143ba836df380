// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): a plain stand-in like the old SDK's.
// There is no WeChat app here: it reads as not installed, supporting no API level, and every
// request (share or payment) is refused, so nothing is shared and nothing is paid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
