// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): a plain stand-in like the old SDK's.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}
