/*
 * Extension that forwards a View's visibility toggle to ViewBindingAdapter.setVisibleOrGone.
 */
package com.sina.mail.lib.common.binding

import android.view.View

fun View.setVisibleOrGone(visible: Boolean) = ViewBindingAdapter.setVisibleOrGone(this, visible)
