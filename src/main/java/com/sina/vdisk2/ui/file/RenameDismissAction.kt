/*
 * Completes the rename Maybe with no value when the dialog's negative button is clicked, so the
 * rename chain ends without renaming.
 */
package com.sina.vdisk2.ui.file

import com.afollestad.materialdialogs.MaterialDialog
import io.reactivex.MaybeEmitter
import kotlin.Unit

class RenameDismissAction(private val emitter: MaybeEmitter<*>) :
        (MaterialDialog) -> Unit {

    override fun invoke(p1: MaterialDialog) {
        if (!emitter.isDisposed) {
            emitter.onComplete()
        }
    }
}
