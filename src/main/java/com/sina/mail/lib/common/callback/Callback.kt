package com.sina.mail.lib.common.callback

/**
 * Contravariant, so a handler for a wider type also fits.
 */
interface Callback<in T> {
    fun accept(v: T)
}
