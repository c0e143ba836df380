/*
 * Defines the Room table holding a user's profile, storage figures and membership details, with
 * MemberStatus flattened into the same row.
 */
package com.sina.vdisk2.db.entity

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "user", indices = [Index(value = ["uid"], unique = true)])
data class User(
    @PrimaryKey(autoGenerate = true) var pkey: Long?,
    var gender: String?,
    @ColumnInfo(name = "user_name") var userName: String?,
    var verified: String?,
    @ColumnInfo(name = "profile_image_url") var profileImageUrl: String?,
    var consumed: String,
    var quota: String,
    var uid: String,
    @ColumnInfo(name = "avatar_large") var avatarLarge: String?,
    @ColumnInfo(name = "member_end_time") var memberEndTime: String?,
    @ColumnInfo(name = "sina_uid") var sinaUid: String,
    @ColumnInfo(name = "screen_name") var screenName: String?,
    @ColumnInfo(name = "member_start_time") var memberStartTime: String?,
    @ColumnInfo(name = "member_status") var memberStatus: String,
    @ColumnInfo(name = "member_union") var memberUnion: Boolean,
    var location: String?,
    @Embedded var allMemberStatus: MemberStatus,
    @ColumnInfo(name = "type_describe") var typeDescribe: String?,
    var level: Int?
)
