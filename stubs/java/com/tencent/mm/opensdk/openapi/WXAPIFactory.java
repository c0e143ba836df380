// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): a plain stand-in like the old SDK's.
// There is no WeChat app here: it reads as not installed unless a test or the host says so
// (setInstalled). Then a share request is kept (sentRequests) and nothing leaves the process;
// payment requests are refused either way, so nothing is paid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    private static boolean installed;
    private static final List<BaseReq> sent = new ArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return installed;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!installed || !(req instanceof SendMessageToWX.Req)) {
                    return false;
                }
                sent.add(req);
                return true;
            }
        };
    }

    public static void setInstalled(boolean isInstalled) {
        installed = isInstalled;
    }

    /** The share requests WeChat took, oldest first. */
    public static List<BaseReq> sentRequests() {
        return sent;
    }
}
