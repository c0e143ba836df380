package com.sina.mail.lib.common.utils

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import io.reactivex.Single
import java.io.File

object FileUriUtils {

    /**
     * Turns shared uris into local paths off the main thread and hands the list to the callback on
     * the main thread: a file uri gives its own path; a content uri is copied into the cache under
     * its display name. Uris that can't be read are left out.
     */
    @SuppressLint("CheckResult")
    @JvmStatic
    fun resolvePaths(context: Context, vararg uris: Uri, callback: (List<String>) -> Unit) {
        val appContext = context.applicationContext
        Single.fromCallable { uris.mapNotNull { resolvePath(appContext, it) } }
            .subscribeOn(RxSchedulers.ioScheduler)
            .observeOn(RxSchedulers.mainScheduler)
            .subscribe({ callback(it) }, { callback(emptyList()) })
    }

    private fun resolvePath(context: Context, uri: Uri): String? = try {
        when (uri.scheme) {
            ContentResolver.SCHEME_FILE -> uri.path
            ContentResolver.SCHEME_CONTENT -> copyToCache(context, uri).absolutePath
            else -> null
        }
    } catch (e: Exception) {
        VLogger.instance.e("FileUriUtils", e)
        null
    }

    private fun copyToCache(context: Context, uri: Uri): File {
        val resolver = context.contentResolver
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: "shared"
        val dir = File(context.cacheDir, "shared").apply { mkdirs() }
        val dest = File(dir, File(name).name)
        resolver.openInputStream(uri)!!.use { input -> dest.outputStream().use { input.copyTo(it) } }
        return dest
    }
}
