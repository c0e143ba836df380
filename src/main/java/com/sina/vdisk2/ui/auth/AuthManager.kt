/*
 * Keeps the signed-in session as an access token held in memory and mirrored in the
 * "channel_access_token" preferences, and wraps the login, account-info and logout calls on the
 * user API. saveToken writes both copies. getAccessToken prefers the memory copy and otherwise
 * rebuilds a token from preferences according to key_type, and getAuthHeader turns that token into
 * a header string. fetchAccountInfo stores the returned sinaUid and replaces the single User row
 * inside one database transaction. logout clears the token, the account cache and the User table.
 */
package com.sina.vdisk2.ui.auth

import android.util.Log
import com.sina.mail.lib.common.utils.RSAUtil
import com.sina.mail.lib.common.utils.SpUtils
import com.sina.vdisk2.db.VDiskDb
import com.sina.vdisk2.db.entity.MemberStatus
import com.sina.vdisk2.db.entity.User
import com.sina.vdisk2.error.createGlobalRetryHandler
import com.sina.vdisk2.error.createResumeTransformer
import com.sina.vdisk2.rest.ApiManager
import com.sina.vdisk2.rest.pojo.AccountInfo
import com.sina.vdisk2.rest.pojo.SAuthEntry
import com.sina.vdisk2.rest.pojo.ShareUserPojo
import com.sina.vdisk2.rest.pojo.ShutdownAccountPojo
import com.sina.vdisk2.rest.pojo.SinaMailBaseResp
import com.sina.vdisk2.rest.pojo.WbPojo
import com.sina.vdisk2.utils.AccessToken
import com.sina.vdisk2.utils.RequestSigner
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

object AuthManager {
    /**
     * Set only by saveToken and nulled by clearToken; while it is null, getAccessToken rebuilds a
     * token from preferences on every call.
     */
    private var cachedToken: AccessToken? = null

    private fun loadToken(): AccessToken? {
        // key_type chooses the token shape: 0 has a refresh token, and 1 has only access token,
        // expiry and uid. The default -1, which clearToken also writes, or any other value means
        // no login and gives null.
        val keyType = SpUtils.getSpValue("channel_access_token", "key_type", -1)
        when (keyType) {
            0 -> {
                val accessToken =
                    SpUtils.getSpValue("channel_access_token", "accessToken", "") as String
                val refreshToken =
                    SpUtils.getSpValue("channel_access_token", "refreshToken", "") as String
                // Missing keys come back as their defaults, an empty string or 0L, so the casts
                // still hold.
                val expiresIn = SpUtils.getSpValue("channel_access_token", "expiresIn", 0L) as Long
                val uid = SpUtils.getSpValue("channel_access_token", "uid", "") as String
                return AccessToken.createWithRefresh(
                    accessToken,
                    expiresIn,
                    refreshToken,
                    uid
                )
            }
            1 -> {
                val accessToken =
                    SpUtils.getSpValue("channel_access_token", "accessToken", "") as String
                val expiresIn = SpUtils.getSpValue("channel_access_token", "expiresIn", 0L) as Long
                val uid = SpUtils.getSpValue("channel_access_token", "uid", "") as String
                return AccessToken.createWithUid(accessToken, expiresIn, uid)
            }
            else-> return null

        }

    }

    fun getAccessToken(): AccessToken? {
        if (cachedToken != null)
            return cachedToken
        return loadToken()
    }

    fun getCachedToken(): AccessToken? {
        return cachedToken
    }

    /**
     * Type 0 tokens are sent as "Weibo " followed by the JSON from RequestSigner; any other type
     * sends access_token and appkey as inline JSON after "OAuthM". With no token the header is the
     * empty string.
     */
    fun getAuthHeader(): String {
        val accessToken = getAccessToken()
        val authHeader =
            if (accessToken != null) {
                if (accessToken.type == 0) {
                    "Weibo ${RequestSigner.buildSignedJson(accessToken)}"
                } else {
                    "OAuthM {\"access_token\":\"${accessToken.accessToken}\",\"appkey\":\"YOUR_APP_KEY\"}"
                }
            } else
                ""
        return authHeader
    }


    /**
     * The string goes unchanged into logIn's second argument, the same slot loginWithCredentials
     * fills after encrypting.
     */
    fun loginWithEncryptedToken(encrypted: String): Single<SinaMailBaseResp<SAuthEntry>> {
        return ApiManager.userApi.logIn(null, encrypted, null)
    }


    fun loginWithCredentials(
        account: String,
        password: String
    ): Single<SinaMailBaseResp<SAuthEntry>> {
        val encrypted = encryptCredentials(account, password)
        // The auth code is saved before the request runs, so it is kept even if the login then
        // fails.
        AccountManager.saveAuthCode(encrypted)
        return ApiManager.userApi.logIn(null, encrypted, null)
    }

    /**
     * Joins the two values as "account:password" and RSA-encrypts that text with the embedded
     * public key through RSAUtil.
     */
    fun encryptCredentials(account: String, password: String): String {
        val input = "$account:$password"
        val publicKey = RSAUtil.loadPublicKey(
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCr6uxto9ld75P2oiV/DD51yr080zz7JMY4W+s2GE6gKtGOxwdFju+s4HNRQKPCh70Vt7tkovNIVt0/3Zyl9r7fgGDJGbssur1xJB1Xi/9zNY0mk5StBloaZbNbW+7ZbQh9AE1lY8LsqWqvn7PLZKMTWXFc0nDoCU9IERZDM9cizQIDAQAB"
        )
        return RSAUtil.encrypt(publicKey, input)
    }

    fun fetchAccountInfo(): Single<AccountInfo> {
        // The call and doOnSuccess both run on the io scheduler, which keeps the database writes
        // off the main thread. doOnSuccess comes after the retry and resume transformers, so it
        // sees what they emit.
        val flowable = ApiManager.userApi.accountInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .compose(createGlobalRetryHandler())
            .compose(createResumeTransformer())
            .doOnSuccess {
                // Store the fetched user, replacing any previous one
                val userEntity = buildUserEntity(it)
                // sinaUid goes to preferences and, if a token is cached, onto that token, so later
                // loads and headers carry it.
                SpUtils.putSpValue("channel_access_token", "uid", it.sinaUid)
                getCachedToken()?.uid = it.sinaUid

                try {

                    // Delete and insert share one transaction. endTransaction in finally commits
                    // only if setTransactionSuccessful was reached, so a failed insert rolls back
                    // and the old user is kept.
                    VDiskDb.INSTANCE.beginTransaction()
                    val userDao = VDiskDb.INSTANCE.userDao
                    userDao.deleteUser()
                    userDao.insertUser(userEntity)
                    VDiskDb.INSTANCE.setTransactionSuccessful()


                } finally {
                    VDiskDb.INSTANCE.endTransaction()

                }

                // Runs only after the transaction has ended.
                AccountManager.resetCachedAccount()
            }
        return flowable
    }

    /**
     * Flattens AccountInfo into User. The last MemberStatus flag is true if either isWeiboMember
     * or isMailVip is. A null quota or consumed value becomes "0", which SettingsMenu.formatQuota
     * later parses as a number.
     */
    private fun buildUserEntity(mUser: AccountInfo): User {
        val memberStatus = MemberStatus(
            mUser.memberStatusAll.isVdiskMemberExpired,
            mUser.memberStatusAll.isVdiskMemberInRenewalPeriod,
            mUser.memberStatusAll.isVdiskMember,
            mUser.memberStatusAll.isWeiboMember || mUser.memberStatusAll.isMailVip

        )
        val user = User(
            null,
            mUser.gender,
            mUser.userName,
            mUser.verified,
            mUser.profileImageUrl,
            mUser.quotaInfo.consumed ?: "0",
            mUser.quotaInfo.quota ?: "0",
            mUser.uid,
            mUser.avatarLarge,
            mUser.memberEndTime,
            mUser.sinaUid,
            mUser.screenName,
            mUser.memberStartTime,
            mUser.memberStatus,
            mUser.memberUnion,
            mUser.location,
            memberStatus,
            mUser.accountLevel.typeDescribe,
            mUser.accountLevel.level
        )
        return user
    }

    /**
     * Reads the stored User through the DAO stream; fetchAccountInfo and logout are the writers of
     * that table here.
     */
    fun queryUserEntity(): Flowable<User> {
        return VDiskDb.INSTANCE.userDao.observeUser()
    }

    /**
     * Clears the token first, then the account cache, then the User row, and logs the delete
     * result.
     */
    fun logout() {
        clearToken()
        AccountManager.clearAccountCache()
        Log.e("result", VDiskDb.INSTANCE.userDao.deleteUser().toString())
    }

    // 注销账号
    fun requestShutdownAccount(): Single<ShutdownAccountPojo> {
        return ApiManager.userApi.cancelAccount()
    }

    /**
     * Rewrites all five keys that loadToken reads back, and makes this token the memory copy that
     * getAccessToken returns first.
     */
    fun saveToken(accessToken: AccessToken) {
        cachedToken = accessToken
        SpUtils.putSpValue("channel_access_token", "accessToken", accessToken.accessToken)
        SpUtils.putSpValue("channel_access_token", "refreshToken", accessToken.refreshToken)
        SpUtils.putSpValue("channel_access_token", "expiresIn", accessToken.expiresIn)
        SpUtils.putSpValue("channel_access_token", "uid", accessToken.uid)
        SpUtils.putSpValue("channel_access_token", "key_type", accessToken.type)
    }

    fun clearToken() {
        cachedToken = null
        // key_type is set to -1 rather than removed, so loadToken takes its else branch and
        // returns null.
        SpUtils.putSpValue("channel_access_token", "key_type", -1)
        SpUtils.removeSpValue("channel_access_token", "accessToken")
        SpUtils.removeSpValue("channel_access_token", "refreshToken")
        SpUtils.removeSpValue("channel_access_token", "expiresIn")
        SpUtils.removeSpValue("channel_access_token", "uid")
    }

    fun fetchWeiboInfo(accessToken: String): Single<WbPojo> {
        return ApiManager.userApi.refreshToken(accessToken)
    }
    /**
     * userId defaults to null and is passed through as given.
     */
    fun fetchShareUser(userId: String?=null): Single<ShareUserPojo> {
        return ApiManager.userApi.getUserInfo(userId)
    }
}
