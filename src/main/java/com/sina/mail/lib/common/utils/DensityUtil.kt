/*
 * Converts density-independent pixels to screen pixels; adding 0.5 before truncating rounds
 * positive results to the nearest pixel.
 */
package com.sina.mail.lib.common.utils

import android.content.Context
import android.util.DisplayMetrics

object DensityUtil {

    fun dpToPx(context: Context, dp: Float): Int {
        val metrics: DisplayMetrics = context.resources.displayMetrics
        return (dp * metrics.density + 0.5f).toInt()
    }
}
