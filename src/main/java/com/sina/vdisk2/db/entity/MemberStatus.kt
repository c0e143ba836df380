/*
 * Holds four membership flags that Room stores as columns, each defaulting to false.
 */
package com.sina.vdisk2.db.entity

import androidx.room.ColumnInfo

data class MemberStatus(
    @ColumnInfo(name = "is_vdisk_member_expired")
    var isVdiskMemberExpired: Boolean = false,
    @ColumnInfo(name = "is_vdisk_member_in_renewal_period")
    var isVdiskMemberInRenewalPeriod: Boolean = false,
    @ColumnInfo(name = "is_vdisk_member")
    var isVdiskMember: Boolean = false,
    @ColumnInfo(name = "is_union_member")
    var isUnionMember: Boolean = false
)
