package com.sina.vdisk2.ui.auth

import androidx.annotation.StringRes

/**
 * Rows with type 0 are section titles. Type 1 and 2 rows carry an icon in resId.
 */
data class MoreItemData(
    val id: Int,// 0, 4, 6 - titles; 1 - backup address, 2 - mobile data, 3 - clear cache, 5 - download path, 7 - feedback, 8 - customer service, 9 - version, 10 - ad
    @StringRes val nameId: Int,
    val type: Int,// 0 - title
    val resId: Int,
    var status: Int = -1,
    val underLine: Boolean = false,
    val desc: String? = ""
) {

    companion object MoreItemDataFactory
}
