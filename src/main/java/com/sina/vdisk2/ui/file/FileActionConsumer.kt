/*
 * Handles the "more" action on one file row. It logs an analytics event, shows a list dialog of
 * actions for the current account and runs the chosen action. The work runs as a stream: the
 * account becomes a pair of the user and the chosen label, the gallery actions first request
 * storage permission, a VIP check may drop the pair, and the subscriber dispatches on the label
 * text. The subscription is bound to the fragment's scope provider. A denied permission ends the
 * stream in the error consumer, which shows a permission dialog.
 */
package com.sina.vdisk2.ui.file

import android.Manifest
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItems
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.callback.Callback
import com.sina.mail.lib.common.utils.RxSchedulers
import com.sina.vdisk2.db.entity.User
import com.sina.vdisk2.error.PermissionDeniedException
import com.sina.vdisk2.ui.auth.AccountManager
import com.sina.vdisk2.ui.common.ShareDialog
import com.sina.vdisk2.ui.permission.PermissionHelper
import com.uber.autodispose.AutoDispose
import com.umeng.analytics.MobclickAgent
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class FileActionConsumer(private val fragment: FileListFragment) : Callback<FileModel> {

    override fun accept(file: FileModel) {
        // Closes the swipe menu cached by the library, if any, so the row is not left open behind
        // the dialog.
        SwipeMenuLayout.getViewCache()?.smoothClose()
        if (file.meta.isFolder) {
            MobclickAgent.onEvent(fragment.requireContext(), "vdisk_folder_more")
        } else {
            MobclickAgent.onEvent(fragment.requireContext(), "vdisk_file_more")
        }

        // The dialog is built on the main thread because observeOn comes before flatMap.
        AccountManager.curAccount
            .observeOn(RxSchedulers.mainScheduler)
            .flatMap { user ->
                Maybe.create<Pair<User, String>> { emitter ->
                    MaterialDialog(fragment.requireContext())
                        .lifecycleOwner(fragment)
                        .title(R.string.please_choose)
                        .listItems(items = fragment.buildFileActions(file)) { _, _, text ->
                            if (!emitter.isDisposed) emitter.onSuccess(Pair(user, text.toString()))
                            // After onSuccess the emitter is already disposed, so this call is
                            // skipped. Dismissing the dialog without picking an item emits
                            // nothing, so no action runs.
                            if (!emitter.isDisposed) emitter.onComplete()
                        }
                        .show()
                }
            }
            .flatMapObservable {
                // Actions that write into the system gallery need the storage permission first
                if (it.second == fragment.getString(R.string.download_and_copy_to_sys_gallery) || it.second == fragment.getString(R.string.copy_to_sys_gallery)) {
                    // The request emits whether permission was granted. A refusal throws, which
                    // routes the stream to the error consumer below as PermissionDeniedException.
                    fragment.rxPermissions.request(PermissionHelper.createStoragePermissionRequest())
                        .map { granted ->
                            if (!granted) throw PermissionDeniedException(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            it
                        }
                } else {
                    Observable.just(it)
                }
            }
            .filter {
                // Drops the choice when checkVipStatus returns false for this user, given whether
                // fragment.isActionLabel accepts the chosen label.
                AccountManager.checkVipStatus(fragment.requireContext(), it.first, fragment.isActionLabel(it.second))
            }
            .`as`(AutoDispose.autoDisposable(fragment.scopeProvider))
            .subscribe(Consumer { (_, action) ->
                when (action) {
                    // Each branch compares the chosen text with a localized string resource. A
                    // label that matches none of them falls into the empty else and does nothing.
                    fragment.getString(R.string.download) -> {
                        if (file.meta.isFolder) {
                            MobclickAgent.onEvent(fragment.requireContext(), "vdisk_folder_download")
                        } else {
                            MobclickAgent.onEvent(fragment.requireContext(), "vdisk_file_download")
                        }

                        fragment.fileViewModel.downloadFile(file.meta)
                    }

                    fragment.getString(R.string.download_and_copy_to_sys_gallery) -> {
                        if (file.meta.isFolder) {
                            MobclickAgent.onEvent(fragment.requireContext(), "vdisk_folder_more")
                        } else {
                            MobclickAgent.onEvent(fragment.requireContext(), "vdisk_file_more")
                        }

                        // Same download call as the plain branch, with true as the second
                        // argument.
                        fragment.fileViewModel.downloadFile(file.meta, true)
                    }

                    fragment.getString(R.string.copy_to_sys_gallery) -> {
                        MobclickAgent.onEvent(fragment.requireContext(), "vdisk_file_album")

                        // Copying to the gallery calls onUploadFinished with the file's metadata
                        // instead of a download call.
                        fragment.fileViewModel.onUploadFinished(file.meta)
                    }

                    fragment.getString(R.string.move_to) -> {
                        if (file.meta.isFolder) {
                            MobclickAgent.onEvent(fragment.requireContext(), "vdisk_folder_move")
                        } else {
                            MobclickAgent.onEvent(fragment.requireContext(), "vdisk_file_move")
                        }

                        fragment.fileViewModel.setMoveState(file.meta.path, file.meta.filename, file.meta.root)
                        // The file's path, name and root are stored in the view model first. The
                        // folder chooser is then started with request code 5 and a list holding
                        // only this file's path.
                        FolderChooserActivity.start(fragment, 5, arrayListOf(file.meta.path))
                    }

                    fragment.getString(R.string.rename) -> {
                        if (file.meta.isFolder) {
                            MobclickAgent.onEvent(fragment.requireContext(), "vdisk_folder_rename")
                        } else {
                            MobclickAgent.onEvent(fragment.requireContext(), "vdisk_file_rename")
                        }

                        fragment.rename(file)
                    }
                    fragment.getString(R.string.share) -> {
                        MobclickAgent.onEvent(fragment.requireContext(),"vdisk_file_share")

                        // Requires a non-null fragmentManager and pkey. A null in either one
                        // throws NullPointerException here.
                        ShareDialog.show2(fragment.fragmentManager!!, file.meta.pkey!!)
                    }
                    else -> {
                    }
                }
            }, Consumer {
                // Only a permission refusal gets a response, and any other error ends the stream
                // without notice. The cast requires the host activity to be a BaseActivity.
                if (it is PermissionDeniedException) {
                    PermissionHelper.showStoragePermissionDeniedDialog(fragment.requireActivity() as BaseActivity<*>)
                }
            })
    }
}
