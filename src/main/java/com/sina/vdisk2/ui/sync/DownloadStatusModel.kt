/*
 * Wraps one DownloadTask as a StatusModel for the sync list, exposing its display name, formatted
 * creation time, thumbnail, status text and text color. It also copies the downloaded and total
 * byte counts into the base class. DownloadHelper reads kind to tell failure (3) and completion
 * (4) apart from progress.
 */
package com.sina.vdisk2.ui.sync

import android.content.Context
import androidx.core.content.ContextCompat
import com.sina.VDisk.R
import com.sina.mail.lib.common.ext.toSimpleString
import com.sina.vdisk2.db.entity.DownloadTask
import com.sina.vdisk2.utils.toast.MimeTypeHelper

data class DownloadStatusModel(
    val task: DownloadTask,
    private val thumbnail: Any?
) : StatusModel() {
    /**
     * This holds the formatted creation time, not a size. The also block copies byte counts once
     * at construction, so the model is a snapshot and a new one is needed when the task changes.
     */
    private val sizeText = toSimpleString(task.createTime).also {
        doneBytes = task.downloadBytes
        totalBytes = task.bytes
    }

    override val title: String
        get() = task.displayName

    override val subtitle: String
        get() = sizeText

    override val value: Any
        get() = thumbnail ?: ""

    // Status codes: 0 waiting, 1 downloading, 2 paused, 3 failed, 4 completed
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

    override val statusText: String get() {
        return when (task.status) {
            0 -> {
                "等待下载"
            }
            1 -> {
                "正在下载中"
            }
            2 -> {
                "暂停中"
            }
            3 -> {
                "下载失败"
            }
            else -> ""
        }
    }

    /**
     * Returns a resolved color int, not a resource id: the primary color while downloading (1) and
     * the assist color for any other status.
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

    val isFinished: Boolean
        get() {
            return MimeTypeHelper.isImage(task.mimeType)
        }
}
