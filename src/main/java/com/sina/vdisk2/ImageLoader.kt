package com.sina.vdisk2

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * The app's entry to Glide: ImageLoader[context].load(...).
 */
object ImageLoader {
    operator fun get(context: Context): RequestManager = Glide.with(context)
}
