/*
 * Forwarding source that adds up the bytes read and reports after every read, including the final
 * end-of-stream read.
 */
package com.sina.mail.lib.common.http

import okio.Buffer
import okio.ForwardingSource
import okio.Source

class ProgressSource(
    delegate: Source,
    private val contentLength: Long,
    private val listener: ProgressListener
) : ForwardingSource(delegate) {
    private var totalRead: Long = 0
    override fun read(sink: Buffer, byteCount: Long): Long {
        val bytesRead = super.read(sink, byteCount)
        // End of stream returns -1, which is not added. For 500 bytes followed by end of stream,
        // the reports are (500, len, false) and then (500, len, true), so done is signalled only
        // if the reader reaches the end.
        totalRead += if (bytesRead != -1L) bytesRead else 0
        listener.onProgress(totalRead, contentLength, bytesRead == -1L)
        return bytesRead
    }

}
