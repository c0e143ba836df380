/*
 * Shows short toasts through Toaster, either as plain text or with custom layouts. A custom toast
 * inflates a layout, fills its title views and centers it. Only then is the finished Toast handed
 * to Toaster.wrap for display. The App variants use BaseApp.INSTANCE as the context, so callers
 * without a Context can still show a toast.
 */
package com.sina.vdisk2.utils.toast

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.sina.VDisk.R
import com.sina.mail.lib.common.base.BaseApp
import com.sina.mail.lib.common.widget.toast.Toaster
import com.sina.VDisk.R.id.tv_sub_title
import com.sina.VDisk.R.id.tv_title

object ToastUtils {

    @JvmStatic
    fun showToast(context: Context, string: String) {
        Toaster.makeText(context, string, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showTitleToast(context: Context, string: String) {
        Toast(context).apply {
            // The view must be set first, because the title lookup below searches this inflated
            // layout.
            view = View.inflate(context, R.layout.toast_middle, null)
            view.findViewById<AppCompatTextView>(tv_title).text = string
            duration = Toast.LENGTH_SHORT
            setGravity(Gravity.CENTER, 0, 0)
        }.let {
            Toaster.wrap(context, it).show()
        }
    }

    @JvmStatic
    fun showToastRes(context: Context, @StringRes res: Int) {
        Toaster.makeText(context, context.getString(res), Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showSpaceToast(context: Context, string: String, toastType: Int) {
        Toast(context).also {
            it.view = View.inflate(context, R.layout.toast, null)
            // toastType 1 selects the first message set; every other value, including 0, falls to
            // the second.
            if (toastType == 1) {
                SpannableString("\u7B7E\u5230\u6210\u529F\uFF0C\u60A8\u53C8\u589E\u52A0\u4E86${string}M\u7A7A\u95F4").also { spannableString ->
                    try {
                        // The highlight starts at fixed offset 10 and spans string.length + 1
                        // characters. For string "50" that range is 10 until 13, and both spans
                        // use it.
                        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.c_f47528)), 10, string.length + 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        spannableString.setSpan(RelativeSizeSpan(1.5f), 10, string.length + 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    } catch (e: Exception) {
                        // If the offsets fall outside the text, setSpan throws. The error is only
                        // printed, and the toast still shows the unstyled text.
                        e.printStackTrace()
                    }
                }.let { spannableString ->
                    it.view.findViewById<AppCompatTextView>(tv_title).text = "\u7B7E\u5230\u6210\u529F"
                    it.view.findViewById<AppCompatTextView>(tv_sub_title).text = spannableString
                }
            } else {
                SpannableString("\u5FAE\u535A\u53D1\u9001\u6210\u529F\uFF0C\u60A8\u53C8\u589E\u52A0\u4E86${string}M\u7A7A\u95F4").also { spannableString ->
                    try {
                        // Same scheme shifted by two: offset 12 until string.length + 13, so 12
                        // until 15 for "50".
                        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.c_f47528)), 12, string.length + 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        spannableString.setSpan(RelativeSizeSpan(1.5f), 12, string.length + 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }.let { spannableString ->
                    it.view.findViewById<AppCompatTextView>(tv_title).text = "\u53D1\u9001\u5FAE\u535A\u6210\u529F"
                    it.view.findViewById<AppCompatTextView>(tv_sub_title).text = spannableString
                }
            }
            // Duration and centering apply to both message kinds before the toast is wrapped.
            it.duration = Toast.LENGTH_SHORT
            it.setGravity(Gravity.CENTER, 0, 0)
        }.let {
            Toaster.wrap(context, it).show()
        }
    }

    @JvmStatic
    @SuppressLint("ShowToast")
    fun showSpaceToastApp(string: String, toastType: Int) {
        // Delegates with the application context, which is then used to inflate the layout and
        // resolve the highlight color.
        showSpaceToast(BaseApp.INSTANCE, string, toastType)
    }

    @JvmStatic
    @SuppressLint("ShowToast")
    fun showToastResApp(@StringRes res: Int) {
        Toaster.makeText(BaseApp.INSTANCE, BaseApp.INSTANCE.getString(res), Toast.LENGTH_SHORT).show()
    }
}
