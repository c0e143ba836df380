package com.sina.mail.lib.common.rest.interceptor

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * Logs each call to the logger: the request and response lines always, headers from HEADERS on,
 * the request body at REQUEST_BODY, the response body at RESPONSE_BODY, both at BODY. A null logger
 * logs nothing.
 */
class HttpLoggingInterceptor(private val logger: Logger?) : Interceptor {

    interface Logger {
        fun log(message: String)

        companion object {
            val DEFAULT: Logger = object : Logger {
                override fun log(message: String) {
                    Log.i("OkHttp", message)
                }
            }
        }
    }

    enum class Level { NONE, BASIC, HEADERS, REQUEST_BODY, RESPONSE_BODY, BODY }

    var level = Level.NONE

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val logger = this.logger
        if (logger == null || level == Level.NONE) return chain.proceed(request)

        val logHeaders = level != Level.BASIC
        logger.log("--> ${request.method()} ${request.url()}")
        if (logHeaders) request.headers().let { h -> (0 until h.size()).forEach { logger.log("${h.name(it)}: ${h.value(it)}") } }
        val body = request.body()
        if (body != null && (level == Level.REQUEST_BODY || level == Level.BODY) && !isMultipart(body.contentType()?.type())) {
            val buffer = Buffer()
            body.writeTo(buffer)
            logger.log(buffer.readUtf8())
        }

        val start = System.nanoTime()
        val response = chain.proceed(request)
        val tookMs = (System.nanoTime() - start) / 1_000_000
        logger.log("<-- ${response.code()} ${response.message()} ${response.request().url()} (${tookMs}ms)")
        if (logHeaders) response.headers().let { h -> (0 until h.size()).forEach { logger.log("${h.name(it)}: ${h.value(it)}") } }
        if (level == Level.RESPONSE_BODY || level == Level.BODY) {
            logger.log(response.peekBody(Long.MAX_VALUE).string())
        }
        return response
    }

    private fun isMultipart(type: String?) = type == "multipart"
}
