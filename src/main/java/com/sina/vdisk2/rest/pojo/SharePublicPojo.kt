/*
 * Holds a public share's URL and the storage space it added.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

data class SharePublicPojo(
    @SerializedName("url") var url: String?,
    @SerializedName("added_space") var addedSpace: Long = 0
)
