package com.sina.mail.lib.common.utils

import android.content.Context
import android.media.MediaScannerConnection
import java.io.File

object FileCopyHelper {

    /**
     * Copies the file (its folder is made if missing) and has the media scanner index the copy;
     * the callback hears the scan's result, or a null uri when the copy failed.
     */
    @JvmStatic
    fun copyAndScan(
        context: Context,
        src: File,
        dest: File,
        mimeType: String?,
        callback: MediaScannerConnection.OnScanCompletedListener?
    ) {
        try {
            dest.parentFile?.mkdirs()
            src.copyTo(dest, overwrite = true)
        } catch (e: Exception) {
            VLogger.instance.e("FileCopyHelper", e)
            callback?.onScanCompleted(dest.absolutePath, null)
            return
        }
        MediaScannerConnection.scanFile(context, arrayOf(dest.absolutePath), arrayOf(mimeType), callback)
    }
}
