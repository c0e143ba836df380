package com.sina.vdisk2.rest.api

import com.google.gson.JsonElement
import com.sina.vdisk2.rest.adapter.SyncResponseReader
import com.sina.vdisk2.rest.pojo.FeedBackPojo
import com.sina.vdisk2.rest.pojo.ReportResultPojo
import io.reactivex.Single
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Uploads: small files, multipart segments, feedback and reports.
 */
interface UploadApi {

    /**
     * Reports a shared resource: uid of its owner, cid its copy_ref.
     */
    @FormUrlEncoded
    @POST("share/report")
    fun reportFeedback(@Field("uid") uid: String, @Field("cid") cid: String): Single<ReportResultPojo>

    @Multipart
    @POST("feedback")
    fun postMultipart(@Part parts: List<MultipartBody.Part>): Single<FeedBackPojo>

    /**
     * A whole file in one request; answers its meta or an error body.
     */
    @PUT("files_put/{root}/{path}")
    fun uploadFile(
        @Path("root") root: String,
        @Path(value = "path", encoded = true) path: String,
        @Query("sha1") sha1: String,
        @Body body: RequestBody
    ): SyncResponseReader<JsonElement>

    /**
     * One segment to its signed uri; the ETag header answers its md5.
     */
    @PUT
    fun uploadStream(@Url url: String, @Body body: RequestBody): Call<ResponseBody>
}
