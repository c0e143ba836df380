/*
 * Applies a status bar style by calling the window's addExtraFlags(int) through reflection with a
 * fixed value; any failure is swallowed and leaves the window unchanged.
 */
package ui.statusbar

import android.os.Build
import android.view.Window
import androidx.annotation.RequiresApi

/**
 * Status bar style applied through the hidden `Window.addExtraFlags` method.
 */
class ExtraFlagsStatusBarStyler : StatusBarStyler {
    @RequiresApi(Build.VERSION_CODES.O)
    override fun apply(window: Window) {
        try {
            val method = Window::class.java.getMethod(
                "addExtraFlags", Int::class.javaPrimitiveType
            )
            method.invoke(window, 1792)
        } catch (ignore: Exception) {
        }
    }

    companion object {
    }
}
