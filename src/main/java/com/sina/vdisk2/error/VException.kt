/*
 * Base app exception whose message is never null. It falls back first to the cause's text, then to
 * a fixed unknown-exception string.
 */
package com.sina.vdisk2.error

open class VException : RuntimeException {
    constructor(msg: String? = null) : super(msg, null)

    override val message: String
        get() {
            return super.message ?: cause?.toString() ?: "未知异常"
        }

    constructor(cause: Throwable?) : super(cause?.toString(), cause)
}
