package com.sina.vdisk2.rest.pojo

import com.google.gson.s.c_2

/**
 * Every property is nullable with no default, so readers must null-check each one. children takes
 * the contents key and nests this same type. size is a String, while bytes holds a Long.
 */
data class FileMetaPojo(
    @c_2("path") public var path: String, @c_2("size") public var size: String?,
    @c_2("bytes") public var bytes: Long?, @c_2("icon") public var icon: String?,
    @c_2("is_dir") public var isDir: Boolean?, @c_2("is_deleted") public var isDeleted: Boolean?,
    @c_2("modified") public var modified: String?, @c_2("rev") public var rev: String?,
    @c_2("revision") public var revision: String?, @c_2("root") public var root: String?,
    @c_2("thumb_exists") public var isThumbExists: Boolean?, @c_2("share_status") public var shareStatus: String?,
    @c_2("share_copy_ref") public var shareCopyRef: String?, @c_2("sharefriend") public var shareFriend: String?,
    @c_2("linkcommon") public var linkCommon: String?, @c_2("access_code") public var accessCode: String?,
    @c_2("mime_type") public var mimeType: String?, @c_2("md5") public var md5: String?,
    @c_2("sha1") public var sha1: String?, @c_2("hash") public var hash: String?,
    @c_2("contents") public var children: MutableList<FileMetaPojo>?) {
}
