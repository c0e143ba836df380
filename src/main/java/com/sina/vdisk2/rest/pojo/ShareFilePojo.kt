/*
 * Gson-mapped JSON record for a shared file or directory, with one property for each snake_case
 * key named by SerializedName. It nests itself through contents, so an entry can hold child
 * entries of the same shape.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

/**
 * Every parameter except contents has a default, so Kotlin callers may leave them out; contents
 * must always be passed, possibly as null. Most strings default to empty, path defaults to null
 * and countDownload to "0". size is a nullable String while bytes is a Long defaulting to 0.
 * contentsTotal is the only var, so it alone can be reassigned after construction.
 */
data class ShareFilePojo(@SerializedName("thumb_exists") val thumbExists: Boolean = false,
                         @SerializedName("type") val type: String? = "",
                         @SerializedName("path") val path: String? = null,
                         @SerializedName("copy_ref") val copyRef: String? = "",
                         @SerializedName("modified") val modified: String? = "",
                         @SerializedName("thumbnail") val thumbnail: String? = "",
                         @SerializedName("sha1") val sha1: String? = "",
                         @SerializedName("size") val size: String? = "",
                         @SerializedName("mime_type") val mimeType: String? = "",
                         @SerializedName("name") val name: String? = "",
                         @SerializedName("share_time") val shareTime: String? = "",
                         @SerializedName("share_status") val shareStatus: String? = "",
                         @SerializedName("icon") val icon: String? = "",
                         @SerializedName("link") val link: String? = "",
                         @SerializedName("sina_uid") val sinaUid: String? = "",
                         @SerializedName("is_dir") val isDir: Boolean = false,
                         @SerializedName("root") val root: String? = "",
                         @SerializedName("count_copy") val countCopy: String? = "",
                         @SerializedName("count_download") val countDownload: String? = "0",
                         @SerializedName("url") val url: String? = "",
                         @SerializedName("bytes") val bytes: Long = 0,
                         @SerializedName("md5") val md5: String? = "",
                         @SerializedName("contents_total") var contentsTotal: String? = "",
                         @SerializedName("contents") val contents: ArrayList<ShareFilePojo>?)
