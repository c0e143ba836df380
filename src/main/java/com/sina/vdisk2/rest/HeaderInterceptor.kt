/*
 * Adds an Authorization header and fixed client headers to every outgoing request. Requests to a
 * host listed in skipHosts pass through unchanged.
 */
package com.sina.vdisk2.rest

import com.sina.vdisk2.ui.auth.AuthManager
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor(private val skipHosts: Array<String>) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        // The host must match an entry exactly, so a subdomain of a listed host still gets the
        // headers.
        if (chain.request().url().host() in skipHosts) {
            return chain.proceed(chain.request())
        }

        val builder = chain.request().newBuilder()

        builder.headers(chain.request().headers())

        val auth = AuthManager.getAuthHeader()
        // When the auth header is empty, no Authorization header is set, and any copied from the
        // original request stays.
        if (auth.isNotEmpty()) {
            builder.header("Authorization", auth)
        }
        // header() replaces a header rather than appending, so these values override any the
        // caller set.
        builder.header("os", "Android")
        builder.header("version", "3.6.9")
        return chain.proceed(builder.build())
    }
}
