/*
 * Runs when the user agrees to open a file over a metered network. It turns on the global
 * allowance for metered transfers, then subscribes again to the stored open task, bound to the
 * fragment's scope.
 */
package com.sina.vdisk2.ui.file

import com.afollestad.materialdialogs.MaterialDialog
import com.sina.mail.lib.common.base.Resource
import com.sina.vdisk2.ui.auth.AccountManager
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import java.io.File
import kotlin.jvm.internal.Ref

class OpenConfirmAction(private val fragment: FileListFragment,
                        private val task: Ref.ObjectRef<Observable<Resource<File>>?>)
    : (MaterialDialog) -> Unit {

    override fun invoke(p1: MaterialDialog) {
        // Set before subscribing, so the flag is already on when the task runs again.
        AccountManager.allowMeteredTransmission = true
        // Does nothing if no task is stored in the shared reference.
        task.element?.`as`(AutoDispose.autoDisposable<Resource<File>>(fragment.scopeProvider))?.subscribe()
    }
}
