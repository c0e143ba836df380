/*
 * Integer resource IDs for the retry button states and for shadow and failure drawables. The
 * private constructor prevents creating instances.
 */
package com.sina.weibo;

public final class R$drawable {
    public static final int retry_btn_default = 2131231161;
    public static final int retry_btn_press = 2131231162;
    public static final int retry_btn_selector = 2131231163;
    public static final int weibosdk_common_shadow_top = 2131231192;
    public static final int weibosdk_empty_failed = 2131231193;

    private R$drawable() {
    }
}
