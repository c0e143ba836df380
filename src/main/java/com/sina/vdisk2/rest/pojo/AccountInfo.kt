/*
 * Holds the account profile from a JSON response: user identity, membership period and status,
 * storage quota and level, each bound to its snake_case key.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

/**
 * Membership times and statuses are kept as strings and memberUnion is a boolean, while quotaInfo,
 * memberStatusAll and accountLevel are nested objects read by their own classes.
 */
data class AccountInfo(
        @SerializedName("gender") val gender: String = "",
        @SerializedName("user_name") val userName: String = "",
        @SerializedName("verified") val verified: String = "",
        @SerializedName("profile_image_url") val profileImageUrl: String = "",
        @SerializedName("quota_info") val quotaInfo: QuotaInfo,
        @SerializedName("uid") val uid: String = "",
        @SerializedName("avatar_large") val avatarLarge: String = "",
        @SerializedName("member_end_time") val memberEndTime: String = "",
        @SerializedName("sina_uid") val sinaUid: String = "",
        @SerializedName("screen_name") val screenName: String = "",
        @SerializedName("member_start_time") val memberStartTime: String = "",
        @SerializedName("member_status") val memberStatus: String = "",
        @SerializedName("member_union") val memberUnion: Boolean = false,
        @SerializedName("location") val location: String = "",
        @SerializedName("member_status_all") val memberStatusAll: MemberInfo,
        @SerializedName("account_level") val accountLevel: AccountLevel
)
