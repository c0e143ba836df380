/*
 * Gson model of consumed and quota values, both kept as nullable strings.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

data class QuotaInfo(
        @SerializedName("consumed")
    val consumed: String?="",
        @SerializedName("quota")
    val quota: String?=""
)
