/*
 * Listener for thumbnail loads started through ImageLoader in BrowserPagerAdapter, with the same
 * handling as ImageLoadListener. The level animation is cancelled either way, and zoom is enabled
 * only after success.
 */
package com.sina.vdisk2.ui.common

import android.animation.ObjectAnimator
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.sina.mail.lib.common.widget.imagezoom.ImageViewTouch
import com.sina.VDisk.R

class ThumbnailLoadListener(private val animator: ObjectAnimator, private val view: View) : RequestListener<Drawable> {
    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        animator.cancel()
        view.findViewById<ImageViewTouch>(R.id.image).setScaleEnabled(true)
        // Returning false leaves display of the drawable to the normal request.
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        animator.cancel()
        // Failure turns off scale, scroll and double tap, so the error image can't be moved.
        view.findViewById<ImageViewTouch>(R.id.image).setScaleEnabled(false)
        view.findViewById<ImageViewTouch>(R.id.image).setScrollEnabled(false)
        view.findViewById<ImageViewTouch>(R.id.image).setDoubleTapEnabled(false)
        return false
    }
}
