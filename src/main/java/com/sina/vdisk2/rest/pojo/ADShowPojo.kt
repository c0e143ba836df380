/*
 * Maps an ad entry's name, show flag and advert id from their JSON keys, and keeps the empty or
 * false defaults for values not supplied.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

data class ADShowPojo(
        @field:SerializedName("name") val name: String = "",
        @field:SerializedName("is_show") val isShow: Boolean = false,
        @field:SerializedName("advert_id") val advertId: String = ""
)
