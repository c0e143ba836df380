/*
 * Holds the integer resource ID of the filepaths XML resource; not instantiable.
 */
package com.sina.weibo;

public final class R$xml {
    public static final int filepaths = 2131951617;

    private R$xml() {
    }
}
