/*
 * Wraps a request body so that its upload reports progress. The JvmName gives Java callers a
 * ProgressRequestBodies class.
 */
@file:JvmName("ProgressRequestBodies")

package com.sina.mail.lib.common.http

import okhttp3.RequestBody

fun wrapWithProgress(body: RequestBody, listener: ProgressListener): ProgressRequestBody {
    return ProgressRequestBody(body, listener)
}
