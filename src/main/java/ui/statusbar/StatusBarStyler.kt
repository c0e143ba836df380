/*
 * Strategy that adjusts a window's status bar style in place.
 */
package ui.statusbar

import android.view.Window

interface StatusBarStyler {
    fun apply(window: Window)
}
