/*
 * Binding adapters that load images into ImageViews through ImageLoader, choosing request options
 * by the kind of source value.
 */
package com.sina.vdisk2.utils.binding

import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.databinding.BindingAdapter

import com.bumptech.glide.request.RequestOptions
import com.sina.VDisk.R
import com.sina.vdisk2.ImageLoader

object ImageBindingAdapter {

    @JvmStatic
    @BindingAdapter("bind_imageView_source")
    fun loadImage(view: ImageView, value: Any?) {
        // Resource ids and drawables load as they are. Anything else, including null or a URL,
        // gets the mime image as placeholder and error image and is center-cropped.
        if (value is Int || value is Drawable) {
            ImageLoader[view.context]
                    .load(value)
                    .into(view)
        } else {
            ImageLoader[view.context]
                    .load(value)
                    .apply(
                            RequestOptions()
                                    .placeholder(R.drawable.ic_mime_img)
                                    .error(R.drawable.ic_mime_img)
                                    .centerCrop()
                    )
                    .into(view)
        }
    }

    @JvmStatic
    @BindingAdapter("bind_imageView_url_circle")
    fun loadCircleImage(view: ImageView, url: String?) {
        // A null or empty URL returns before any request, so the view keeps whatever it showed
        // before.
        if (url.isNullOrEmpty()) return
        ImageLoader[view.context]
                .load(url)
                .apply(
                        RequestOptions()
                                .circleCrop()
                )
                .into(view)
    }
}
