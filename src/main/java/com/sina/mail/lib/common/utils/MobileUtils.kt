package com.sina.mail.lib.common.utils

import ui.statusbar.RomUtil

object MobileUtils {

    @JvmStatic
    fun isMiui(): Boolean = RomUtil.isMIUIRom()
}
