/*
 * Sets bit 16 of the layout params' hwFlags field through reflection and keeps its other bits. The
 * Field is cached in the companion after a successful lookup, and any failure is swallowed.
 */
package ui.statusbar

import android.os.Build
import android.view.Window
import androidx.annotation.RequiresApi
import java.lang.reflect.Field

/**
 * Status bar style for windows whose layout params carry a hidden `hwFlags` field.
 */
class HwFlagsStatusBarStyler : StatusBarStyler {
    @RequiresApi(Build.VERSION_CODES.O)
    override fun apply(window: Window) {
        val params = window.attributes
        try {
            if (hwFlagsField == null) {
                hwFlagsField = params.javaClass.getDeclaredField("hwFlags")
                hwFlagsField!!.isAccessible = true
            }
            val oldHwFlags = hwFlagsField!![params] as Int
            // For example, 0x1 becomes 0x10001.
            hwFlagsField!![params] = oldHwFlags or (1 shl 16)
        } catch (ignore: Exception) {
        }
    }

    companion object {
        private var hwFlagsField: Field? = null
    }
}
