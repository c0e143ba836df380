package com.sina.mail.lib.common.rest.interceptor

import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * Logs each call through the logger: the request line and the response status always, headers
 * from HEADERS on, and the request and/or response body as the level says.
 */
class HttpLoggingInterceptor(private val logger: Logger) : Interceptor {

    enum class Level { NONE, HEADERS, REQUEST_BODY, RESPONSE_BODY, BODY }

    interface Logger {
        fun log(message: String)

        companion object {
            @JvmField
            val DEFAULT: Logger = object : Logger {
                override fun log(message: String) {
                    println(message)
                }
            }
        }
    }

    @Volatile
    var level: Level = Level.NONE

    override fun intercept(chain: Interceptor.Chain): Response {
        val level = level
        val request = chain.request()
        if (level == Level.NONE) return chain.proceed(request)

        logger.log("--> ${request.method()} ${request.url()}")
        logger.log(request.headers().toString())
        val requestBody = request.body()
        if ((level == Level.BODY || level == Level.REQUEST_BODY) && requestBody != null && !isBinary(requestBody.contentType()?.toString())) {
            val buffer = Buffer()
            requestBody.writeTo(buffer)
            logger.log(buffer.readString(Charset.forName("UTF-8")))
        }

        val start = System.nanoTime()
        val response = chain.proceed(request)
        logger.log("<-- ${response.code()} ${response.request().url()} (${(System.nanoTime() - start) / 1_000_000}ms)")
        logger.log(response.headers().toString())
        val responseBody = response.body()
        if ((level == Level.BODY || level == Level.RESPONSE_BODY) && responseBody != null && !isBinary(responseBody.contentType()?.toString())) {
            // peekBody leaves the body unread for the caller.
            logger.log(response.peekBody(1024L * 1024).string())
        }
        return response
    }

    private fun isBinary(contentType: String?): Boolean {
        return contentType == null || !(contentType.startsWith("text") || contentType.contains("json") ||
                contentType.contains("x-www-form-urlencoded"))
    }
}
