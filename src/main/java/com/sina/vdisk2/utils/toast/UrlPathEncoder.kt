/*
 * Percent-encodes a path one segment at a time, so the slashes between segments survive.
 */
package com.sina.vdisk2.utils.toast

import android.net.Uri

object UrlPathEncoder {

    @JvmStatic
    fun encodePath(path: String): String {
        // Only one leading slash is dropped, so "/a b/c" becomes "a%20b/c".
        return path.removePrefix("/").split("/").let {
            StringBuilder().apply {
                for ((index, p) in it.withIndex()) {
                    append(Uri.encode(p))
                    if (index < it.size - 1) {
                        append("/")
                    }
                }
            }.toString()
        }
    }

}
