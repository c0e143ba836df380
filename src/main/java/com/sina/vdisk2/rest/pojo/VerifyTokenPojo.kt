/*
 * Gson model for a token response: tokens, expiry, uid and email, with empty or zero defaults.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

data class VerifyTokenPojo(
    @SerializedName("access_token") val accessToken: String?= "",
    @SerializedName("expires_in") val expiresIn: Long = 0,
    @SerializedName("refresh_token") val refreshToken: String?= "",
    @SerializedName("uid") val uid: String?= "",
    @SerializedName("email") val email: String?= ""
)
