package com.sina.vdisk2.rest.api

import com.google.gson.JsonElement
import com.sina.vdisk2.rest.adapter.SyncResponseReader
import com.sina.vdisk2.rest.pojo.CopyFilePojo
import com.sina.vdisk2.rest.pojo.FileMetaPojo
import com.sina.vdisk2.rest.pojo.SharePrivatePojo
import com.sina.vdisk2.rest.pojo.SharePublicPojo
import io.reactivex.Maybe
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * File operations on the signed-in user's disk. Paths in {path} segments come encoded by
 * UrlPathEncoder; form fields take plain paths.
 */
interface FileOpsApi {

    @POST("shares/public/basic/{path}")
    fun sharePublic(@Path(value = "path", encoded = true) path: String): Observable<SharePublicPojo>

    /**
     * public = false cancels the public link.
     */
    @POST("shares/public/basic/{path}")
    fun sharePublic(
        @Path(value = "path", encoded = true) path: String,
        @Query("public") public: Boolean
    ): Observable<SharePublicPojo>

    /**
     * A private link: its url and access code.
     */
    @FormUrlEncoded
    @POST("shares/private")
    fun linkCommon(@Field("path") path: String?): Observable<SharePrivatePojo>

    @FormUrlEncoded
    @POST("fileops/create_folder")
    fun createFolder(@Field("root") root: String, @Field("path") path: String): Observable<FileMetaPojo>

    /**
     * Deletes the files named in names ("a|b|c") inside folder; answers their metas.
     */
    @FormUrlEncoded
    @POST("fileops/batch_delete")
    fun batchDelete(
        @Field("root") root: String,
        @Field("path") folder: String?,
        @Field("names") names: String
    ): Observable<List<FileMetaPojo>>

    @FormUrlEncoded
    @POST("fileops/delete")
    fun deleteFile(@Field("path") path: String, @Field("root") root: String?): Observable<FileMetaPojo>

    /**
     * Moves the files named in names ("a|b|c") from fromFolder to toFolder; answers their new metas.
     */
    @FormUrlEncoded
    @POST("fileops/batch_move")
    fun batchMove(
        @Field("root") root: String,
        @Field("from_path") fromFolder: String,
        @Field("to_path") toFolder: String,
        @Field("names") names: String
    ): Observable<List<FileMetaPojo>>

    @FormUrlEncoded
    @POST("fileops/move")
    fun moveFile(
        @Field("root") root: String,
        @Field("from_path") path: String,
        @Field("to_path") toPath: String
    ): Observable<FileMetaPojo>

    /**
     * Saves a public shared file (its copy_ref; FileApiRepository.copyFile's only caller passes
     * one) to the user's disk.
     */
    @FormUrlEncoded
    @POST("fileops/copy")
    fun copyFile(@Field("from_copy_ref") from: String, @Field("to_path") to: String): Observable<CopyFilePojo>

    /**
     * Saves a shared file (copy_ref, with the access code of a private link) to the user's disk.
     */
    @FormUrlEncoded
    @POST("fileops/copy")
    fun copyFromShare(
        @Field("from_copy_ref") copyRef: String,
        @Field("access_code") accessCode: String,
        @Field("to_path") to: String
    ): Observable<CopyFilePojo>

    @GET("search")
    fun searchFiles(
        @Query("query") query: String,
        @Query(value = "path", encoded = true) path: String,
        @Query("root") root: String?
    ): Observable<List<FileMetaPojo>>

    /**
     * A folder's meta carries its children; with the folder's last hash the answer is 304 when
     * nothing changed.
     */
    @GET("metadata/{root}/{path}")
    fun getFileMeta(
        @Path("root") root: String,
        @Path(value = "path", encoded = true) path: String,
        @Query("hash") hash: String?
    ): Maybe<FileMetaPojo>

    @GET("metadata/{root}/{path}")
    fun getMetadata(
        @Path("root") root: String,
        @Path(value = "path", encoded = true) path: String
    ): SyncResponseReader<FileMetaPojo>

    /**
     * Answers the file's meta when the server already holds its bytes (same sha1), else the
     * upload id, key and the signed uri of each segment.
     */
    @FormUrlEncoded
    @POST("multipart/init")
    fun initMultipartUpload(
        @Field("root") root: String,
        @Field("path") path: String,
        @Field("part_count") segmentCount: Long,
        @Field("bytes") bytes: Long,
        @Field("sha1") sha1: String
    ): SyncResponseReader<JsonElement>

    /**
     * md5List: the segments' md5 joined by ",", in segment order.
     */
    @FormUrlEncoded
    @POST("multipart/complete")
    fun completeMultipartUpload(
        @Field("root") root: String,
        @Field("path") path: String,
        @Field("upload_id") uploadId: String,
        @Field("upload_key") uploadKey: String,
        @Field("md5_list") md5List: String
    ): SyncResponseReader<JsonElement>
}
