/*
 * Functional interface that consumes one value and returns nothing, so a lambda can be passed
 * wherever one is expected.
 */
package com.sina.mail.lib.common.callback

fun interface Callback<in T> {
    fun accept(v: T)
}
