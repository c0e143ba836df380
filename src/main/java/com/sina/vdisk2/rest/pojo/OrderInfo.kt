/*
 * Gson model of a payment order, one JSON key per property.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

/**
 * The key package is a Kotlin keyword, so its property is named packages; absent keys keep
 * empty-string defaults.
 */
data class OrderInfo(
        @SerializedName("package")
        val packages: String?="",
        @SerializedName("appid")
        val appid: String?="",
        @SerializedName("sign")
        val sign: String?="",
        @SerializedName("partnerid")
        val partnerid: String?="",
        @SerializedName("prepayid")
        val prepayid: String?="",
        @SerializedName("noncestr")
        val noncestr: String?="",
        @SerializedName("timestamp")
        val timestamp: String?=""
)
