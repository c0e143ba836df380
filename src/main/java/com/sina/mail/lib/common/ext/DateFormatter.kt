/*
 * Formats epoch milliseconds as a local "yyyy-MM-dd HH:mm:ss" string or as an English day/month
 * date with a numeric zone offset, and converts the second form into the first. The formatters are
 * shared, and SimpleDateFormat keeps mutable state, so every function is @Synchronized.
 */
package com.sina.mail.lib.common.ext

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val simpleFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
private val gmtFormat: DateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH)

@Synchronized
fun toGmtString(timestamp: Long): String = gmtFormat.format(Date(timestamp))

@Synchronized
fun toSimpleString(timestamp: Long): String = simpleFormat.format(Date(timestamp))

@Synchronized
fun gmtToSimple(gmtString: String): String = try {
    // Input that does not match the GMT pattern raises ParseException, and the function returns
    // "".
    simpleFormat.format(gmtFormat.parse(gmtString))
} catch (e: ParseException) {
    ""
}
