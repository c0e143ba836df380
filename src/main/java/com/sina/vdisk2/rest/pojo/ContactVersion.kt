/*
 * Holds the metadata of one stored entry as Gson maps it from snake_case JSON keys; every property
 * defaults to false or an empty string, so Kotlin also generates a no-argument constructor.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

data class ContactVersion(
    @SerializedName("thumb_exists") val thumbExists: Boolean = false,
    @SerializedName("rev") val rev: String="",
    @SerializedName("icon") val icon: String = "",
    @SerializedName("ext_info") val extInfo: String = "",
    @SerializedName("revision") val revision: String = "",
    @SerializedName("sha1") val sha: String = "",
    @SerializedName("path") val path: String ="",
    @SerializedName("is_deleted") val isDeleted: Boolean = false,
    @SerializedName("size") val size: String = "",
    @SerializedName("mime_type") val mimeType: String ="",
    @SerializedName("bytes") val bytes: String = "",
    @SerializedName("is_dir") val isDir: Boolean =false,
    @SerializedName("root") val root: String = "",
    @SerializedName("modified") val modified: String = "",
    @SerializedName("md5") val md: String = ""
)
