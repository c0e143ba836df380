/*
 * Functional interface that consumes two values and returns nothing, so a lambda can be passed
 * wherever one is expected.
 */
package com.sina.mail.lib.common.callback

fun interface BiCallback<in T1, in T2> {
    fun accept(v1: T1, v2: T2)
}
