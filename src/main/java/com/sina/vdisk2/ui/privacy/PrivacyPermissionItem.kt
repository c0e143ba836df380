package com.sina.vdisk2.ui.privacy

import androidx.annotation.DrawableRes

/**
 * A permission row of the privacy protocol screen; a row starts checked and only checked rows
 * are requested.
 */
class PrivacyPermissionItem(
        val title: String,
        val des: String,
        @DrawableRes val icon: Int,
        @DrawableRes val unCheckIcon: Int,
        val permission: String
) {
    var isChecked: Boolean = true
}
