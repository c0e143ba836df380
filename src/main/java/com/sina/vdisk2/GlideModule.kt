/*
 * Configures Glide for the app. It sets a 512 MB disk cache named "vdisk-glide" in internal cache
 * storage and a 20 MB LRU memory cache. It also registers ThumbnailLoader so MetaThumbnailModel
 * requests load as InputStreams.
 */
package com.sina.vdisk2

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.module.AppGlideModule
import com.sina.vdisk2.utils.thumbnail.MetaThumbnailModel
import com.sina.vdisk2.utils.thumbnail.ThumbnailLoader
import java.io.InputStream

@com.bumptech.glide.annotation.GlideModule
class GlideModule : AppGlideModule() {

    /**
     * With manifest parsing disabled, only modules found through the annotation are used.
     */
    override fun isManifestParsingEnabled(): Boolean = false

    /**
     * 512*1024*1024L is 536,870,912 bytes. 20*1024*1024 is 20,971,520, which fits in Int before
     * toLong.
     */
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setDiskCache(
            InternalCacheDiskCacheFactory(
                context,
                diskCacheName(context),
                diskCacheSize()
            )
        )
            .setMemoryCache(LruResourceCache(memoryCacheSize().toLong()))
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // prepend puts this factory ahead of any loader already registered for the same model and
        // data types, so it is tried first.
        registry.prepend(
            MetaThumbnailModel::class.java,
            InputStream::class.java, ThumbnailLoader.ThumbnailLoaderFactory()
        )
    }

    /**
     * 磁盘缓存大小 512MB
     */
    private fun diskCacheSize() = 512 * 1024 * 1024L

    /**
     * 磁盘缓存文件名
     */
    private fun diskCacheName(context: Context) = "vdisk-glide"

    /**
     * 内存缓存大小 20MB
     */
    private fun memoryCacheSize() = 20 * 1024 * 1024
}
