/*
 * Builds the Gson converters and Retrofit clients for the cloud API on first use, and hands out
 * the service interfaces made from them. Every Retrofit here uses the same base URL, token
 * interceptor and LocalHosts. They differ in Gson, logging level, builder method and call
 * adapters. Each lazy property is built on first read under a lock, and later reads return that
 * same instance. createContactUpAndDownApi instead builds a new client on each call, so that a
 * progress listener can be attached.
 */
package com.sina.vdisk2.rest

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sina.mail.lib.common.http.ProgressListener
import com.sina.mail.lib.common.http.RetrofitHelper
import com.sina.mail.lib.common.rest.interceptor.HttpLoggingInterceptor
import com.sina.mail.lib.common.rest.interceptor.RequestInterceptor
import com.sina.mail.lib.common.utils.VLogger
import com.sina.vdisk2.rest.adapter.BlockingCallAdapterFactory
import com.sina.vdisk2.rest.adapter.ErrorCallAdapterFactory
import com.sina.vdisk2.rest.adapter.GsonTypeAdapterFactory
import com.sina.vdisk2.rest.api.ADApi
import com.sina.vdisk2.rest.api.ContactUpAndDownApi
import com.sina.vdisk2.rest.api.DownloadApi
import com.sina.vdisk2.rest.api.FileOpsApi
import com.sina.vdisk2.rest.api.SearchApi
import com.sina.vdisk2.rest.api.UploadApi
import com.sina.vdisk2.rest.api.UserApi
import com.sina.vdisk2.rest.api.WBApi
import com.sina.vdisk2.rest.checkin.CheckInInfoDeserializer
import com.sina.vdisk2.rest.pojo.CheckInInfo

object ApiManager {

    /**
     * Sends every HTTP log line from the interceptors to VLogger under the VDAPI tag.
     */
    private val logger = object : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            VLogger.instance().log("VDAPI", message)
        }
    }

    val normalGson: Gson by lazy {
        GsonBuilder()
            .create()
    }

    /**
     * Used by baseRetrofit, wbRetrofit's siblings and contactUpAndDownRetrofit. Gson asks the
     * registered factory before its built-in adapters for each type it reads or writes.
     */
    val gson: Gson by lazy {
        GsonBuilder()
            .registerTypeAdapterFactory(GsonTypeAdapterFactory.instance)
            .create()
    }

    val vdiskApiGson: Gson by lazy {
        GsonBuilder()
            .create()
    }

    /**
     * Only CheckInInfo gets custom parsing here; every other type uses default Gson mapping.
     */
    val wbGson: Gson by lazy {
        GsonBuilder()
            .registerTypeAdapter(CheckInInfo::class.java, CheckInInfoDeserializer())
            .create()
    }

    /**
     * Shared by every client. The first entry is the host parsed out of a URL, and the elvis
     * fallback keeps the array free of nulls if parsing finds no host.
     */
    private val tokenInterceptor by lazy {
        HeaderInterceptor(arrayOf(
            Uri.parse("https://upload.cloud.example").host ?: "",
            "203.0.113.10",
            "files.cloud.example"
        ))
    }

    /**
     * Retrofit asks call adapter factories in the order they were added. ErrorCallAdapterFactory
     * therefore gets the first chance at each return type, and BlockingCallAdapterFactory only
     * sees the types it declines.
     */
    private val baseRetrofit by lazy {
        RetrofitHelper.createRetrofit("https://api.cloud.example/2/", gson, logger, tokenInterceptor, LocalHosts)
            .addCallAdapterFactory(ErrorCallAdapterFactory.create())
            .addCallAdapterFactory(BlockingCallAdapterFactory.create())
            .build()
    }

    /**
     * Differs from baseRetrofit in three ways: it uses wbGson, it adds a RequestInterceptor, and
     * it has no BlockingCallAdapterFactory. WBApi return types must therefore be ones the error
     * adapter or Retrofit's defaults accept.
     */
    private val wbRetrofit by lazy {
        RetrofitHelper.createRetrofit("https://api.cloud.example/2/", wbGson, logger, tokenInterceptor, RequestInterceptor(), LocalHosts)
            .addCallAdapterFactory(ErrorCallAdapterFactory.create())
            .build()
    }

    /**
     * Logs at REQUEST_BODY level; uploadRetrofit is otherwise built the same way but logs at
     * RESPONSE_BODY.
     */
    private val downloadRetrofit by lazy {
        RetrofitHelper
                .createRetrofitWithExecutor(
                        "https://api.cloud.example/2/",
                        gson,
                        logger,
                        HttpLoggingInterceptor.Level.REQUEST_BODY,
                        interceptors = *arrayOf(tokenInterceptor, LocalHosts)
                )
                .addCallAdapterFactory(ErrorCallAdapterFactory.create())
                .addCallAdapterFactory(BlockingCallAdapterFactory.create())
                .build()
    }

    private val uploadRetrofit by lazy {
        RetrofitHelper
                .createRetrofitWithExecutor(
                        "https://api.cloud.example/2/",
                        gson,
                        logger,
                        HttpLoggingInterceptor.Level.RESPONSE_BODY,
                        interceptors = *arrayOf(tokenInterceptor, LocalHosts)
                )
                .addCallAdapterFactory(ErrorCallAdapterFactory.create())
                .addCallAdapterFactory(BlockingCallAdapterFactory.create())
                .build()
    }

    /**
     * Built with createSecureRetrofit and the factory-backed gson, with only the error adapter;
     * contactUpAndDownApi is created from it.
     */
    private val contactUpAndDownRetrofit by lazy {
        RetrofitHelper
                .createSecureRetrofit("https://api.cloud.example/2/",
                        gson,
                        logger,
                        interceptors = *arrayOf(tokenInterceptor, LocalHosts)
                )
                .addCallAdapterFactory(ErrorCallAdapterFactory.create())
                .build()
    }

    /**
     * Nothing is cached, so each caller's listener, which may be null, is bound to its own client.
     * It uses normalGson, so GsonTypeAdapterFactory is not applied to these responses.
     */
    fun createContactUpAndDownApi(interceptor: ProgressListener?): ContactUpAndDownApi {
        return RetrofitHelper.createSecureRetrofit(
            "https://api.cloud.example/2/",
            normalGson,
            logger,
            listener = interceptor,
            interceptors = *arrayOf(tokenInterceptor, LocalHosts)
        )
            .addCallAdapterFactory(ErrorCallAdapterFactory.create())
            .build()
            .create(ContactUpAndDownApi::class.java)
    }

    /**
     * fileOpsApi, searchApi, userApi and adApi all come from baseRetrofit, so they share its Gson
     * and adapter chain.
     */
    val fileOpsApi: FileOpsApi by lazy {
        baseRetrofit.create(FileOpsApi::class.java)
    }

    val searchApi by lazy {
        baseRetrofit.create(SearchApi::class.java)
    }

    val userApi by lazy {
        baseRetrofit.create(UserApi::class.java)
    }

    val wbApi by lazy {
        wbRetrofit.create(WBApi::class.java)
    }

    val contactUpAndDownApi by lazy {
        contactUpAndDownRetrofit.create(ContactUpAndDownApi::class.java)
    }

    val uploadApi by lazy {
        uploadRetrofit.create(UploadApi::class.java)
    }

    val downloadApi by lazy {
        downloadRetrofit.create(DownloadApi::class.java)
    }

    val adApi by lazy {
        baseRetrofit.create(ADApi::class.java)
    }
}
