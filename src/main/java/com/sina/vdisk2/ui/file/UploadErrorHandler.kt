/*
 * Turns an upload failure into a toast. A duplicate task gets its own message, and any other error
 * gets a generic one. One shared instance is created lazily on first use.
 */
package com.sina.vdisk2.ui.file

import com.sina.VDisk.R
import com.sina.vdisk2.error.TaskDuplicateException
import com.sina.vdisk2.utils.toast.ToastUtils
import io.reactivex.functions.Consumer

class UploadErrorHandler : Consumer<Throwable> {

    companion object  {
        val instance: UploadErrorHandler by lazy { UploadErrorHandler() }
    }

    override fun accept(t: Throwable) {
        if (t is TaskDuplicateException) {
            ToastUtils.showToastResApp(R.string.upload_task_duplicate)
        } else {
            ToastUtils.showToastResApp(R.string.append_upload_task_fail)
        }
    }
}
