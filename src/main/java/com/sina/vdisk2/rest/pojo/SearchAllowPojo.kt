/*
 * Gson model of permission flags plus describing strings, mapped from the keys in each annotation.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

/**
 * Snake-case keys become camelCase properties; missing flags default to false and strings to
 * empty.
 */
data class SearchAllowPojo(
    @SerializedName("allowFriendsSharing")
    val allowFriendsSharing: Boolean = false,
    @SerializedName("allowSubscribe")
    val allowSubscribe: Boolean = false,
    @SerializedName("type_describe")
    val typeDescribe: String? = "",
    @SerializedName("allowSearch")
    val allowSearch: Boolean = false,
    @SerializedName("search_interface")
    val searchInterface: String? = "",
    @SerializedName("allowShare")
    val allowShare: Boolean = false)
