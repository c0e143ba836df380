/*
 * Takes the text typed in the rename dialog and emits it, paired with its model, as the Maybe's
 * value. Nothing is emitted if the emitter is already disposed.
 */
package com.sina.vdisk2.ui.file

import com.afollestad.materialdialogs.MaterialDialog
import io.reactivex.MaybeEmitter
import kotlin.Pair
import kotlin.Unit

class RenameConfirmAction(private val model: FileModel,
                          private val emitter: MaybeEmitter<Pair<FileModel, String>>)
    : (MaterialDialog, CharSequence) -> Unit {

    override fun invoke(p1: MaterialDialog, p2: CharSequence) {
        if (!emitter.isDisposed) {
            emitter.onSuccess(Pair(model, p2.toString()))
        }
        if (!emitter.isDisposed) {
            emitter.onComplete()
        }
    }
}
