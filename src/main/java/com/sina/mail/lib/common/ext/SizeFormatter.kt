/*
 * Provides string helpers: adding a suffix once, comma-joining, human-readable byte sizes and
 * byte-limited truncation. The shared DecimalFormat is guarded by @Synchronized on formatSize.
 */
package com.sina.mail.lib.common.ext

import java.nio.charset.Charset
import java.text.DecimalFormat

private val decimalFormat = DecimalFormat("0.00")

fun String.appendSuffix(suffix: String): String
        = if(suffix.isNotEmpty() && !endsWith(suffix)) this + suffix else this

fun <T> Iterable<T>.joinWith(transform: (T) -> CharSequence): String
        = joinToString(separator = ",", transform = transform)

@Synchronized
fun formatSize(size: Long): String
{
    val fSize = size.toDouble()

    val kb = fSize / 1024
    val mb = kb / 1024
    val gb = mb / 1024
    val tb = gb / 1024

    // Picks the largest unit whose value exceeds 1: 1536 gives "1.50 KB", but exactly 1024 gives
    // "1024.00 B" because the test is strict.
    return when {
        tb > 1 -> decimalFormat.format(tb) + " TB"
        gb > 1 -> decimalFormat.format(gb) + " GB"
        mb > 1 -> decimalFormat.format(mb) + " MB"
        kb > 1 -> decimalFormat.format(kb) + " KB"
        else -> decimalFormat.format(fSize) + " B"
    }
}

fun String.truncateToBytes(maxBytes: Int, charset: Charset): String {
    if (maxBytes <= 0) throw IllegalArgumentException("maxBytes must > 0")
    val stringInBytes = toByteArray(charset)
    if (stringInBytes.size <= maxBytes) return this

    var cm = this
    // Drops one char per pass, plus a trailing high surrogate so no half pair remains, until the
    // encoding fits. In UTF-8, "abc" with maxBytes 2 yields "ab".
    do {
        cm = cm.substring(0, cm.length - 1)
        if (cm.isNotEmpty() && cm.last().isHighSurrogate()) cm = cm.substring(0, cm.length - 1)
        val cmSize = cm.toByteArray(charset).size
    } while (maxBytes < cmSize)

    return cm
}
