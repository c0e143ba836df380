/*
 * Holds one check-in record that Gson maps from snake_case JSON keys; every property has a
 * default, so Kotlin also generates a no-argument constructor.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

data class CheckInData(
        @SerializedName("date") val date: String = "",
        @SerializedName("sina_uid") val sinaUid: String ="",
        @SerializedName("size") val size: String ="",
        @SerializedName("star") val star: String ="",
        @SerializedName("quota") val quota: String ="",
        @SerializedName("sent_weibo_size") val sentWeiboSize: Int =0,
        @SerializedName("time") val time: String = "",
        @SerializedName("sent_weibo") val sentWeibo: String = ""
)
