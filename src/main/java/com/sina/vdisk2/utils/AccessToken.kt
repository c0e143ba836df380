package com.sina.vdisk2.utils

/**
 * The signed-in session: type 0 is a Weibo token (with a refresh token), type 1 a mail token
 * (uid only). AuthManager stores and restores it field by field.
 */
class AccessToken private constructor(
    val accessToken: String,
    val expiresIn: Long,
    val refreshToken: String,
    var uid: String,
    val type: Int
) {
    companion object {
        @JvmStatic
        fun createWithRefresh(accessToken: String?, expiresIn: Long, refreshToken: String?, uid: String?) =
            AccessToken(accessToken ?: "", expiresIn, refreshToken ?: "", uid ?: "", 0)

        @JvmStatic
        fun createWithUid(accessToken: String, expiresIn: Long, uid: String) =
            AccessToken(accessToken, expiresIn, "", uid, 1)
    }
}
