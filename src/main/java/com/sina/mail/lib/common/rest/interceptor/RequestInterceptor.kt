package com.sina.mail.lib.common.rest.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Asks for JSON answers.
 */
class RequestInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build())
    }
}
