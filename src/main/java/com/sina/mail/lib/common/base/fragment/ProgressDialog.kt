/*
 * Builds the dialog's view in code instead of inflating a layout: onCreateView makes the dialog
 * window's background transparent and returns a FrameLayout holding a wrap-content ProgressBar
 * centered by gravity.
 */
package com.sina.mail.lib.common.base.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment

/**
 * The full-page progress dialog of BaseActivity: a spinner in the middle of a clear window.
 */
class ProgressDialog : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // dialog is null when the fragment is shown embedded rather than as a dialog, and the ?.
        // calls then skip the background change.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return FrameLayout(inflater.context).apply {
            addView(
                ProgressBar(inflater.context),
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
                )
            )
        }
    }
}
