package com.sina.vdisk2.rest.pojo

import com.google.gson.s.c_2

/**
 * If omitted when constructing, errMsg defaults to empty and errCode to 0; data has no default.
 */
data class FriendshipPojo(@c_2("data") val data: DataF?, @c_2("err_msg") val errMsg: String? = "",
                      @c_2("err_code") val errCode: Int = 0) {
}
