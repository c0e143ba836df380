/*
 * Makes the window fullscreen with a translucent status bar and lets content lay out behind it
 * with stable insets. It ORs into the existing system UI visibility flags.
 */
package ui.statusbar

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.RequiresApi

class TranslucentStatusBarStyler : StatusBarStyler {
    @RequiresApi(Build.VERSION_CODES.O)
    override fun apply(window: Window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
