/*
 * Gson model holding an access id and verify URL.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

data class VerifyPojo(
    @SerializedName("access_id") val accessId: String? = "",
    @SerializedName("verify_url") val verifyUrl: String? = ""
)
