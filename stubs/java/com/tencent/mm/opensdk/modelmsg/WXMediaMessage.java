// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): the old SDK's message under the new name.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage extends com.tencent.mm.sdk.modelmsg.WXMediaMessage {
}
