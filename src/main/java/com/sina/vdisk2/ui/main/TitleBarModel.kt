/*
 * Holds the title bar's texts, icon, visibility flags and click handlers; both sides start hidden,
 * rightIconRes defaults to -1, and only the right text, its handler and the right visibility flags
 * can change after construction.
 */
package com.sina.vdisk2.ui.main

import com.sina.mail.lib.common.binding.OnViewClickListener

data class TitleBarModel(
    val titleText: String? = "",
    val leftText: String? = "",
    var rightText: String? = "",
    val rightIconRes: Int = -1,
    val isLeftVisible: Boolean = false,
    var isRightIconVisible: Boolean = false,
    val isRightBadgeVisible: Boolean = false,
    var isRightTextVisible: Boolean = false,
    val leftClickConsumer: OnViewClickListener? = null,
    var rightTextClickConsumer: OnViewClickListener? = null,
    val rightIconClickConsumer: OnViewClickListener? = null
)
