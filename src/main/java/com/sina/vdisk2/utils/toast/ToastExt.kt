package com.sina.vdisk2.utils.toast

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.sina.mail.lib.common.widget.toast.Toaster
import java.io.File

fun Context.showToastRes(@StringRes res: Int) {
    Toaster.makeText(this, getString(res), Toast.LENGTH_SHORT).show()
}

fun Context.toastShort(@StringRes res: Int) = showToastRes(res)

fun Fragment.showToastRes(@StringRes res: Int) = requireContext().showToastRes(res)

/**
 * The path with each segment URL-encoded and without the leading "/".
 */
fun String.encodePath(): String = UrlPathEncoder.encodePath(this)

/**
 * The path as one query parameter: wholly URL-encoded.
 */
fun String.encodePathParam(): String = android.net.Uri.encode(this)

val File.mimeType: String get() = MimeTypeHelper.getMimeType(this)
