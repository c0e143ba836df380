/*
 * Declares the account-side HTTP calls as a Retrofit interface. Retrofit builds the implementation
 * and resolves each relative path against its base URL, and each returned Single or Observable
 * sends its request when subscribed. Form-encoded POSTs carry their @Field values as the body, and
 * Retrofit leaves out any field or query whose value is null.
 */
package com.sina.vdisk2.rest.api

import com.sina.vdisk2.rest.pojo.AccountInfo
import com.sina.vdisk2.rest.pojo.AliPayPojo
import com.sina.vdisk2.rest.pojo.ContactVersion
import com.sina.vdisk2.rest.pojo.SAuthEntry
import com.sina.vdisk2.rest.pojo.ShareUserPojo
import com.sina.vdisk2.rest.pojo.ShutdownAccountPojo
import com.sina.vdisk2.rest.pojo.SinaMailBaseResp
import com.sina.vdisk2.rest.pojo.Version
import com.sina.vdisk2.rest.pojo.WXPapPojo
import com.sina.vdisk2.rest.pojo.WbPojo
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Sign-in, the account and its version, payment and contacts-backup calls.
 */
interface UserApi {

    /**
     * Mail sign-in with the credentials sealed by AuthManager.encryptCredentials.
     */
    @FormUrlEncoded
    @POST("auth/sauth")
    fun logIn(
        @Field("ticket") ticket: String?,
        @Field("sauth") encrypted: String,
        @Field("device") device: String?
    ): Single<SinaMailBaseResp<SAuthEntry>>

    /**
     * Carries no arguments, so the request itself names no account.
     */
    @GET("account/info")
    fun accountInfo(): Single<AccountInfo>

    /**
     * Has no fields and no form encoding, so Retrofit sends this POST with an empty body.
     */
    @POST("account/cancel")
    fun cancelAccount(): Single<ShutdownAccountPojo>

    /**
     * Trades a Weibo refresh token for a new token.
     */
    @FormUrlEncoded
    @POST("auth/weibo_refresh")
    fun refreshToken(@Field("refresh_token") refreshToken: String): Single<WbPojo>

    /**
     * A null userId asks for the signed-in user.
     */
    @GET("share/user")
    fun getUserInfo(@Query("sina_uid") userId: String?): Single<ShareUserPojo>

    /**
     * This is the same GET as checkVersion; the two differ only in name.
     */
    @GET("version/android")
    fun checkUpdate(): Observable<Version>

    @GET("version/android")
    fun checkVersion(): Observable<Version>

    /**
     * A null subType is left out of the form, and getWXPay below does the same.
     */
    @FormUrlEncoded
    @POST("pay/alipay")
    fun getAlipay(@Field("type") type: String, @Field("sub_type") subType: String?): Single<AliPayPojo>

    @FormUrlEncoded
    @POST("pay/wxpay")
    fun getWXPay(@Field("type") type: String, @Field("sub_type") subType: String?): Single<WXPapPojo>

    /**
     * The annotation sits on the property's getter, so each read of contactVersions yields a new
     * request Observable.
     */
    @get:GET("contacts/versions")
    val contactVersions: Observable<List<ContactVersion>>
}
