package com.sina.vdisk2.rest.api

import com.sina.vdisk2.rest.adapter.SyncResponseReader
import com.sina.vdisk2.rest.pojo.SearchAllowPojo
import com.sina.vdisk2.rest.pojo.ShareFileCount
import com.sina.vdisk2.rest.pojo.ShareFilePojo
import com.sina.vdisk2.rest.pojo.SubscriptionsPojo
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Shared resources: lists, search, share links, follow and subscriptions. Pages count from 1.
 */
interface SearchApi {

    /**
     * Hot shared files.
     */
    @GET("share/hot")
    fun shareList(@Query("page") page: String): Observable<ShareFileCount>

    /**
     * The newest shared files.
     */
    @GET("share/list")
    fun listShares(@Query("page") page: String): Observable<ShareFileCount>

    /**
     * Recommended shared files.
     */
    @GET("share/recommend")
    fun shareFiles(@Query("page") page: String): Observable<ShareFileCount>

    /**
     * url is the search interface named by isSearchAllowed.
     */
    @GET
    fun searchShares(
        @Url url: String,
        @Query("query") query: String,
        @Query("page") page: String
    ): Observable<ArrayList<ShareFilePojo>>

    @GET("share/search_allowed")
    fun isSearchAllowed(): Observable<SearchAllowPojo>

    /**
     * link: a share link or its copy_ref.
     */
    @GET("share/info")
    fun getShareInfo(@Query("link") link: String): Observable<ShareFilePojo>

    @GET("share/info")
    fun getShareLinkInfo(
        @Query("link") link: String,
        @Query("access_code") password: String
    ): Observable<ShareFilePojo>

    /**
     * method: "new" follows, "delete" unfollows.
     */
    @FormUrlEncoded
    @POST("share/follow")
    fun followUsers(@Field("method") method: String, @Field("sina_uid") sinaUid: String?): Observable<Any>

    @GET("share/user_list")
    fun userShareList(@Query("page") page: String, @Query("sina_uid") uid: String): Single<ShareFileCount>

    @GET("share/subscriptions")
    fun mySubscriptions(): Observable<ArrayList<SubscriptionsPojo>>

    /**
     * A shared folder (by its copy_ref) with its children.
     */
    @GET("share/folder/{copy_ref}")
    fun getShareRoot(@Path("copy_ref") folderUuid: String): Observable<ShareFilePojo>

    /**
     * folderId: the path of a sub folder inside the shared folder.
     */
    @GET("share/folder/{copy_ref}")
    fun getShareFolder(
        @Path("copy_ref") folderUuid: String,
        @Query("folder_id") folderId: String
    ): Observable<ShareFilePojo>

    @GET("share/info")
    fun getShareFileMeta(@Query("link") copyRef: String): SyncResponseReader<ShareFilePojo>

    @GET("share/info")
    fun getShareFileMeta(
        @Query("link") copyRef: String,
        @Query("access_code") accessCode: String
    ): SyncResponseReader<ShareFilePojo>
}
