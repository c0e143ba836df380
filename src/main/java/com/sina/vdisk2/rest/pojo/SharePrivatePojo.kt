/*
 * Holds the path, copy reference, access code and URL parsed from a private share response.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

data class SharePrivatePojo(
        @SerializedName("path") val path: String? = "",
        @SerializedName("copy_ref") val copyRef: String? = "",
        @SerializedName("access_code") val accessCode: String? = "",
        @SerializedName("url") val url: String? = ""
)
