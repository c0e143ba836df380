/*
 * Describes one file or folder entry that Gson reads from JSON, with each property tied to its
 * snake_case key.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so absent keys stay false or empty; size and bytes arrive as text.
 */
data class CopyFilePojo(
    @SerializedName("thumb_exists")
    val thumbExists: Boolean = false,
    @SerializedName("path")
    val path: String? = "",
    @SerializedName("rev")
    val rev: String? = "",
    @SerializedName("is_deleted")
    val isDeleted: Boolean = false,
    @SerializedName("size")
    val size: String? = "",
    @SerializedName("bytes")
    val bytes: String? = "",
    @SerializedName("is_dir")
    val isDir: Boolean = false,
    @SerializedName("root")
    val root: String? = "",
    @SerializedName("icon")
    val icon: String? = "",
    @SerializedName("modified")
    val modified: String? = "",
    @SerializedName("revision")
    val revision: String? = ""
)
