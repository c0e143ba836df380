/*
 * Holds an API error that Gson fills from the JSON keys error_detail_code and error, as a concrete
 * ApiError.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

data class BaseApiError(
        @SerializedName("error_detail_code") override val errorDetailCode: String,
        @SerializedName("error") override val error: String
) : ApiError() {
    override fun toString(): String {
        return "BaseApiError(errorDetailCode=$errorDetailCode, error=$error)"
    }
}
