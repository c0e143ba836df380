/*
 * Builds Retrofit builders on fresh OkHttp clients with fixed timeouts, a Gson converter and an
 * ordered chain of interceptors. Each factory adds the caller's interceptors in the given order,
 * with an optional progress interceptor before them and the logging interceptor last. Logging
 * therefore sees requests as the earlier interceptors left them. Two factories send Retrofit
 * callbacks to one shared single-thread executor, and createSecureRetrofit also replaces the built
 * client's host name verifier and socket factory through reflection.
 */
package com.sina.mail.lib.common.http

import android.annotation.SuppressLint
import com.google.gson.Gson
import com.sina.mail.lib.common.rest.interceptor.HttpLoggingInterceptor
import com.sina.mail.lib.common.rest.interceptor.ProgressInterceptor
import java.security.SecureRandom
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHelper {

    /**
     * Created on first access. Having one thread means callbacks from every client built with it
     * run one at a time, in the order they were submitted.
     */
    private val sharedCallbackExecutor by lazy { Executors.newFixedThreadPool(1) }

    /**
     * Retrofit builder; request bodies are logged when a logger is given.
     */
    @JvmStatic
    fun createRetrofit(
        baseUrl: String, gson: Gson,
        logger: HttpLoggingInterceptor.Logger?, vararg interceptors: Interceptor
    ): Retrofit.Builder {
        // Starting from a new default client means clients from separate calls do not share a
        // connection pool or dispatcher.
        val builder = OkHttpClient().newBuilder()
        builder.connectTimeout(20, TimeUnit.SECONDS)
        builder.readTimeout(20, TimeUnit.SECONDS)
        builder.writeTimeout(20, TimeUnit.SECONDS)
        for (interceptor in interceptors)
            builder.addInterceptor(interceptor)
        // Without a logger, the builder is returned here with no logging interceptor and
        // Retrofit's default callback executor.
        logger ?: return Retrofit.Builder().apply {
            this.baseUrl(baseUrl)
            client(builder.build())
            addConverterFactory(GsonConverterFactory.create(gson))
        }
        // BODY level logs full request and response bodies. The interceptor is added after the
        // caller's interceptors.
        val interceptor = HttpLoggingInterceptor(logger).apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
        builder.addInterceptor(interceptor)
        return Retrofit.Builder().apply {
            this.baseUrl(baseUrl)
            client(builder.build())
            addConverterFactory(GsonConverterFactory.create(gson))
        }
    }

    /**
     * Installs the certificate and host name verification on the client via reflection.
     */
    @SuppressLint("PrivateApi")
    private fun installSystemVerification(okHttpClient: OkHttpClient) {
        var sslContext: SSLContext? = null
        try {
            // Initialised with the wrapper around the platform-default trust manager. On failure,
            // the exception is printed.
            sslContext = SSLContext.getInstance("SSL")
            sslContext.init(null, arrayOf<TrustManager>(SystemTrustManager()), SecureRandom())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Writes private fields of the already-built client. This depends on those declared
            // field names existing in the OkHttp on the classpath; a missing field is printed, and
            // any fields not yet written stay unchanged.
            Class.forName("okhttp3.OkHttpClient").apply {
                getDeclaredField("hostnameVerifier").apply {
                    this.isAccessible = true
                    this.set(okHttpClient, SystemHostnameVerifier)
                }
                getDeclaredField("sslSocketFactory").apply {
                    this.isAccessible = true
                    this.set(okHttpClient, sslContext?.socketFactory)
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Retrofit builder with a single-thread callback executor.
     */
    @JvmStatic
    fun createRetrofitWithExecutor(
        baseUrl: String = "",
        gson: Gson,
        logger: HttpLoggingInterceptor.Logger = HttpLoggingInterceptor.Logger.DEFAULT,
        level: HttpLoggingInterceptor.Level = HttpLoggingInterceptor.Level.HEADERS,
        listener: ProgressListener? = null,
        vararg interceptors: Interceptor
    ): Retrofit.Builder {
        // All calls share one single-thread pool for Retrofit callbacks, created on first use.
        val executor = sharedCallbackExecutor

        val builder = OkHttpClient().newBuilder()
        builder.connectTimeout(20, TimeUnit.SECONDS)
        builder.readTimeout(20, TimeUnit.SECONDS)
        builder.writeTimeout(20, TimeUnit.SECONDS)

        // The progress interceptor goes first, so the caller's interceptors and logging run after
        // it in the chain.
        if (listener != null)
            builder.addInterceptor(ProgressInterceptor(listener))

        for (interceptor in interceptors)
            builder.addInterceptor(interceptor)

        // The default HEADERS level logs request and response lines and headers, but not bodies.
        val interceptor = HttpLoggingInterceptor(logger).apply {
            this.level = level
        }

        builder.addInterceptor(interceptor)

        return Retrofit.Builder().apply {
            this.baseUrl(baseUrl)
            client(builder.build())
            addConverterFactory(GsonConverterFactory.create(gson))
            // Retrofit delivers enqueue callbacks on this shared thread instead of its default
            // executor.
            callbackExecutor(executor)
        }
    }

    /**
     * Retrofit builder whose client verifies certificates and host names with the platform defaults.
     */
    @JvmStatic
    fun createSecureRetrofit(
        baseUrl: String = "",
        gson: Gson,
        logger: HttpLoggingInterceptor.Logger? = HttpLoggingInterceptor.Logger.DEFAULT,
        listener: ProgressListener? = null,
        vararg interceptors: Interceptor
    ): Retrofit.Builder {
        val executor = sharedCallbackExecutor

        val builder = OkHttpClient().newBuilder()
        builder.connectTimeout(20, TimeUnit.SECONDS)
        // Reads and writes get 50 seconds here, against 20 in the other factories.
        builder.readTimeout(50, TimeUnit.SECONDS)
        builder.writeTimeout(50, TimeUnit.SECONDS)

        if (listener != null)
            builder.addInterceptor(ProgressInterceptor(listener))

        for (interceptor in interceptors)
            builder.addInterceptor(interceptor)

        // A null logger skips logging; otherwise headers are logged at a fixed level.
        if (logger != null)
            builder.addInterceptor(HttpLoggingInterceptor(logger).apply {
                this.level = HttpLoggingInterceptor.Level.HEADERS
            })

        val okHttpClient: OkHttpClient = builder.build()
        // Must run on the built client, since it changes the same instance that is passed to
        // Retrofit below.
        installSystemVerification(okHttpClient)
        return Retrofit.Builder().apply {
            this.baseUrl(baseUrl)
            client(okHttpClient)
            addConverterFactory(GsonConverterFactory.create(gson))
            callbackExecutor(executor)
        }
    }

}
