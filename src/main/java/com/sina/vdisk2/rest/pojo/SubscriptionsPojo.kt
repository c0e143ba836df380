/*
 * Holds one subscription entry read from JSON by Gson, with each property bound to its JSON key
 * through @SerializedName.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

/**
 * Only shareInfo, read from share_info_new, lacks a default, so Kotlin callers must pass it; the
 * rest default to empty, zero or false.
 */
data class SubscriptionsPojo(
    @SerializedName("count_public")val countPublic: String? = "",
    @SerializedName("screen_name")val screenName: String? = "",
    @SerializedName("id")val id: Long = 0L,
    @SerializedName("like")val like: Boolean = false,
    @SerializedName("following")val following: Boolean = false,
    @SerializedName("follow_me")val followMe: Boolean = false,
    @SerializedName("share_time")val shareTime: String? = "",
    @SerializedName("sina_uid")val sinaUid: String? = "",
    @SerializedName("member_status")val memberStatus: String? = "",
    @SerializedName("share_info_new")val shareInfo: ShareInfo?,
    @SerializedName("avatar_large")val avatarLarge: String? = ""
)
