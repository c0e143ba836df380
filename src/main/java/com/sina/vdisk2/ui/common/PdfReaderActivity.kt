/*
 * Shows a PDF, given by path, in a PdfReaderView, and may follow the first ready page with a
 * full-screen video ad. initViews reads the path and fileName extras that Launcher.start puts in,
 * registers a callback and loads the file; a load error sends the file to OtherFilePreviewActivity
 * instead. checkAdShow asks AdManager2, and only when the answer says to show does
 * loadFullScreenAd fetch an ad, show it once cached and bind AdInteractionListener. The share icon
 * hands the same path to another app as a PDF view intent.
 */
package com.sina.vdisk2.ui.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.utils.RxSchedulers
import com.sina.mail.lib.common.utils.VLogger
import com.sina.vdisk2.databinding.ActivityPdfReaderBinding
import com.sina.vdisk2.error.handleError
import com.sina.vdisk2.reader.PdfReaderView
import com.sina.vdisk2.reader.ReaderActivity
import com.sina.vdisk2.rest.pojo.ADShowPojo
import com.sina.vdisk2.ui.ad.AdManager2
import com.sina.vdisk2.utils.toast.ToastUtils
import com.uber.autodispose.AutoDispose

import io.reactivex.functions.Consumer

import java.io.File

class PdfReaderActivity : BaseActivity<ActivityPdfReaderBinding>() {

    override val layoutId: Int
        get() = R.layout.activity_pdf_reader

    /**
     * Created in initViews; every later use goes through safe calls, so a null view turns those
     * calls into no-ops.
     */
    private var pdfView: PdfReaderView? = null

    override fun initViews() {
        super.initViews()
        setupToolbar()

        // 初始化 PDF 查看器
        pdfView = PdfReaderView(this)?.apply {
            // The viewer is added to flPdfView, filling it both ways, before the path is checked,
            // so it exists even when loading is skipped.
            addToContainer(binding.flPdfView, android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT
            ))
        }

        val path = intent.getStringExtra("path")
        // A null or empty path shows a toast and returns, so no callback is set and no load or ad
        // check happens, and the title is never set here.
        if (path.isNullOrEmpty()) {
            ToastUtils.showToast(this, "无法加载该文件")
            return
        }

        val fileName = intent.getStringExtra("fileName")
        try {
            this.pdfView?.setChromeClient(object : PdfReaderView.ViewerCallback {
                // 只处理第一次页面就绪：加载成功则检查广告，否则改用其他预览方式
                var complete = false
                var success = true

                // onLoadError only marks the failure, and the choice is made at the next
                // onPageReady. For example, an error and then a page ready opens the other preview
                // and finishes. A page ready with no earlier error runs checkAdShow once. An error
                // after the first page ready changes nothing.
                override fun onLoadError() {
                    success = false
                }

                override fun onPageReady() {
                    if (success) {
                        if (!complete) {
                            complete = true
                            checkAdShow()
                        }
                    } else {
                        if (!complete) {
                            complete = true
                            // 如果 PDF 加载失败，跳转到 OtherFilePreviewActivity
                            OtherFilePreviewActivity.startPreview(this@PdfReaderActivity, path)
                            finish()
                        }
                    }
                }
            })
            this.pdfView?.setupWebViewClient()
            this.pdfView?.loadPdf(path)
            // This runs only if loadPdf returned without throwing; a null fileName falls back to
            // the default title.
            binding.toolbar.tvTitleBarTitle.text = fileName ?: "文件预览"
        } catch (e: Throwable) {
            ToastUtils.showToast(this, "无法加载该文件")
        }
    }

    private fun checkAdShow() {
        // Errors pass through handleError and are then replaced by an empty stream, so a failed
        // check just completes and shows no ad. The subscription is tied to scopeProvider through
        // AutoDispose.
        AdManager2.checkAdShow("15").toObservable()
            .subscribeOn(RxSchedulers.ioScheduler)
            .compose(handleError())
            .observeOn(RxSchedulers.mainThreadScheduler())
            .onErrorResumeNext(EmptyOnErrorFunction)
            .`as`(AutoDispose.autoDisposable<ADShowPojo>(scopeProvider))
            .subscribe(Consumer<ADShowPojo> { adShowPojo ->
                if (adShowPojo.isShow) {
                    loadFullScreenAd();
                }
            })

    }

    private fun loadFullScreenAd() {
        val hVdisk_BANNER = "YOUR_AD_CODE_ID"
        TTAdSdk.getAdManager()
            .createAdNative(this)
            .loadFullScreenVideoAd(
                AdSlot
                    .Builder()
                    .setCodeId(hVdisk_BANNER)
                    .setSupportDeepLink(true)
                    .setOrientation(2)
                    .setAdLoadType(TTAdLoadType.LOAD)
                    .build(),
                object : TTAdNative.FullScreenVideoAdListener {
                    // A failed ad load is only logged under ReaderActivity.TAG, and the reader
                    // stays as it is.
                    override fun onError(err: Int, msg: String?) {
                        VLogger.getInstance()
                            .error(
                                ReaderActivity.TAG,
                                "插屏广告错误码: " + err + " 错误信息: " + msg
                            )
                    }

                    override fun onFullScreenVideoAdLoad(ttFullScreenVideoAd: TTFullScreenVideoAd?) {}
                    override fun onFullScreenVideoCached() {}
                    // Only this overload shows the ad: it is displayed once cached and then bound
                    // to AdInteractionListener. A null ad does nothing.
                    override fun onFullScreenVideoCached(adFullVideo: TTFullScreenVideoAd?) {
                        adFullVideo?.showFullScreenVideoAd(this@PdfReaderActivity)
                        adFullVideo?.let { bindAdListener(it) }
                    }
                })
    }

    private fun setupToolbar() {
        binding.toolbar.tvTitleBarRight.visibility = View.GONE
        binding.toolbar.tvTitleBarLeft.setText(R.string.go_back)
        binding.toolbar.tvTitleBarLeft.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })
        binding.toolbar.ivTitleBarRightIcon.apply {
            setImageDrawable(
                ContextCompat.getDrawable(this@PdfReaderActivity, R.drawable.btn_share)
            )
            visibility = View.VISIBLE
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The path is read again from the intent at click time; a null or empty path
                    // means the click does nothing.
                    val path = intent.getStringExtra("path")

                    if (!path.isNullOrEmpty()) {
                        openFileWithIntent(File(path), this@PdfReaderActivity)
                    }
                }
            })
        }
    }

    private fun bindAdListener(ads: TTFullScreenVideoAd) {
        ads?.setFullScreenVideoAdInteractionListener(AdInteractionListener(this@PdfReaderActivity))
    }

    companion object Launcher {
        @JvmStatic
        fun start(context: Context, path: String?, fileName: String?) {
                // The extra keys must stay "path" and "fileName" to match what initViews reads; a
                // null path ends in the load error toast.
                Intent(context, PdfReaderActivity::class.java)
                    .putExtra("path", path)
                    .putExtra("fileName", fileName)
              .also { context.startActivity(it) }
        }
    }

    internal fun openVipPage() {
        val title = getString(R.string.vip_title)
        WebViewActivity.start(this, "https://app.example/wap/vip/index", title, true)
    }

    private fun openFileWithIntent(file: File, activity: Context) {
        try {
            // 1. 构建 Intent 对象，它告诉系统你想要执行的操作
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // 在新任务栈中启动 Activity
            // This gives the receiving app temporary read access to the FileProvider URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) // 添加临时权限给目标应用
            intent.putExtra("fromVdisk", true)

            // 2. 获取文件的 URI
            val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // API 24 及以上使用 FileProvider 获取内容 URI
                FileProvider.getUriForFile(
                    activity,
                    "com.sina.VDisk.fileprovider",
                    file
                )
            } else {
                // 对于低版本，直接使用文件 URI
                Uri.fromFile(file)
            }
            // The type is always PDF, whatever the file's name or contents.
            val type = "application/pdf"
            intent.setDataAndType(uri, type)

            // 3. 启动第三方应用
            activity.startActivity(intent)

        } catch (e: Exception) {
            // Failures, such as no app handling the intent or a file outside FileProvider's
            // configured paths, are only logged, and the user sees nothing.
            Log.e("FileOpenUtil", e.message, e)
        }
    }
}
