package com.sina.vdisk2.utils

import com.sina.mail.lib.common.ext.formatSize

/**
 * Sizes as shown to the user, e.g. "1.50 MB".
 */
object FileSizeFormatter {

    fun formatFileSize(bytes: Long): String = formatSize(bytes)

    fun formatFileSize(bytes: Double): String = formatSize(bytes.toLong())

    fun format(bytes: Long): String = formatSize(bytes)
}
