/*
 * Holds an account's numeric level and its text description, together with the user id.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

data class AccountLevel(

        @SerializedName("uid") val uid: Int = 0,
        @SerializedName("type_describe") val typeDescribe: String = "",
        @SerializedName("level") val level: Int = 0
)
