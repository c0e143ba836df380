/*
 * Shows a web page whose URL, title and login flag come from the intent, with a title bar and two
 * handlers: retry, and open system settings. Every load goes through loadUrl2, which does nothing
 * except set the loading flag unless the account is logged in. With login set, it first fetches
 * account info. Matching requests are then intercepted and re-sent through OkHttp with auth
 * headers. authBaseUri, taken from the starting URL, decides through sendsAuthTo which requests
 * get headers and whether the page's JavaScript bridge may open a pay dialog. Link clicks are
 * rerouted through loadUrl2 and mark the history as navigable for the back button.
 */
package com.sina.vdisk2.ui.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProviders
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.callback.Callback
import com.sina.mail.lib.common.binding.OnViewClickListener
import com.sina.vdisk2.VDiskApp
import com.sina.vdisk2.databinding.ActivityWebviewBinding
import com.sina.vdisk2.rest.LocalHosts
import com.sina.vdisk2.rest.pojo.AccountInfo
import com.sina.vdisk2.ui.auth.AuthManager
import com.sina.vdisk2.ui.main.TitleBarModel
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import kotlinx.android.synthetic.main.activity_webview.*
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * 网页 Activity
 */
class WebViewActivity : BaseActivity<ActivityWebviewBinding>() {

    val tag = "WebViewActivity"
    val viewModel: WebViewModel by lazy {
        ViewModelProviders.of(this).get(WebViewModel::class.java)
    }
    /**
     * Set once from the intent; it enables both account fetching before loads and header injection
     * in shouldInterceptRequest.
     */
    var loginRequired = false
        private set
    /**
     * Becomes true on the first in-page link, after which back steps through WebView history
     * instead of closing.
     */
    var urlLoadedByOverride = false
    /**
     * Written on the main thread in initViews and read in shouldInterceptRequest, which WebView
     * calls off the main thread; volatile makes the write visible there.
     */
    @Volatile
    private var authBaseUri: Uri? = null


    override fun initViews() {
        // The WebView is configured before any load so the client, interceptor and bridge are in
        // place for the first request.
        setupWebView()
        binding.lifecycleOwner = this
        binding.activity = this
        super.initViews()
        viewModel.url.value = intent.getStringExtra("url")
        viewModel.title.value = intent.getStringExtra("title")
        loginRequired = intent.getBooleanExtra("login", false)
        // Must be set before loadUrl2, because sendsAuthTo returns false while this is null and no
        // request would get headers.
        authBaseUri = viewModel.url.value?.let { Uri.parse(it.trim()) }

        loadUrl2(viewModel.url.value)

        setupTitleBar()


        // Retry re-runs the same load path with the starting URL.
        binding.firstHandler = Callback<Any> {
            loadUrl2(viewModel.url.value)
        }

        binding.secondHandler = Callback<Any> {
            val intent = Intent(android.provider.Settings.ACTION_SETTINGS)
            startActivity(intent)
        }

    }

    private fun setupTitleBar() {
        viewModel.titleBarState.postValue(
            TitleBarModel(
                titleText = viewModel.title.value ?: "",
                leftText = getString(R.string.go_back),
                isLeftVisible = true,
                leftClickConsumer = object : OnViewClickListener {
                    override fun accept(view: View) {
                        // Only the left title-bar view triggers back; clicks reported from other
                        // views are ignored.
                        if (view.id == R.id.tvTitleBarLeft) onBackPressed()
                    }
                }
            )
        )
    }

    override val layoutId: Int get() {
        return R.layout.activity_webview
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {

        val settings = webview.settings

        settings.javaScriptEnabled = true

        // Exposes JsBridge to page scripts under the name "callback".
        webview.addJavascriptInterface(JsBridge(), "callback")

        settings.apply {
            cacheMode = WebSettings.LOAD_NO_CACHE//不使用缓存
            allowFileAccess = false//是否允许访问文件
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                allowFileAccessFromFileURLs = false
                allowUniversalAccessFromFileURLs = false
            }
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            WebView.setWebContentsDebuggingEnabled(true)

        webview.isHorizontalScrollBarEnabled = false//水平不显示小方块
        webview.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY//滚动条风格
        webview.isSaveEnabled = false

        webview.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                // Only requests that pass sendsAuthTo are re-fetched with headers, and only in
                // login mode. Both http and https go to interceptRequest; other schemes and every
                // other request use the default WebView loading.
                if (loginRequired && request != null && sendsAuthTo(request.url)) {
                    if (request.url.scheme == "http") return interceptRequest(request)
                    if (request.url.scheme == "https") return interceptRequest(request)
                }
                return super.shouldInterceptRequest(view, request)
            }

            override fun onLoadResource(view: WebView, url: String) {
                Log.e(tag, url)
                super.onLoadResource(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                dismissWholePageProgress()
                super.onPageFinished(view, url)
            }

            // Every navigation goes back through loadUrl2, so in login mode each link click
            // fetches account info again before loading.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                urlLoadedByOverride = true
                loadUrl2(url)
                return true
            }
        }
        webview.webChromeClient = ChromeClient()

    }

    override fun onBackPressed() {
        // Before any link click the history holds only the start page, so back closes the
        // activity.
        if (webview.canGoBack() && urlLoadedByOverride)
            webview.goBack()
        else
            super.onBackPressed()
    }

    private inner class JsBridge {

        /**
         * Called from page script on a WebView background thread. Reading webview.url and showing
         * the dialog need the UI thread, hence runOnUiThread.
         */
        @JavascriptInterface
        fun clickOnAndroid(openId: String, content: String) {
            Log.e(tag, openId)
            Log.e(tag, content)
            runOnUiThread {
                // The pay dialog opens only while the current page passes the same host and scheme
                // check used for header injection.
                if (sendsAuthTo(webview.url?.let { Uri.parse(it) })) PayDialog.newInstance(openId, content).show(supportFragmentManager, tag)
            }
        }

    }

    private fun sendsAuthTo(uri: Uri?): Boolean {
        val base = authBaseUri ?: return false
        val host = uri?.host ?: return false
        if (!host.equals(base.host, ignoreCase = true)) return false
        return uri.scheme == "https" || uri.scheme == base.scheme
    }

    private fun interceptRequest(request: WebResourceRequest?): WebResourceResponse? {
        // Without an access token this returns null, and WebView loads the request itself without
        // headers.
        AuthManager.getAccessToken()?.let { token ->
            return try {

                // The user agent carries the account uid, device model and OS release.
                val userAgent: String = ("VDiskMobile 3.6.9 " + token.uid
                        + " Android;" + Build.MODEL
                        + ";" + Build.VERSION.RELEASE
                        + ";zh_CN")
                val authHeader = AuthManager.getAuthHeader()

                val client = OkHttpClient()
                val builder: Request.Builder = Request.Builder()

                // The URL is passed through LocalHosts.map before the request is built.
                builder.url(LocalHosts.map(request!!.url.toString().trim()))
                builder.header("Authorization", authHeader)
                builder.header("User-Agent", userAgent)
                builder.header("User-Client", "Android")
                // Runs synchronously; this is allowed here because shouldInterceptRequest runs off
                // the main thread.
                val response: Response = client.newCall(builder.build()).execute()

                val body = response.body()

                // The MIME type is passed as null.
                WebResourceResponse(null, response.header("content-encoding", "utf-8"), body?.byteStream())
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                // Any failure returns null, so WebView falls back to its own unauthenticated
                // request.
                null
            }

        }
        return null
    }


    private class ChromeClient : WebChromeClient() {

    }

    /**
     * Sets loading to false and shows progress when logged in; when logged out it sets loading to
     * true and hides progress without loading anything. With login required, a failed account
     * fetch takes the same loading-true path; a successful one loads url as given, without
     * LocalHosts.map. Without login, the url is mapped through LocalHosts.map first.
     */
    private fun loadUrl2(url: String?) {
        if (VDiskApp.getInstance().accountManager.isLoggedIn()) {
            viewModel.loading.postValue(false)
            showWholePageProgress()
            if (loginRequired) {
                AuthManager.fetchAccountInfo().toObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(Function<Throwable, ObservableSource<out AccountInfo>> {
                        it.printStackTrace()
                        dismissWholePageProgress()
                        viewModel.loading.postValue(true)
                        return@Function Observable.empty<AccountInfo>()
                    })
                    .doOnNext(Consumer<AccountInfo> { webview.loadUrl(url) })
                    .`as`(AutoDispose.autoDisposable(autoDisposeOnDestroy))
                    .subscribe()
            } else {
                webview.loadUrl(url?.let { LocalHosts.map(it) })
            }
        } else {
            viewModel.loading.postValue(true)
            dismissWholePageProgress()
        }
    }

    companion object {
        /**
         * login defaults to false, in which case no account fetch or header injection happens.
         */
        fun start(context: Context, url: String, title: String, login: Boolean = false) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            intent.putExtra("login", login)
            context.startActivity(intent)
        }
    }

}
