/*
 * Carries the access and refresh tokens and user id from a token response.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

/**
 * Only expiresIn is numeric, defaulting to 0, while remindIn stays a string.
 */
data class WbPojo(
    @SerializedName("access_token")val accessToken: String? = "",
    @SerializedName("refresh_token")val refreshToken: String? = "",
    @SerializedName("uid")val uid: String? = "",
    @SerializedName("expires_in")val expiresIn: Int = 0,
    @SerializedName("remind_in")val remindIn: String? = ""
)
