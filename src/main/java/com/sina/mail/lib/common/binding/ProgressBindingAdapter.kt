/*
 * Binding adapter for a ProgressBar's progress and max. Either attribute may be bound alone, and a
 * null value leaves that property unchanged.
 */
package com.sina.mail.lib.common.binding

import android.widget.ProgressBar
import androidx.databinding.BindingAdapter

object ProgressBindingAdapter {

    @JvmStatic
    @BindingAdapter(value = ["bind_progress", "bind_max"], requireAll = false)
    fun bindProgressAndMax(bar: ProgressBar, progress: Int?, max: Int?) {
        progress?.let { bar.progress = it }
        max?.let { bar.max = it }
    }
}
