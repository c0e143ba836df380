package com.sina.mail.lib.common.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Lets the user pick files with the system picker and hands their local paths to the listener.
 * [authority] is the app's FileProvider authority.
 */
class FilePicker(private val activity: Activity, val authority: String) {

    interface FilePickListener {
        fun onFilesPicked(files: MutableList<String>, cancelled: Boolean)
    }

    private var listener: FilePickListener? = null
    private var maxCount = 1

    fun attach(listener: FilePickListener) {
        this.listener = listener
    }

    /**
     * Opens the picker for up to [maxCount] files; [imagesOnly] limits it to pictures.
     */
    fun pickFiles(maxCount: Int, imagesOnly: Boolean) {
        this.maxCount = maxCount
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(if (imagesOnly) "image/*" else "*/*")
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK)
    }

    /**
     * Takes the picker's result; other request codes are ignored. At most the asked number of
     * files is kept.
     */
    fun handleResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_PICK) return
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener?.onFilesPicked(mutableListOf(), true)
            return
        }
        val uris = mutableListOf<Uri>()
        data.clipData?.let { clip -> (0 until clip.itemCount).forEach { uris.add(clip.getItemAt(it).uri) } }
        if (uris.isEmpty()) data.data?.let { uris.add(it) }
        FileUriUtils.resolvePaths(activity, *uris.take(maxCount).toTypedArray()) { paths ->
            listener?.onFilesPicked(paths.toMutableList(), false)
        }
    }

    fun release() {
        listener = null
    }

    companion object {
        private const val REQUEST_PICK = 0x5A1
    }
}
