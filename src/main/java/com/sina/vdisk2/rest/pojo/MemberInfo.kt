/*
 * Holds six separate membership flags that Gson reads from JSON keys named exactly like the
 * properties. Each flag defaults to false when the object is built directly in Kotlin.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

data class MemberInfo(
        @SerializedName("isVdiskMemberExpired") val isVdiskMemberExpired: Boolean = false,
        @SerializedName("isVdiskMemberInRenewalPeriod") val isVdiskMemberInRenewalPeriod: Boolean = false,
        @SerializedName("isVdiskMember") val isVdiskMember: Boolean = false,
        @SerializedName("isUnionMember") val isUnionMember: Boolean = false,
        @SerializedName("isWeiboMember") val isWeiboMember: Boolean = false,
        @SerializedName("isMailVip") val isMailVip: Boolean = false)
