/*
 * Holds a request string, an integer error code and error text parsed from JSON.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

data class DataF(
    @SerializedName("request")
    val request: String? = "",
    @SerializedName("error_code")
    val errorCode: Int = 0,
    @SerializedName("error")
    val error: String? = ""
)
