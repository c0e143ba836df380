/*
 * Gson-mapped JSON pairing totalnum with a nullable data list of ShareFilePojo.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

data class ShareFileCount(@SerializedName("totalnum") val totalNum: Int,
                          @SerializedName("data") val data: ArrayList<ShareFilePojo>?)
