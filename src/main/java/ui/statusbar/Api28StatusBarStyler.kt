package ui.statusbar

import android.os.Build
import android.view.Window
import android.view.WindowManager
import androidx.annotation.RequiresApi

/**
 * From API 28 the platform lets the window lay out into the display cutout.
 */
class Api28StatusBarStyler : StatusBarStyler {
    @RequiresApi(Build.VERSION_CODES.P)
    override fun apply(window: Window) {
        val params = window.attributes
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        window.attributes = params
    }
}
