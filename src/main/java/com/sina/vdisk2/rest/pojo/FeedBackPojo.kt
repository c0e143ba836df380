/*
 * Maps err_msg and err_code from JSON; absent keys default to empty and 0.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

data class FeedBackPojo(
    @SerializedName("err_msg")
    val errMsg: String? = "",
    @SerializedName("err_code")
    val errCode: Int = 0
)
