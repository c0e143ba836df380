/*
 * Once a checked account arrives, asks the user to confirm deleting one file model. The confirm
 * button runs DeleteFileAction for that model, and cancel only closes the dialog.
 */
package com.sina.vdisk2.ui.file

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.sina.VDisk.R
import com.sina.vdisk2.db.entity.User
import io.reactivex.functions.Consumer

class DeleteConfirmCallback(private val fragment: FileListFragment,
                            private val model: FileModel)
    : Consumer<User> {

    override fun accept(user: User) {
        MaterialDialog(fragment.requireContext()).show {
            // Ties the dialog to the activity's lifecycle, so the dialog goes away with the
            // activity.
            lifecycleOwner(fragment.requireActivity())
            message(R.string.file_delete_tips)
            negativeButton(R.string.cancel)
            positiveButton(R.string.confirm, click = DeleteFileAction(fragment, model))
        }
    }
}
