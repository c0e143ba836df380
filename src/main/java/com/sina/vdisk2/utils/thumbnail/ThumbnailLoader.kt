/*
 * Lets Glide fetch thumbnails for MetaThumbnailModel values. The factory builds a loader that
 * turns each model into a GlideUrl carrying an auth header. The wrapped GlideUrl-to-InputStream
 * loader then streams that URL. URLs already built are kept in the single ModelCache held by the
 * factory, and every loader it creates shares that cache.
 */
package com.sina.vdisk2.utils.thumbnail

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.model.ModelCache
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader

import com.sina.vdisk2.ui.auth.AuthManager
import com.sina.vdisk2.utils.toast.UrlPathEncoder

import java.io.InputStream
import com.sina.vdisk2.rest.LocalHosts

class ThumbnailLoader(
        concreteLoader: ModelLoader<GlideUrl, InputStream>,
        modelCache: ModelCache<MetaThumbnailModel, GlideUrl>
) : BaseGlideUrlLoader<MetaThumbnailModel>(concreteLoader, modelCache) {

    class ThumbnailLoaderFactory : ModelLoaderFactory<MetaThumbnailModel, InputStream> {

        private val modelCache = ModelCache<MetaThumbnailModel, GlideUrl>(500)

        override fun build(factory: MultiModelLoaderFactory): ModelLoader<MetaThumbnailModel, InputStream> {
            return ThumbnailLoader(factory.build(GlideUrl::class.java, InputStream::class.java), modelCache)
        }

        override fun teardown() {
            // do nothing
        }
    }

    /**
     * The MIME type must be non-null, because the !! throws otherwise. Models whose type lacks the
     * image prefix are left to other loaders.
     */
    override fun handles(model: MetaThumbnailModel): Boolean {
        //图片的mimeType以image打头。
        return model.getMimeType()!!.startsWith("image")
    }

    override fun getUrl(model: MetaThumbnailModel, width: Int, height: Int, options: Options?): String {
        // The path must be non-null and is encoded one segment at a time. The root is inserted
        // unencoded.
        return LocalHosts.map("https://service.example/2/thumbnails/${model.getRoot()}/${UrlPathEncoder.encodePath(model.getPath()!!)}?${getSizeParam(width, height)}")
    }

    override fun getHeaders(model: MetaThumbnailModel?, width: Int, height: Int, options: Options?): Headers {
        // The lambda reads the auth header each time headers are requested, so a changed header is
        // picked up.
        return Headers { mapOf("Authorization" to AuthManager.getAuthHeader()) }
    }

    /**
     * Maps the larger of the requested dimensions to the thumbnail size parameter.
     */
    private fun getSizeParam(width: Int, height: Int): String {
        // The larger side decides the tier, so 80x50 and 50x80 both give size=m. Bounds are
        // inclusive, so 60 still gives size=s.
        val biggerSize = Math.max(width, height)
        return when {
            biggerSize <= 60 -> "size=s"
            biggerSize <= 100 -> "size=m"
            biggerSize <= 640 -> "size=l"
            else -> "size=xl"
        }
    }

}
