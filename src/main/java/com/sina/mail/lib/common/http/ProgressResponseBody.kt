/*
 * Response body decorator that reports download progress as the caller reads, by reading the
 * wrapped source through a ProgressSource.
 */
package com.sina.mail.lib.common.http

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.Okio

class ProgressResponseBody(
    private val delegate: ResponseBody,
    listener: ProgressListener
) : ResponseBody() {
    /**
     * Built once in init, so every source() call returns the same buffered source and the progress
     * count carries on across calls.
     */
    private val bufferedSource: BufferedSource

    override fun contentLength(): Long {
        return delegate.contentLength()
    }

    override fun contentType(): MediaType? {
        return delegate.contentType()
    }

    override fun source(): BufferedSource {
        return bufferedSource
    }

    init {
        // An unknown length is passed on as -1, and ProgressSource then signals completion only at
        // end of stream.
        bufferedSource = Okio
            .buffer(
                ProgressSource(
                    delegate.source(),
                    delegate.contentLength(),
                    listener
                )
            )
    }
}
