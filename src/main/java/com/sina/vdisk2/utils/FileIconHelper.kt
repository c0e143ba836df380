package com.sina.vdisk2.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.BaseApp
import com.sina.mail.lib.common.utils.NetworkUtil
import com.sina.vdisk2.db.entity.DownloadTask
import com.sina.vdisk2.db.entity.UploadTask
import com.sina.vdisk2.db.entity.FileMeta
import com.sina.vdisk2.rest.pojo.ShareFilePojo
import com.sina.vdisk2.utils.thumbnail.MetaThumbnailModel
import com.sina.vdisk2.utils.toast.MimeTypeHelper
import java.io.File

/**
 * The icon of a file (a thumbnail for images, otherwise an icon by type) and the texts of failed
 * file actions.
 */
object FileIconHelper {

    fun getEntityIcon(meta: FileMeta): Any {
        if (meta.isFolder) return R.drawable.ic_mime_folder
        val mimeType = meta.fileExt?.mimeType
        return if (mimeType != null && MimeTypeHelper.isImage(mimeType))
            MetaThumbnailModel(meta.root, meta.path, mimeType)
        else getIconResId(mimeType)
    }

    /**
     * A shared file's thumbnail, or the icon of its type.
     */
    fun getShareFileIcon(pojo: ShareFilePojo): Any = when {
        pojo.isDir -> R.drawable.ic_mime_folder
        !pojo.thumbnail.isNullOrEmpty() -> pojo.thumbnail
        else -> getIconResId(pojo.mimeType)
    }

    /**
     * A download's thumbnail for images, otherwise the icon of its type.
     */
    fun getRecordIcon(task: DownloadTask): Any =
        if (MimeTypeHelper.isImage(task.mimeType)) MetaThumbnailModel(task.root, task.pathOrCopyRef, task.mimeType)
        else getIconResId(task.mimeType)

    /**
     * An upload's local file for images, otherwise the icon of its type.
     */
    fun getCachedIcon(task: UploadTask): Any =
        if (MimeTypeHelper.isImage(task.mimeType)) File(task.localPath) else getIconResId(task.mimeType)

    /**
     * Why transfers wait: no network at all, or only a metered one.
     */
    fun getNetworkTipText(isUpload: Boolean): String {
        val app = BaseApp.instance
        return app.getString(if (NetworkUtil.isNetworkConnected(app)) R.string.wifi_unavailable else R.string.network_connection_error)
    }

    /**
     * [text] with every occurrence of [keyword] in [color].
     */
    fun highlightKeyword(color: Int, text: String?, keyword: String?): SpannableString {
        val span = SpannableString(text ?: "")
        if (keyword.isNullOrEmpty()) return span
        var start = span.indexOf(keyword, ignoreCase = true)
        while (start >= 0) {
            span.setSpan(ForegroundColorSpan(color), start, start + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = span.indexOf(keyword, start + keyword.length, ignoreCase = true)
        }
        return span
    }

    /**
     * [tips] with the name of the action, e.g. "Delete failed: network error".
     */
    fun getTipText(@StringRes tips: Int, @StringRes action: Int): String {
        val app = BaseApp.instance
        return String.format(app.getString(tips), app.getString(action))
    }
}

/**
 * The icon of a file type.
 */
@DrawableRes
fun getIconResId(mimeType: String?): Int {
    val type = mimeType ?: return R.drawable.ic_mime_unknown
    return when {
        type.startsWith("image") -> R.drawable.ic_mime_img
        type.startsWith("video") -> R.drawable.ic_mime_video
        type.startsWith("audio") -> R.drawable.ic_mime_audio
        type == "application/pdf" -> R.drawable.ic_mime_pdf
        type == "application/vnd.android.package-archive" -> R.drawable.ic_mime_apk
        type.startsWith("text") -> R.drawable.ic_mime_text
        type.contains("zip") || type.contains("rar") || type.contains("7z") -> R.drawable.ic_mime_compressed
        else -> R.drawable.ic_mime_unknown
    }
}
