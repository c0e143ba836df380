package com.sina.mail.lib.common.utils

import com.sina.mail.lib.common.base.BaseApp
import java.io.File

/**
 * The app's own folders: logs under the app's external files (internal files when there is no
 * external storage), upload temp files under its cache.
 */
class FileDirProvider {

    private val app = BaseApp.instance

    /**
     * The log folder, where BaseApp writes VDisk.log; made if missing.
     */
    fun getDirPath(): String = mkdirs(File(app.getExternalFilesDir(null) ?: app.filesDir, "log")).absolutePath

    val logDir: String get() = getDirPath()

    val uploadTempRootDir: File get() = mkdirs(File(app.externalCacheDir ?: app.cacheDir, "uploadTemp"))

    private fun mkdirs(dir: File): File {
        if (!dir.exists()) dir.mkdirs()
        return dir
    }
}
