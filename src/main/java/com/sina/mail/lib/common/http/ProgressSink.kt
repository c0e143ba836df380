/*
 * Forwarding sink that adds up the bytes written and reports the running total after each write.
 */
package com.sina.mail.lib.common.http

import okio.Buffer
import okio.ForwardingSink
import okio.Sink

class ProgressSink(
    delegate: Sink,
    private val contentLength: Long,
    private val listener: ProgressListener
) : ForwardingSink(delegate) {
    private var totalWritten: Long = 0
    override fun write(source: Buffer, byteCount: Long) {
        super.write(source, byteCount)
        totalWritten += byteCount
        // Done needs a known length. For 2048 bytes written as 1024 and then 1024, the calls are
        // (1024, 2048, false) and then (2048, 2048, true). With length -1, done is never true.
        listener.onProgress(
            totalWritten,
            contentLength,
            contentLength >= 0 && totalWritten >= contentLength
        )
    }

}
