/*
 * Handles swipe-to-delete on an upload row by casting the row model to UploadStatusModel and
 * deleting its task through UploadManager.
 */
package com.sina.vdisk2.ui.sync.upload

import com.sina.mail.lib.common.callback.Callback
import com.sina.vdisk2.ui.sync.StatusModel
import com.sina.vdisk2.ui.sync.UploadStatusModel

class CancelTaskAction : Callback<StatusModel> {
    override fun accept(t: StatusModel) {
        val status = (t as UploadStatusModel).task
        UploadManager.deleteTask(status)
    }
}
