/*
 * Chooses a StatusBarStyler on the first apply call, caches it and forwards every call to it.
 * Below O nothing is applied, and P and above always get Api28StatusBarStyler. Only O-level
 * devices go through the ROM checks, where the first match wins.
 */
package ui.statusbar

import android.os.Build
import android.view.Window

object StatusBarStylerHolder {

    private var strategy: StatusBarStyler? = null

    fun apply(window: Window) {
        initStrategy()
        strategy!!.apply(window)
    }

    private fun initStrategy() {
        if (strategy != null) return
        strategy = when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O -> NoOpStatusBarStyler()
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Api28StatusBarStyler()

            RomUtil.isOnePlusRom() -> ExtraFlagsStatusBarStyler()

            RomUtil.isHuaweiRom() -> HwFlagsStatusBarStyler()


            RomUtil.isOPORom() -> TranslucentStatusBarStyler()
            RomUtil.isMeizuRom() -> MeizuStatusBarStyler()
            RomUtil.isMIUIRom() -> SystemUiFlagStatusBarStyler()
            RomUtil.isVivoRom() -> VivoStatusBarStyler()

            else -> NoOpStatusBarStyler()
        }
    }
}
