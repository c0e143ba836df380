/*
 * Gson-mapped response envelope holding a nullable data payload, an error message and a numeric
 * error code.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

data class FriendshipPojo(@SerializedName("data") val data: DataF?, @SerializedName("err_msg") val errMsg: String? = "",
                      @SerializedName("err_code") val errCode: Int = 0) {
}
