/*
 * A dialog action that completes the rename Maybe without a value, unless the emitter is already
 * disposed.
 */
package com.sina.vdisk2.ui.file

import com.afollestad.materialdialogs.MaterialDialog
import io.reactivex.MaybeEmitter
import kotlin.Unit

class RenameCancelAction(private val emitter: MaybeEmitter<*>) :
        (MaterialDialog) -> Unit {

    override fun invoke(p1: MaterialDialog) {
        if (!emitter.isDisposed) {
            emitter.onComplete()
        }
    }
}
