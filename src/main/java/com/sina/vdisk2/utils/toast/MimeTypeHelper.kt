/*
 * Derives a MIME type from a file's extension and sorts MIME types by a case-insensitive prefix.
 */
package com.sina.vdisk2.utils.toast

import android.webkit.MimeTypeMap

import java.io.File

object MimeTypeHelper {

    @JvmStatic
    fun getMimeType(file: File): String {
        // flv is mapped by hand. Any extension that MimeTypeMap does not know falls back to
        // application/octet-stream.
        return (if (file.extension.lowercase().equals("flv", true)) {
            "video/x-flv"
        } else {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase())
        }) ?: "application/octet-stream"
    }

    @JvmStatic
    fun isVideo(mimeType: String): Boolean {
        return mimeType.startsWith("video", true)
    }

    @JvmStatic
    fun isImage(mimeType: String): Boolean {
        return mimeType.startsWith("image", true)
    }

}
