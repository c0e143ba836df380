// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): a plain stand-in like the old SDK's.
package com.tencent.mm.opensdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
