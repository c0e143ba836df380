/*
 * Data binding adapters for custom layout attributes: visibility, text and text resources, text
 * color, image resource, image tint, and click, long-click and checked listeners. The listener
 * adapters subscribe to RxBinding streams instead of setting listeners directly, which is what
 * allows clicks to be throttled.
 */
package com.sina.mail.lib.common.binding

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.longClicks
import com.jakewharton.rxbinding3.widget.checkedChanges
import java.util.concurrent.TimeUnit

object ViewBindingAdapter {

    @JvmStatic
    @BindingAdapter("bind_view_visible_or_g")
    fun setVisibleOrGone(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @JvmStatic
    @BindingAdapter("bind_tv_res")
    fun setTextRes(view: TextView, @StringRes res: Int) {
        view.setText(res)
    }

    @JvmStatic
    @BindingAdapter("bind_view_onLongClick")
    @SuppressLint("CheckResult")
    fun setOnLongClick(view: View, listener: OnViewClickListener) {
        view.longClicks().subscribe { listener.accept(view) }
    }

    @JvmStatic
    @BindingAdapter(value = ["bind_view_onClick", "bind_view_throttleFirst"], requireAll = false)
    @SuppressLint("CheckResult")
    fun setOnClick(view: View, listener: OnViewClickListener?, throttle: Long?) {
        listener ?: return

        // throttleFirst passes the first click and drops the rest of its window (300 ms by
        // default): clicks at 0, 100 and 350 ms fire the listener at 0 and 350.
        view.clicks()
                .throttleFirst(throttle ?: 300, TimeUnit.MILLISECONDS)
                .subscribe { listener.accept(view) }
    }

    @JvmStatic
    @BindingAdapter(value = ["bind_switch_onChecked"], requireAll = false)
    @SuppressLint("CheckResult")
    fun setOnCheckedChange(button: CompoundButton, listener: OnCheckedChangeListener?) {
        listener ?: return
        button.checkedChanges().subscribe { listener.accept(button, it) }
    }

    @JvmStatic
    @BindingAdapter("android:text")
    fun setTextFromAny(view: TextView, value: Any?) {
        // Skips a value equal to the current text, so the view's text is not set again for
        // unchanged data.
        if (view.text == value || (value is String && view.text.toString() == value))
            return
        // An Int is treated as a string resource id, any CharSequence is shown as is, and null or
        // any other type clears the text.
        when (value) {
            is Int -> view.setText(value)
            is CharSequence -> view.text = value
            else -> view.text = ""
        }
    }

    @JvmStatic
    @BindingAdapter("bind_text_color")
    @SuppressLint("ResourceType")
    fun setTextColor(view: AppCompatTextView, @ColorRes color: Int?) {
        // Null or non-positive ids leave the current color unchanged.
        if (color != null && color > 0) view.setTextColor(ContextCompat.getColor(view.context, color))
    }

    @JvmStatic
    @BindingAdapter("srcCompat")
    @SuppressLint("ResourceType")
    fun setImageRes(view: AppCompatImageView, @DrawableRes res: Int) {
        // An id of zero or below clears the image rather than leaving the previous one.
        if (res > 0)
            view.setImageResource(res)
        else
            view.setImageDrawable(null)
    }

    @JvmStatic
    @BindingAdapter("tint")
    @SuppressLint("ResourceType")
    fun setImageTint(view: AppCompatImageView, @ColorRes color: Int?) {
        // A null color removes the tint.
        if (color != null)
            view.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(view.context, color))
        else
            view.imageTintList = null
    }

}
