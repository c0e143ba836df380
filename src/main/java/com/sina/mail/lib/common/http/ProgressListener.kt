package com.sina.mail.lib.common.http

/**
 * Told the bytes moved so far, the whole length (-1 when unknown) and whether all have moved.
 */
fun interface ProgressListener {
    fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean)
}
