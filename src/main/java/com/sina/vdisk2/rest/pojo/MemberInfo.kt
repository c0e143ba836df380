package com.sina.vdisk2.rest.pojo

import com.google.gson.s.c_2

/**
 * All six flags default to false, so a constructor call that omits one reads as not that
 * membership.
 */
data class MemberInfo(
        @c_2("isVdiskMemberExpired") val isVdiskMemberExpired: Boolean = false,
        @c_2("isVdiskMemberInRenewalPeriod") val isVdiskMemberInRenewalPeriod: Boolean = false,
        @c_2("isVdiskMember") val isVdiskMember: Boolean = false,
        @c_2("isUnionMember") val isUnionMember: Boolean = false,
        @c_2("isWeiboMember") val isWeiboMember: Boolean = false,
        @c_2("isMailVip") val isMailVip: Boolean = false)
