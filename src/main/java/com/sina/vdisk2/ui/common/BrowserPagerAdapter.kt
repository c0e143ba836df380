/*
 * Backs an image browser ViewPager: each page inflates an image view, starts an endless level
 * animation on it and loads one item from images. String items load through Glide at the size
 * reported for that URI, and other items load through ImageLoader. In both cases a load listener
 * stops the animation and sets the zoom gestures. The page view itself is the key object, so
 * destroyItem and isViewFromObject work on it directly.
 */
package com.sina.vdisk2.ui.common

import android.animation.ObjectAnimator
import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.sina.mail.lib.common.utils.VLogger
import com.sina.mail.lib.common.widget.imagezoom.ImageViewTouch
import com.sina.vdisk2.ImageLoader
import com.sina.VDisk.R
import com.sina.vdisk2.utils.thumbnail.MetaThumbnailModel
import com.sina.vdisk2.utils.toast.UrlPathEncoder
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils
import com.sina.vdisk2.rest.LocalHosts

internal class BrowserPagerAdapter(private val images: ArrayList<Any?>, private val activity: Activity) : PagerAdapter() {
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView((obj as View))
    }

    override fun getCount(): Int {
        return images.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View = LayoutInflater.from(activity).inflate(com.sina.VDisk.R.layout.vp_item_image, container, false)
        // ImageLevel drives setImageLevel on the view, sweeping 0 to 10000, the full drawable
        // level range, once per second until a listener cancels it.
        val animator: ObjectAnimator = android.animation.ObjectAnimator.ofInt(view.findViewById<ImageViewTouch>(R.id.image), "ImageLevel", 0, 10000)

        animator.duration = 1000

        animator.repeatCount = ObjectAnimator.INFINITE

        animator.start()
        // Zoom stays off while loading; the listener turns it back on only after a successful
        // load.
        view.findViewById<ImageViewTouch>(R.id.image).setScaleEnabled(false)
        val res = images[position]
        var url: String? = null
        if(res is String) {
            VLogger.instance.log("BrowserPagerAdapter", res)
            url = res
            // The reported bitmap size becomes Glide's override, so the image decodes at that size
            // rather than at the view's size.
            val point = PhotoMetadataUtils.getBitmapSize(Uri.parse(url), activity)
            Glide.with(activity).load(url).apply(RequestOptions().override(point.x, point.y).priority(Priority.HIGH).fitCenter()).placeholder(com.sina.VDisk.R.drawable.loading).error(com.sina.VDisk.R.drawable.ic_mime_unknown).listener(ImageLoadListener(animator, view)).into(view.findViewById<ImageViewTouch>(R.id.image))
        } else {
            try {
                if(res is MetaThumbnailModel) {
                    // For thumbnail models the address is built and logged only; a null path
                    // throws here and is caught below.
                    url = LocalHosts.map("https://api.files.example/2/thumbnails/".plus(res.getMimeType()).plus("/")
                            .plus(UrlPathEncoder.encodePath(res.getPath()!!).plus("?size=xl")))
                    VLogger.instance.log("BrowserPagerAdapter", url)
                }
            } catch (e: java.lang.Exception) {
                VLogger.instance.log("BrowserPagerAdapter", e.message)
            }
            // The loader receives the item itself, not url.
            ImageLoader[activity].load(images[position]).placeholder(com.sina.VDisk.R.drawable.loading).error(com.sina.VDisk.R.drawable.ic_mime_unknown).listener(ThumbnailLoadListener(animator, view)).into(view.findViewById<ImageViewTouch>(R.id.image))
        }
        container.addView(view)
        return view
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }
}
