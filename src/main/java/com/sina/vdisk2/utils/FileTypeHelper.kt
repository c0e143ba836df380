package com.sina.vdisk2.utils

import com.sina.vdisk2.utils.toast.MimeTypeHelper
import java.io.File

/**
 * The type of a local file: its MIME type, and whether the system gallery takes it.
 */
object FileTypeHelper {

    fun getMimeType(file: File): String = MimeTypeHelper.getMimeType(file)

    fun isGalleryType(mimeType: String): Boolean =
        MimeTypeHelper.isImage(mimeType) || MimeTypeHelper.isVideo(mimeType)
}
