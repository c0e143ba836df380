package com.sina.vdisk2.utils

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * Watches the window's visible frame and tells the listener how high the soft keyboard is, or that
 * it has gone (then the views go back to their places).
 */
class KeyBroadcastManager(private val activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {

    interface OnKeyboardHeightListener {
        fun onKeyboardHeightChanged(height: Int)

        fun resetViewPositions()
    }

    private var listener: OnKeyboardHeightListener? = null
    private var lastHeight = 0

    fun register(listener: OnKeyboardHeightListener) {
        this.listener = listener
        val observer = activity.window.decorView.viewTreeObserver
        observer.removeOnGlobalLayoutListener(this)
        observer.addOnGlobalLayoutListener(this)
    }

    fun unregister(listener: OnKeyboardHeightListener) {
        if (this.listener === listener) this.listener = null
        activity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val decorView = activity.window.decorView
        val r = Rect()
        decorView.getWindowVisibleDisplayFrame(r)
        // less than a sixth of the screen hidden: no keyboard
        val height = decorView.rootView.height - r.bottom
        val keyboardHeight = if (height > decorView.rootView.height / 6) height else 0
        if (keyboardHeight == lastHeight) return
        lastHeight = keyboardHeight
        if (keyboardHeight > 0) listener?.onKeyboardHeightChanged(keyboardHeight)
        else listener?.resetViewPositions()
    }
}
