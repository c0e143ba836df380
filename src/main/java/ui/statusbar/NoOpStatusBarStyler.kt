/*
 * Styler that leaves the window unchanged, chosen when no other applies.
 */
package ui.statusbar

import android.view.Window

class NoOpStatusBarStyler : StatusBarStyler {
    override fun apply(window: Window) = Unit
}
