package com.sina.vdisk2

import com.qq.e.comm.managers.setting.GlobalSetting
import com.sina.mail.lib.common.base.BaseApp
import com.sina.mail.lib.common.base.NetworkWatcher
import com.sina.mail.lib.common.utils.initX5
import com.sina.vdisk2.ui.ad.AdManager
import com.sina.vdisk2.ui.auth.AccountManager
import com.sina.vdisk2.ui.sync.download.DownloadManager
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.umeng.commonsdk.UMConfigure

/**
 * The application: sets up the analytics, ad, X5 and Weibo SDKs and holds what the screens reach
 * through it (network watcher, account and download managers, the Weibo API).
 */
class VDiskApp : BaseApp() {

    companion object {
        @JvmStatic
        fun getInstance(): VDiskApp = BaseApp.instance as VDiskApp
    }

    val networkMonitor = NetworkWatcher()

    val accountManager get() = AccountManager

    val downloadManager get() = DownloadManager

    var wbApi: IWBAPI? = null
        private set

    override fun onCreate() {
        super.onCreate()
        // Downloads and uploads run on Wi-Fi only unless metered networks are allowed.
        networkMonitor.updateAvailability(AccountManager.allowMeteredTransmission)

        UMConfigure.init(this, "UMENG_APP_KEY_PLACEHOLDER", "vdisk", UMConfigure.DEVICE_TYPE_PHONE, null)
        GlobalSetting.setPersonalizedState(if (AdManager.isPersonalizedAd()) 1 else 0)
        initX5(this)

        wbApi = WBAPIFactory.createWBAPI(this).apply {
            registerApp(this@VDiskApp, AuthInfo(this@VDiskApp, "YOUR_APP_KEY",
                    "https://api.weibo.com/oauth2/default.html", "all"))
        }
    }
}
