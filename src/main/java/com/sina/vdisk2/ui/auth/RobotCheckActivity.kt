/*
 * Shows a web page for a second verification step and hands the page's answer back to the activity
 * that started it. A caller builds the intent with createIntent, and onCreate loads the page only
 * for a logged-in account, showing a whole-page progress view that the WebViewClient hides when a
 * page finishes. Page script calls android.onSecondaryAuthResult on a WebView thread, and the
 * bridge forwards the value as message 1 to a main-looper handler. The handler returns
 * resultAction and accessId with RESULT_OK and finishes; an empty action or id leaves the page
 * open.
 */
package com.sina.vdisk2.ui.auth

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.lifecycle.ViewModelProviders

import com.sina.VDisk.R
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.binding.OnViewClickListener
import com.sina.vdisk2.VDiskApp
import com.sina.vdisk2.databinding.ActivityRobotCheckBinding
import com.sina.vdisk2.ui.main.TitleBarModel

import kotlinx.android.synthetic.main.activity_robot_check.*

import kotlin.jvm.JvmStatic

class RobotCheckActivity : BaseActivity<ActivityRobotCheckBinding>() {

    companion object IntentFactory {
        @JvmStatic
        fun createIntent(context: Context?, keyUrl: String?, accessId: String?): Intent {
            val intent = Intent(context, RobotCheckActivity::class.java)
            intent.putExtra("keyUrl", keyUrl)
            intent.putExtra("accessId", accessId)
            return intent
        }
    }

    override val layoutId: Int = R.layout.activity_robot_check

    /**
     * Created on first access and scoped to this activity through ViewModelProviders.
     */
    val viewModel by lazy {
        ViewModelProviders.of(this@RobotCheckActivity).get(RobotCheckViewModel::class.java)
    }

    /**
     * Assigned at the end of onCreate; the bridge reads it, so it has to be set before page script
     * calls onSecondaryAuthResult.
     */
    private lateinit var handler: Handler

    /**
     * Empty means no id, and the handler then drops every result.
     */
    private var accessId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.setActivity(this)

        setupTitleBar()
        val keyUrl = intent.getStringExtra("keyUrl")
        // A missing extra is folded into "" so the handler's single isEmpty check covers both
        // cases.
        accessId = intent.getStringExtra("accessId") ?: ""
        setupWebView()

        // When no account is logged in, nothing is loaded and the progress view is never shown.
        if (VDiskApp.getInstance().accountManager.isLoggedIn()) {
            showWholePageProgress()

            // A null or empty keyUrl skips loading.
            if (keyUrl?.isNotEmpty() == true) {
                webview.loadUrl(keyUrl)
            }
        }

        // The main looper moves bridge calls onto the UI thread, where setResult and finish are
        // made.
        handler = Handler(Looper.getMainLooper(), Handler.Callback {
            when (it.what) {
                1 -> {
                    // A null or non-String payload is consumed without effect; returning true
                    // marks the message as handled.
                    val resultAction = it.obj as? String ?: return@Callback true

                    if (resultAction.isEmpty() || accessId.isEmpty()) {
                        return@Callback true
                    }

                    val data = Intent()
                    data.putExtra("resultAction", resultAction)
                    data.putExtra("accessId", accessId)
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
            return@Callback true
        })
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun setupWebView() {
        val w = webview.settings
        // 启用javascript
        w.javaScriptEnabled = true
        // Device model and OS release are inserted between semicolons, so model X on release 10
        // yields "...Android;X;10;zh_CN".
        val ua = "VDiskMobile 3.6.20 Android;" + Build.MODEL + ";" + Build.VERSION.RELEASE + ";" + "zh_CN"

        // 添加js交互接口类，并起别名 android
        webview.addJavascriptInterface(SecondaryAuthBridge(), "android")

        // 不使用缓存
        w.cacheMode = WebSettings.LOAD_NO_CACHE
        w.allowFileAccess = false
        w.userAgentString = ua

        // 滚动条无
        webview.isHorizontalScrollBarEnabled = false
        webview.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        webview.isSaveEnabled = false

        //设置加载监听
        webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                dismissWholePageProgress()
                super.onPageFinished(view, url)
            }
        }
    }

    /**
     * Inner class so it can reach the activity's handler.
     */
    private inner class SecondaryAuthBridge {
        @JavascriptInterface
        fun onSecondaryAuthResult(resultAction: String?) {
            val msg = Message.obtain()
            msg.what = 1
            msg.obj = resultAction
            // Posting the message instead of acting here keeps the result handling on the main
            // thread.
            handler.sendMessage(msg)
        }
    }

    private fun setupTitleBar() {
        // postValue delivers the model to observers asynchronously on the main thread.
        viewModel.titleBarState.postValue(TitleBarModel(
                titleText = "二次验证",
                leftText = getString(R.string.go_back),
                isLeftVisible = true,
                isRightIconVisible = false,
                leftClickConsumer = object : OnViewClickListener {
                    override fun accept(v: View) {
                        when (v.id) {
                            // Only the left title view goes back; no result is set here.
                            R.id.tvTitleBarLeft -> onBackPressed()
                        }
                    }
                }
        ))
    }
}
