package com.sina.vdisk2.rest.api

import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Contacts backup (upload and restore) and plain downloads by url.
 */
interface ContactUpAndDownApi {

    /**
     * params: ext_info (the number of contacts) and overwrite.
     */
    @POST("contacts/upload")
    fun uploadContactFile(@QueryMap params: Map<String, String>, @Body body: RequestBody): Observable<Any>

    /**
     * The latest contacts backup.
     */
    @Streaming
    @GET("contacts/download")
    fun download(): Observable<Response<ResponseBody>>

    @Streaming
    @GET
    fun fetchFileByUrl(@Url url: String?): Observable<Response<ResponseBody>>
}
