/*
 * Upload counterpart of DownloadStatusModel. It wraps one UploadTask with the same status codes,
 * builds its texts from the task's filename and formatted creation time, and copies the uploaded
 * and total byte counts into the base class.
 */
package com.sina.vdisk2.ui.sync

import android.content.Context
import androidx.core.content.ContextCompat
import com.sina.VDisk.R
import com.sina.mail.lib.common.ext.toSimpleString
import com.sina.vdisk2.db.entity.UploadTask

data class UploadStatusModel(
    val task: UploadTask,
    private val thumbnail: Any?
) : StatusModel() {
    /**
     * Byte counts are copied once while this property initializes, so the model does not follow
     * later changes to the task.
     */
    private val sizeText = toSimpleString(task.createTime).also {
        doneBytes = task.uploadBytes
        totalBytes = task.bytes
    }

    override val title: String
        get() = task.filename

    override val subtitle: String
        get() = sizeText

    override val value: Any
        get() = thumbnail ?: ""

    // Status codes: 0 waiting, 1 uploading, 2 paused, 3 failed, 4 completed
    override val summary: String
        get() {
            return when (task.status) {
                4 -> doneText
                else -> percentText
            }
        }

    override val kind: Int get() {
        return task.status
    }

    /**
     * Status 4 and any unknown code give an empty text; completion shows through summary instead.
     */
    override val statusText: String get() {
        return when (task.status) {
            0 -> {
                "等待上传"
            }
            1 -> {
                "正在上传中"
            }
            2 -> {
                "暂停中"
            }
            3 -> {
                "上传失败"
            }
            else -> ""
        }
    }

    /**
     * Gives a color int: primary while uploading, assist for any other status.
     */
    override fun getIconRes(context: Context): Int {
        return when (task.status) {
            1 -> {
                ContextCompat.getColor(context, R.color.colorPrimary)
            }
            else -> {
                ContextCompat.getColor(context, R.color.textAssist)
            }
        }
    }
}
