/*
 * Describes one downloadable app version as read from JSON by Gson.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

/**
 * Size and verCode stay strings rather than numbers, and md holds the md5 key.
 */
data class Version(
    @SerializedName("date")val date: String? = "",
    @SerializedName("readable_size")val readableSize: String? = "",
    @SerializedName("size")val size: String? = "",
    @SerializedName("downloadURL")val downloadURL: String? = "",
    @SerializedName("verName")val verName: String? = "",
    @SerializedName("verCode")val verCode: String? = "",
    @SerializedName("md5")val md: String? = "",
    @SerializedName("addition")val addition: String? = ""
)
