package com.sina.mail.lib.common.utils

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import java.io.File

object GalleryUtils {

    /**
     * Copies a picture or video into the shared Pictures or Movies folder under "VDisk" and has it
     * scanned into the gallery; false when the copy fails.
     */
    @JvmStatic
    fun saveToGallery(context: Context, file: File, mimeType: String?): Boolean {
        val type = if (mimeType?.startsWith("video") == true) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES
        @Suppress("DEPRECATION")
        val dest = File(File(Environment.getExternalStoragePublicDirectory(type), "VDisk"), file.name)
        return try {
            dest.parentFile?.mkdirs()
            file.copyTo(dest, overwrite = true)
            MediaScannerConnection.scanFile(context, arrayOf(dest.absolutePath), arrayOf(mimeType), null)
            true
        } catch (e: Exception) {
            VLogger.instance.e("GalleryUtils", e)
            false
        }
    }
}
