// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): a plain stand-in like the old SDK's.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
