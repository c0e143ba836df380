// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): the vendor SDK can't be had.
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
