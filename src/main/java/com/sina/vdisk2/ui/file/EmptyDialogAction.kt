/*
 * A dialog button action that does nothing, for clicks that need no follow-up.
 */
package com.sina.vdisk2.ui.file

import com.afollestad.materialdialogs.MaterialDialog

object EmptyDialogAction : (MaterialDialog) -> Unit {

    override fun invoke(p1: MaterialDialog) {

    }
}
