/*
 * Retrofit calls that stream a file's bytes, either by root and path or from a full url. Each call
 * takes an optional Range header for resuming.
 */
package com.sina.vdisk2.rest.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * File downloads; range is a Range header value such as "bytes=1024-".
 */
interface DownloadApi {

    @Streaming
    @GET("files")
    fun download(
        @Query("root") root: String?,
        @Query(value = "path", encoded = true) path: String,
        @Header("Range") range: String?
    ): Call<ResponseBody>

    /**
     * The url replaces the base url for this call, and a null range sends no Range header.
     */
    @Streaming
    @GET
    fun downloadDirect(@Url url: String?, @Header("Range") range: String?): Call<ResponseBody>
}
