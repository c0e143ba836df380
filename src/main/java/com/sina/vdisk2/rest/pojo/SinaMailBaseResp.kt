/*
 * Holds a response whose JSON key "r" gives the status code and "d" the payload of type T; code 0
 * means success.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName
import com.sina.vdisk2.error.ApiJsonException

data class SinaMailBaseResp<T : Any?>(
    @SerializedName(SERIALIZED_NAME_CODE) var code: Int,
    @SerializedName(SERIALIZED_NAME_DATA) var data: T?
) {

    /**
     * Throws ApiJsonException when the payload is absent.
     */
    fun assertNotNullData(): T {
        return data ?: throw ApiJsonException()
    }

    fun isSuccess() = code == RESULT_OK

    override fun toString(): String {
        // A null payload prints as type String, for example "SLResp(code=0, data:String=null)".
        return "SLResp(code=$code, data:${(data ?: "null").javaClass.simpleName}=$data)"
    }

    companion object {
        const val SERIALIZED_NAME_CODE = "r"
        const val SERIALIZED_NAME_DATA = "d"

        const val RESULT_OK = 0
    }
}
