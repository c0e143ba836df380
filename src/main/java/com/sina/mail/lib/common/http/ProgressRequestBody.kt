/*
 * Request body decorator that forwards length and type to the wrapped body and counts bytes as
 * they are written through a ProgressSink.
 */
package com.sina.mail.lib.common.http

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Okio

class ProgressRequestBody(
    private val delegate: RequestBody?,
    private val listener: ProgressListener
) :
    RequestBody() {

    override fun contentLength(): Long {
        // With no wrapped body, the length is reported as unknown (-1) and writeTo sends nothing.
        return delegate?.contentLength() ?: -1L
    }

    override fun contentType(): MediaType? {
        return delegate?.contentType()
    }

    override fun writeTo(sink: BufferedSink) {
        if (delegate != null) {
            val progressSink = Okio.buffer(ProgressSink(sink, contentLength(), listener))
            delegate.writeTo(progressSink)
            // The flush pushes bytes still held in the buffer through ProgressSink. That way the
            // final report, for example 1000 of 1000 with done true, arrives before writeTo
            // returns.
            progressSink.flush()
        }
    }

}
