// Stand-in for Umeng share's platform enum: the vendor SDK can't be had.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, WEIXIN, WEIXIN_CIRCLE
}
