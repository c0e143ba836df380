/*
 * Shows a PDF in a WebView by loading a viewer page bundled in the app assets and passing the file
 * path as a query parameter. Requests to the asset host are answered by a WebViewAssetLoader:
 * /assets/ comes from the APK assets and /storage/ comes from files on device storage. This lets
 * the viewer read local files over an https origin while direct file and content access stay off.
 * Call setChromeClient before setupWebViewClient, because the web client captures the callback
 * when it is built, and call loadPdf last. Page completion and console errors are reported through
 * ViewerCallback.
 */
package com.sina.vdisk2.reader

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.MimeTypeMap
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.webkit.WebViewAssetLoader

import java.io.File
import java.io.FileInputStream

@SuppressLint("SetJavaScriptEnabled")
class PdfReaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    companion object
    {

    }

    /**
     * Zoom, wide viewport and overview mode make the viewer page start fitted to the screen;
     * JavaScript and DOM storage are on for the script-driven viewer, and no cache means every
     * load goes back through the interceptor.
     */
    init {
        settings.run {
            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptEnabled = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            useWideViewPort = true
            loadWithOverviewMode = true //是pdf缩放全屏显示

            @Suppress("DEPRECATION")
            domStorageEnabled = true
        }
        isHorizontalScrollBarEnabled = true //水平滚动条显示
        isVerticalScrollBarEnabled = true  //垂直滚动条显示
        overScrollMode = WebView.OVER_SCROLL_NEVER //取消过度滚动效果。
        // File and content URL access are off, so local files reach the page only through the
        // /storage/ handler.
        settings.apply {
            allowFileAccess = false;
            allowContentAccess = false;
        }

    }

    /**
     * Set by setChromeClient and read by setupWebViewClient; if setupWebViewClient runs first,
     * this is null and onPageReady is never delivered.
     */
    private var callback: ViewerCallback? = null


    fun addToContainer(parent: ViewGroup,  layoutParam: ViewGroup.LayoutParams)
    {
        parent.addView(this, layoutParam)
    }


    fun setChromeClient(cb: ViewerCallback)
    {
        callback = cb
        webChromeClient = ConsoleWebChromeClient(cb)
    }

    fun setupWebViewClient()
    {
        // The loader only answers requests on its default domain, appassets.androidplatform.net,
        // which is why loadPdf uses that host.
        val assetLoader = WebViewAssetLoader.Builder()
            .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(context))
            .addPathHandler("/storage/", SdcardStoragePathHandler())
            .build()

        webViewClient = AssetWebViewClient(assetLoader, callback)
    }

    fun loadPdf(path: String)
    {
        // Uri.encode keeps the path as one parameter, e.g. /storage/emulated/0/a b.pdf becomes
        // %2Fstorage%2Femulated%2F0%2Fa%20b.pdf, which the viewer decodes and requests back
        // through SdcardStoragePathHandler.
        loadUrl("https://appassets.androidplatform.net/assets/pdfjs-3.4.120-legacy-dist/web/viewer.html?file=${Uri.encode(path)}")
    }


    interface ViewerCallback
    {
        fun onPageReady()
        fun onLoadError()
    }


    /**
     * Assets
     */
    class AssetWebViewClient(
        private val assetLoader: WebViewAssetLoader,
        private val callback: ViewerCallback?
    ) : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            callback?.onPageReady()
        }

        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            // Null URLs and URLs matching no registered path fall back to default handling.
            return request?.url?.let { assetLoader.shouldInterceptRequest(it) }
                ?: super.shouldInterceptRequest(view, request)
        }
    }

    /**
     * 将 /storage/ 下的请求映射为本地文件
     */
    class SdcardStoragePathHandler() : WebViewAssetLoader.PathHandler {
        override fun handle(_path: String?): WebResourceResponse? {
            // The loader hands over the path with the /storage/ prefix removed, so it is added
            // back: emulated/0/a.pdf becomes /storage/emulated/0/a.pdf, with extension pdf.
            val path: String = "/storage/$_path"
            val extension = MimeTypeMap.getFileExtensionFromUrl(path)
            // Null for an unknown extension, in which case the response carries a null MIME type.
            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            return try {
                // Canonicalizing resolves .. segments and symlinks, so /storage/../data/x falls
                // outside the root and gets null; the trailing separator also rejects siblings
                // such as /storageX.
                val root = File("/storage").canonicalFile
                val file = File(path).canonicalFile
                if (!file.path.startsWith(root.path + File.separator)) {
                    return null
                }
                WebResourceResponse(
                    mimeType,
                    "UTF-8",
                    FileInputStream(file)
                )
            } catch (e: Exception) {
                // A missing or unreadable file ends here, and null makes AssetWebViewClient fall
                // back to super.shouldInterceptRequest.
                null
            }
        }
    }

    /**
     * 控制台WebChrome客户端
     * @property callback ViewerCallback
     * @constructor
     */
    class ConsoleWebChromeClient(
        private val callback: ViewerCallback
    ) : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            // Every console error except those containing _initializeOptions counts as a load
            // failure, so onLoadError can fire several times for one load.
            if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                if (!consoleMessage.message().contains("_initializeOptions")) {
                    callback.onLoadError()
                }
            }

            return super.onConsoleMessage(consoleMessage)
        }
    }


}
