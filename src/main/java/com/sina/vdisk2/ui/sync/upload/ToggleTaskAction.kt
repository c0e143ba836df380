/*
 * Handles an upload-row tap: a task with status 0 or 1 is paused, status 2 or 3 is started, and
 * any other status is ignored.
 */
package com.sina.vdisk2.ui.sync.upload

import com.sina.mail.lib.common.callback.Callback
import com.sina.vdisk2.ui.sync.StatusModel
import com.sina.vdisk2.ui.sync.UploadStatusModel

class ToggleTaskAction : Callback<StatusModel> {
    override fun accept(t: StatusModel) {
        val status = (t as UploadStatusModel).task
        when (status.status) {
            0, 1 -> UploadManager.pauseTask(status)
            2, 3 -> UploadManager.startTask(status)
        }
    }
}
