package com.sina.vdisk2.utils

import android.os.Environment
import com.sina.mail.lib.common.base.BaseApp
import com.sina.mail.lib.common.utils.SpUtils
import com.sina.vdisk2.db.entity.DownloadTask
import com.sina.vdisk2.db.entity.FileMeta
import java.io.File
import java.util.UUID

/**
 * Where the app keeps files on the device: downloads (in a folder the user may move), their
 * temporary parts, the cache, and the album that images are copied to.
 */
object VDiskFileManager {

    private val app get() = BaseApp.instance

    val albumDir: File
        get() = mkdirs(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VDisk"))

    private val tempDir: File
        get() = mkdirs(File(app.externalCacheDir ?: app.cacheDir, "downloadTemp"))

    /**
     * The chosen download folder, or VDisk on the external storage.
     */
    fun getDownloadRootDir(): File {
        val path = SpUtils.getSpValue("channel_setting", "key_download_path", "")
        return mkdirs(if (path.isEmpty()) File(Environment.getExternalStorageDirectory(), "VDisk") else File(path))
    }

    fun getDownloadDir(): File = getDownloadRootDir()

    fun setDownloadPath(dir: File) {
        SpUtils.putSpValue("channel_setting", "key_download_path", dir.absolutePath)
    }

    fun getDownloadFileByName(name: String): File = File(getDownloadDir(), name)

    fun getLocalFileByName(name: String?): File = getDownloadFileByName(name ?: "")

    fun getDownloadFileOf(task: DownloadTask): File = getDownloadFileByName(task.localName ?: "")

    /**
     * The downloaded copy of a file, null when it was never downloaded.
     */
    fun getLocalFileOf(meta: FileMeta): File? = meta.fileExt?.localName?.takeIf { it.isNotEmpty() }?.let { getDownloadFileByName(it) }

    /**
     * A file in the download folder named like [name] that does not exist yet: "a.txt", then
     * "a(1).txt", "a(2).txt"...
     */
    fun getWrappedDownloadFile(name: String): File {
        var file = getDownloadFileByName(name)
        val base = name.substringBeforeLast(".")
        val ext = if (name.contains(".")) "." + name.substringAfterLast(".") else ""
        var i = 1
        while (file.exists()) {
            file = getDownloadFileByName("$base($i)$ext")
            i++
        }
        return file
    }

    fun getNamedDownloadFile(meta: FileMeta): File = getWrappedDownloadFile(meta.filename)

    fun createTempFile(): File = File(tempDir, UUID.randomUUID().toString()).apply { createNewFile() }

    fun getTempFileOf(task: DownloadTask): File = File(tempDir, task.tempName ?: "")

    fun deleteTempFile(task: DownloadTask) {
        getTempFileOf(task).delete()
    }

    fun deleteDownloadFile(task: DownloadTask) {
        getDownloadFileOf(task).delete()
    }

    /**
     * Moves every file and folder of [from] into [to] (but not [to] itself, when it lies inside [from]).
     */
    fun copyFilesTo(to: File, from: File) {
        mkdirs(to)
        val moved = from.listFiles()?.filter { !to.startsWith(it) }.orEmpty()
        moved.forEach { it.copyRecursively(File(to, it.name), true) }
        moved.forEach { it.deleteRecursively() }
    }

    fun getCacheSize(): Long = cacheDirs().sumOf { dir -> dir.walkTopDown().onEnter { it != tempDir }.filter { it.isFile }.sumOf { it.length() } }

    fun clearCache() {
        cacheDirs().forEach { dir -> dir.listFiles()?.filter { it != tempDir }?.forEach { it.deleteRecursively() } }
    }

    private fun cacheDirs() = listOfNotNull(app.cacheDir, app.externalCacheDir)

    private fun mkdirs(dir: File): File {
        if (!dir.exists()) dir.mkdirs()
        return dir
    }
}
