/*
 * Integer resource IDs for two colors; the private constructor blocks instantiation.
 */
package com.sina.weibo;

public final class R$color {
    public static final int color_primary = 2131099719;
    public static final int color_primary_dark = 2131099720;

    private R$color() {
    }
}
