package com.sina.mail.lib.common.utils

object StrUtils {

    @JvmStatic
    fun isNotEmpty(str: CharSequence?): Boolean = !str.isNullOrEmpty()
}
