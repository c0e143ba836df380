/*
 * Carries a JSON record of integer ids and text fields, which Gson maps by the keys given in
 * @SerializedName.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

/**
 * Missing integer keys read as 0 and missing strings as empty.
 */
data class Data(
    @SerializedName("dm_id")
    val dmId: Int = 0,
    @SerializedName("sender_screen_name")
    val senderScreenName: String? = "",
    @SerializedName("sto_path")
    val stoPath: String? = "",
    @SerializedName("appkey")
    val appkey: Int = 0,
    @SerializedName("text")
    val text: String? = "",
    @SerializedName("ua")
    val ua: String? = "",
    @SerializedName("sender_id")
    val senderId: Int = 0,
    @SerializedName("content")
    val content: String? = ""
)
