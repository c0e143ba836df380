package com.sina.mail.lib.common.binding

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * VISIBLE when true, GONE when false.
 */
var View.visibleOrGone: Boolean
    get() = visibility == View.VISIBLE
    set(value) = ViewBindingAdapter.setVisibleOrGone(this, value)

/**
 * Text from a string resource id, any CharSequence, or else the value's toString; null clears it.
 */
var TextView.textFromAny: Any?
    get() = text
    set(value) {
        text = when (value) {
            null -> null
            is Int -> context.getText(value)
            is CharSequence -> value
            else -> value.toString()
        }
    }

/**
 * Text color from a color resource id; 0 keeps the current color.
 */
var TextView.textColor: Int
    get() = 0
    set(value) {
        if (value != 0) setTextColor(ContextCompat.getColor(context, value))
    }
