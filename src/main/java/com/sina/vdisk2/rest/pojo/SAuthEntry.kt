/*
 * Gson model of an access token, its expires_in value and uid; var properties stay mutable after
 * parsing.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

data class SAuthEntry(
        @SerializedName(value = "expires_in")
        var expires_in: Long = 0L,

        @SerializedName(value = "access_token")
        var access_token: String? = null,

        @SerializedName(value = "uid")
        var uid:String? = null)
