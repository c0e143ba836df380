package com.sina.mail.lib.common.rest.interceptor

import com.sina.mail.lib.common.http.ProgressListener
import com.sina.mail.lib.common.http.ProgressResponseBody
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Reports the download progress of each response body to the listener as it is read.
 */
class ProgressInterceptor(private val listener: ProgressListener) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val body = response.body() ?: return response
        return response.newBuilder().body(ProgressResponseBody(body, listener)).build()
    }
}
