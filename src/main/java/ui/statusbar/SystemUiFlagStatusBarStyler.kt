/*
 * Sets a fixed bit in the decor view's system UI visibility and keeps every flag already set.
 */
package ui.statusbar

import android.os.Build
import android.view.Window
import androidx.annotation.RequiresApi

class SystemUiFlagStatusBarStyler : StatusBarStyler {
    @RequiresApi(Build.VERSION_CODES.O)
    override fun apply(window: Window) {
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or 0x80
    }
}
