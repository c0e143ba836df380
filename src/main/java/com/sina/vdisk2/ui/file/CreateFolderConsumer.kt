/*
 * Shows a dialog with a text field and passes the entered text to the fragment's view model as the
 * new folder's name when the input callback fires.
 */
package com.sina.vdisk2.ui.file

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.sina.VDisk.R
import com.sina.vdisk2.db.entity.User
import io.reactivex.functions.Consumer

class CreateFolderConsumer(private val fragment : FileListFragment) : Consumer<User> {
    override fun accept(t: User) {
        MaterialDialog(fragment.requireContext())
                .title(R.string.create_folder)
                .input(hintRes = R.string.tips_input_folder_name) { _, inputText ->
                    fragment.fileViewModel.createFolder(inputText.toString())
                }
                .negativeButton(R.string.cancel)
                .positiveButton(R.string.confirm)
                .show()
    }
}
