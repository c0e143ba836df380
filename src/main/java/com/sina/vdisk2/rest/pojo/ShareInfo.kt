/*
 * Gson-mapped JSON pair of nullable name and share_time, both defaulting to empty.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

data class ShareInfo(@SerializedName("name") val name: String? = "",
                     @SerializedName("share_time") val shareTime: String? = "")
