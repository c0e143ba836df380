/*
 * Describes one file or directory entry that Gson maps from JSON, with each property bound to the
 * snake_case key named in its annotation. A directory's entries arrive under contents and become
 * children, each another FileMetaPojo, so a listing can nest to any depth.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

/**
 * Only path is declared non-nullable, and every other field may be absent. Because this is a data
 * class, equality and copy cover all fields, children included.
 */
data class FileMetaPojo(
    @SerializedName("path") public var path: String, @SerializedName("size") public var size: String?,
    @SerializedName("bytes") public var bytes: Long?, @SerializedName("icon") public var icon: String?,
    @SerializedName("is_dir") public var isDir: Boolean?, @SerializedName("is_deleted") public var isDeleted: Boolean?,
    @SerializedName("modified") public var modified: String?, @SerializedName("rev") public var rev: String?,
    @SerializedName("revision") public var revision: String?, @SerializedName("root") public var root: String?,
    @SerializedName("thumb_exists") public var isThumbExists: Boolean?, @SerializedName("share_status") public var shareStatus: String?,
    @SerializedName("share_copy_ref") public var shareCopyRef: String?, @SerializedName("sharefriend") public var shareFriend: String?,
    @SerializedName("linkcommon") public var linkCommon: String?, @SerializedName("access_code") public var accessCode: String?,
    @SerializedName("mime_type") public var mimeType: String?, @SerializedName("md5") public var md5: String?,
    @SerializedName("sha1") public var sha1: String?, @SerializedName("hash") public var hash: String?,
    @SerializedName("contents") public var children: MutableList<FileMetaPojo>?) {
}
