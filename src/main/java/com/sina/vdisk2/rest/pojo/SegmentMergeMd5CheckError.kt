/*
 * ApiError subtype that binds error and error_detail_code, plus a data list of SegmentMd5Mismatch
 * entries.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

data class SegmentMergeMd5CheckError(
        @SerializedName(value = "error_detail_code")
        override val errorDetailCode: String?,

        @SerializedName(value = "error")
        override val error: String?,

        @SerializedName("data")
        val md5MismatchArray: List<SegmentMd5Mismatch>?
): ApiError()
