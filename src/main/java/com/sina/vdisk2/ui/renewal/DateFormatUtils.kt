/*
 * Formats an epoch-millisecond timestamp as text, by default year-month-day, using a new
 * SimpleDateFormat with the default locale and time zone.
 */
package com.sina.vdisk2.ui.renewal

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date

object DateFormatUtils {
    @SuppressLint("SimpleDateFormat")
    fun formatDate(date: Long, pattern: String = "yyyy-MM-dd"): String {
        val mCurrentDate = Date(date)
        return SimpleDateFormat(pattern).format(mCurrentDate)
    }
}
