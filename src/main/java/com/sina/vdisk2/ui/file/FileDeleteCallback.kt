/*
 * Starts deleting a file row. It closes any open swipe menu, logs an analytics event for a folder
 * or a file, then fetches the checked account and hands it to DeleteConfirmCallback, which asks
 * for confirmation.
 */
package com.sina.vdisk2.ui.file

import com.sina.mail.lib.common.callback.Callback
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.sina.vdisk2.db.entity.User
import com.sina.vdisk2.ui.auth.AccountManager
import com.uber.autodispose.AutoDispose
import com.umeng.analytics.MobclickAgent

class FileDeleteCallback(private val fragment: FileListFragment) : Callback<FileModel> {

    override fun accept(model: FileModel) {
        // Closes whichever swipe menu is cached as open, if any, so the row is not left swiped
        // behind the dialog.
        SwipeMenuLayout.getViewCache()?.smoothClose()

        if (model.meta.isFolder) {
            MobclickAgent.onEvent(fragment.requireContext(), "vdisk_folder_delete")
        } else {
            MobclickAgent.onEvent(fragment.requireContext(), "vdisk_file_delete")
        }

        // AutoDispose ends this subscription when the fragment's scope ends, so no confirmation
        // dialog appears after that.
        AccountManager.getCheckedAccount(fragment.requireContext())
            .`as`(AutoDispose.autoDisposable<User>(fragment.scopeProvider))
            .subscribe(DeleteConfirmCallback(fragment, model))
    }
}
