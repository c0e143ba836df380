/*
 * Dialog callback that deletes its bound file through the fragment's view model, ignoring the
 * dialog argument.
 */
package com.sina.vdisk2.ui.file

import com.afollestad.materialdialogs.MaterialDialog

class DeleteFileAction(private val fragment: FileListFragment, private val fileModel: FileModel): (MaterialDialog) -> Unit{

    override fun invoke(p1: MaterialDialog) {
        fragment.fileViewModel.deleteFile(fileModel.meta)
    }
}
