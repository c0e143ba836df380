/*
 * Records, per channel and user id, whether something has been saved to the system gallery,
 * keeping the flags in a string set through SpUtils. saveToSysGallery copies a file into the app's
 * album folder and waits for the media scanner, wrapping that callback in a Single. The flag
 * methods are not called by the save, so callers must write or clear the flag themselves.
 */
package com.sina.vdisk2.ui.file

import android.media.MediaScannerConnection
import com.sina.mail.lib.common.base.BaseApp
import com.sina.mail.lib.common.utils.FileCopyHelper
import com.sina.mail.lib.common.utils.SpUtils
import com.sina.vdisk2.utils.VDiskFileManager
import io.reactivex.Single
import java.io.File

class GalleryHelper {

    companion object {
        /**
         * Shared key under which every channel's uid set is stored, so all three flag methods read
         * and write the same data.
         */
        private const val SYS_GALLERY_CHANNEL = "channel_sys_gallery"
    }

    /**
     * 是否已经保存到了系统相册
     */
    fun readChannelFlag(channel: String, uid: String): Boolean {
        return SpUtils.stringSetContains(SYS_GALLERY_CHANNEL, channel, uid)
    }

    /**
     * 保存到了系统相册
     */
    fun writeChannelFlag(channel: String, uid: String) {
        SpUtils.addToStringSet(SYS_GALLERY_CHANNEL, channel, uid)
    }

    /**
     * 清除系统相册标记
     */
    fun clearChannelFlag(channel: String, uid: String) {
        SpUtils.removeFromStringSet(SYS_GALLERY_CHANNEL, channel, uid)
    }


    fun saveToSysGallery(file: File, mimeType: String): Single<Boolean> {
        // The Single completes only from the scan callback, with true when the scanner returns a
        // uri and an error when it returns null, so it never emits false.
        return Single.create { emitter ->
            val callback = MediaScannerConnection.OnScanCompletedListener { _, uri ->
                if (!emitter.isDisposed) {
                    if (uri != null ) {
                        emitter.onSuccess(true)
                    } else {
                        emitter.onError(RuntimeException("save to sys gallery fail"))
                    }
                }
            }
            // The copy keeps the source file's name inside albumDir.
            val dest = File(VDiskFileManager.albumDir, file.name)
            FileCopyHelper.copyAndScan(BaseApp.app, file, dest, mimeType, callback)
        }
    }

}
