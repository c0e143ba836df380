/*
 * Asks the user to confirm deleting every checked file in the fragment's list, then deletes it
 * through the fragment's view model and closes the bottom menu. Cancelling only closes the menu.
 */
package com.sina.vdisk2.ui.file

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.sina.VDisk.R
import com.sina.vdisk2.db.entity.User
import io.reactivex.functions.Consumer

class BatchDeleteConsumer(private val fragment: FileListFragment) : Consumer<User> {
    override fun accept(u: User) {
        // Only FileModel rows with isChecked set are kept, so other row types are dropped. A null
        // adapter or list gives null, which the check below treats like an empty selection.
        val checkedFiles = fragment.fileAdapter?.currentList?.filterIsInstance<FileModel>()
            ?.filter(FileModel::isChecked)
            ?.map(FileModel::meta)

        if (checkedFiles.isNullOrEmpty()) {
            return
        }

        MaterialDialog(fragment.requireContext())
            .lifecycleOwner(fragment.requireActivity())
            .message(R.string.file_delete_tips)
            .negativeButton(R.string.cancel) {
                fragment.bottomMenuPopup?.dismiss()
            }
            .positiveButton(R.string.confirm) {
                // One file goes through deleteFile. Two or more go through deleteFiles, with only
                // the first file's parentPath passed for the whole batch.
                if (checkedFiles.size == 1) {
                    fragment.fileViewModel.deleteFile(checkedFiles[0])
                } else {
                    fragment.fileViewModel.deleteFiles(checkedFiles, checkedFiles[0].parentPath)
                }

                fragment.bottomMenuPopup?.dismiss()
            }
            .show()
    }
}
