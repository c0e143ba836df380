/*
 * Describes a user in share responses, with each JSON key mapped to a property. Every parameter
 * has a default, so Kotlin gives the class a no-arg constructor and keys absent from the JSON keep
 * these defaults; an explicit JSON null still yields null.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

data class ShareUserPojo(
    @SerializedName("count_public") var countPublic: Int = 0,
    @SerializedName("screen_name") val screenName: String? = "",
    @SerializedName("id") val id: Long = 0,
    @SerializedName("following") var following: Boolean = false,
    @SerializedName("follow_me") val followMe: Boolean = false,
    @SerializedName("gender") val gender: String? = "",
    @SerializedName("city") val profileUrl: String? = "",
    @SerializedName("user_name") val userName: String? = "",
    @SerializedName("description") val description: String? = "",
    @SerializedName("created_at") val createdAt: String? = "",
    @SerializedName("count_follow") val countFollow: String? = "",
    @SerializedName("sina_uid") val sinaUid: String? = "",
    @SerializedName("member_status") val memberStatus: String? = "",
    @SerializedName("avatar_large") val avatarLarge: String? = ""
)
