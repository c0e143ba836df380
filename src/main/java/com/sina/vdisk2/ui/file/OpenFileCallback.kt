/*
 * Reacts to each state of a download started to open a file. A result closes the progress dialog,
 * records the recent-use time and opens the local file. Progress updates the dialog's bar and
 * percentage text. An error closes the dialog and then either offers a metered retry or shows an
 * error toast. The fragment holds the shared state (open subscription, progress dialog, cached
 * views), and the task reference lets OpenConfirmAction rerun the same download.
 */
package com.sina.vdisk2.ui.file

import com.afollestad.materialdialogs.MaterialDialog
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.Resource
import com.sina.vdisk2.db.entity.FileMeta
import com.sina.vdisk2.error.NetworkException
import com.sina.vdisk2.ui.sync.download.DownloadManager
import com.sina.vdisk2.utils.FileOpener
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.io.File
import kotlin.jvm.internal.Ref

class OpenFileCallback(private val fragment: FileListFragment,
                       private val meta: FileMeta,
                       private val task: Ref.ObjectRef<Observable<Resource<File>>?>)
    : Consumer<Resource<File>> {

    override fun accept(resource: Resource<File>) {
        if (resource is Resource.Result) {
            fragment.openDisposable?.dispose()
            fragment.progressDialog?.dismiss()

            fragment.fileViewModel.updateRecentTime(meta.uid,
                    meta.path)

            FileOpener.openFile(resource.result, fragment.requireContext())
        } else if (resource is Resource.Progress) {
            // Progress is a pair of done and total. Widening to Long before multiplying by 100
            // avoids Int overflow; for example, 30,000,000 of 60,000,000 gives 50.
            fragment.progressDialog?.let { dialog ->
                val progress = (resource.progress.first.toLong() * 100
                        / resource.progress.second.toLong()).toInt()

                // Each view is looked up once and cached on the fragment, so later updates skip
                // the lookup.
                if (fragment.progressBar == null) {
                    fragment.progressBar = dialog.findViewById(R.id.progress)
                }
                fragment.progressBar?.progress = progress

                if (fragment.titleView == null) {
                    fragment.titleView = dialog.findViewById(R.id.tv_progress)
                }
                fragment.titleView?.text = "$progress%"

                // Dismissing the dialog disposes the open subscription through DismissListener.
                dialog.setOnDismissListener(DismissListener(fragment, resource))
                dialog.show()
            }
        } else if (resource is Resource.Error) {

            // A network error offers to retry over mobile data instead of only showing a toast.
            if (resource.error is NetworkException) {
                fragment.openDisposable?.dispose()
                fragment.progressDialog?.dismiss()

                MaterialDialog(fragment.requireContext()).show {
                    title(R.string.alert)
                    message(R.string.download_4g)
                    negativeButton(click = EmptyDialogAction)
                    positiveButton(R.string.confirm_open, click = OpenConfirmAction(fragment, task))
                }
            } else {
                fragment.openDisposable?.dispose()
                fragment.progressDialog?.dismiss()

                DownloadManager.showToastError(resource.error)
            }
        }
    }
}
