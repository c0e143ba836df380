/*
 * Sets up the TBS web core. initX5 applies settings, registers download listeners and starts
 * initX5Environment. When a download reports a code other than 100, or view init fails with no
 * download running, it calls init. init downloads the core unless a stored preference flag shows
 * an earlier successful view init. That flag is written only by onViewInitFinished, so the two
 * entry points share state through shared preferences.
 */
package com.sina.mail.lib.common.utils

import android.app.Application
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsDownloader
import com.tencent.smtt.sdk.TbsListener
import java.util.HashMap

private const val SP_NAME_X5_INIT = "tbs_init_sp"
private const val SP_KEY_X5_INIT = "tbs_init"

/**
 * 用于初始化 x5 内核
 * @ param application Application
 */
fun init(application: Application) {
    downloadTbsCore(application)
}

private fun downloadTbsCore(application: Application) {
    // Defaults to false, so a first run or a failed previous init goes on to reset and download.
    val isTbsInit = SpUtils.getSpValue(SP_NAME_X5_INIT, SP_KEY_X5_INIT, false)
    if (isTbsInit) {
        ///已经初始化
        return
    }

    // Skipping while a download is running avoids resetting the SDK under an active download or
    // starting a second one.
    if (!TbsDownloader.isDownloading()) {

        //重置 x5 内核
        QbSdk.reset(application)

        //配置 Tbs 实验
        applyTbsSettings()

        //下载 Tbs 内核
        TbsDownloader.startDownload(application)
    }
}

/**
 * 初始化 X5 并预加载
 */
fun initX5(application: Application) {

    //配置 Tbs 实验
    applyTbsSettings()

    /* 设置 tbs 监听回调 */
    QbSdk.setTbsListener(object : TbsListener {
        override fun onDownloadFinish(code: Int) {
            VLogger.instance
                .i("X5InitUtil", "onDownloadFinish $code")
            //下载失败重新检测并重启下载
            if (code != 100) {
                VLogger.instance
                    .i("X5InitUtil", "forceStartDownload because onDownloadFinish failed")
                // Re-entering init is still guarded, so it does nothing if the flag is already
                // true or a download is running.
                init(application)
            }
        }

        override fun onDownloadProgress(progress: Int) {
            VLogger.instance
                .d("X5InitUtil", "onDownloadProgress $progress")
        }

        override fun onInstallFinish(code: Int) {
            VLogger.instance
                .i("X5InitUtil", "onInstallFinish $code")
        }
    })

    //预加载 Tbs 内核，无论都否真的替换进内核了
    QbSdk.initX5Environment(application, object : QbSdk.PreInitCallback {
        override fun onViewInitFinished(success: Boolean) {
            VLogger.instance
                .i("X5InitUtil", "onViewInitFinished $success")
            // Stored before the retry below, so that init reads false and does not return early.
            SpUtils.putSpValue(SP_NAME_X5_INIT, SP_KEY_X5_INIT, success)

            //初始化失败重新检测并重启下载
            if (!success && !TbsDownloader.isDownloading()) {
                VLogger.instance
                    .i("X5InitUtil", "forceStartDownload because onViewInitFinished failed")
                init(application)
            }
        }

        override fun onCoreInitFinished() {
            VLogger.instance
                .i("X5InitUtil", "onCoreInitFinished")
        }
    })
}

/**
 * Applied both before each download and before initX5Environment, so either path uses the same
 * loader options.
 */
private fun applyTbsSettings() {
    val map = HashMap<String, Any>()
    map["use_speedy_classloader"] = true
    map["use_dexloader_service"] = true
    QbSdk.initTbsSettings(map)

    // Stops the SDK from downloading the core when not on Wi-Fi, so downloadTbsCore may not finish
    // on mobile data.
    QbSdk.setDownloadWithoutWifi(false)

    QbSdk.disableAutoCreateX5Webview()
}
