/*
 * Glide listener for full images in BrowserPagerAdapter: when the request ends, it cancels the
 * page's level animation and sets the zoom gestures by outcome.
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

class ImageLoadListener(private val animator: ObjectAnimator, private val view: View) : RequestListener<Drawable> {
    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        animator.cancel()
        view.findViewById<ImageViewTouch>(R.id.image).setScaleEnabled(true)
        // Returning false lets Glide still put the drawable on the target.
        return false
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        animator.cancel()
        // After a failure, scale, scroll and double tap are all off, leaving the error image
        // fixed.
        view.findViewById<ImageViewTouch>(R.id.image).setScaleEnabled(false)
        view.findViewById<ImageViewTouch>(R.id.image).setScrollEnabled(false)
        view.findViewById<ImageViewTouch>(R.id.image).setDoubleTapEnabled(false)
        return false
    }
}
