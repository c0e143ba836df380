/*
 * When the open-progress dialog is dismissed, disposes the fragment's current open subscription,
 * so the download behind it is no longer observed.
 */
package com.sina.vdisk2.ui.file

import android.content.DialogInterface
import com.sina.mail.lib.common.base.Resource
import java.io.File

class DismissListener(private val fragment: FileListFragment,
                      resource: Resource<File>)
    : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        fragment.openDisposable?.dispose()
    }
}
