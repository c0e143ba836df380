/*
 * On each subscription, shows a rename dialog for one file model. Confirming emits the model with
 * the typed name, and cancelling completes empty.
 */
package com.sina.vdisk2.ui.file

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.sina.VDisk.R
import io.reactivex.MaybeEmitter
import io.reactivex.MaybeOnSubscribe
import kotlin.Pair

class RenameSource(private val fragment: FileListFragment, private val model: FileModel) :
        MaybeOnSubscribe<Pair<FileModel, String>> {

    override fun subscribe(emitter: MaybeEmitter<Pair<FileModel, String>>) {
        MaterialDialog(fragment.requireContext()).show {
            // An outside tap would close the dialog without calling either emitter action, which
            // would leave the Maybe pending.
            cancelOnTouchOutside(false)
            title(R.string.rename)
            input(hintRes = R.string.tips_input_folder_name,
                    prefill = if (model.meta.isFolder) {
                        model.meta.filename
                    } else {
                        // Files are prefilled with the name before the last dot, so
                        // "report.v2.pdf" gives "report.v2". A name with no dot stays whole.
                        model.meta.filename.substringBeforeLast(".")
                    },
                    callback = RenameConfirmAction(model, emitter))
            negativeButton(R.string.cancel, click = RenameDismissAction(emitter))
            positiveButton(R.string.confirm)
        }
    }
}
