/*
 * One part_number with two MD5 strings, md5 and s3_md5, as Gson reads them.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

data class SegmentMd5Mismatch(
        @SerializedName("part_number")
        val segmentNum:String?,
        @SerializedName("md5")
        val md5 :String?,
        @SerializedName("s3_md5")
        val s3Md5 :String?)
