/*
 * Builds the rows of the settings list as MoreItemData and wraps the check-in calls on the wb API.
 * buildItems clears and refills one shared list on each call and returns that same list object. A
 * list returned earlier therefore changes with the next build. Rows of type 0 are section titles,
 * type 1 are normal rows and type 2 is the download-path row. status holds a row's toggle value
 * and desc holds extra text.
 */
package com.sina.vdisk2.ui.auth

import android.annotation.SuppressLint
import com.sina.VDisk.R
import com.sina.vdisk2.db.entity.User
import com.sina.vdisk2.rest.ApiManager
import com.sina.vdisk2.rest.pojo.CheckInInfo
import com.sina.vdisk2.ui.ad.AdManager
import com.sina.vdisk2.utils.FileSizeFormatter
import com.sina.vdisk2.utils.VDiskFileManager
import io.reactivex.Single
import java.util.ArrayList
import java.util.HashMap

object SettingsMenu {
    /**
     * Reused across buildItems calls, never replaced.
     */
    private val items: ArrayList<MoreItemData> = ArrayList()

    /**
     * consumed and quota are numeric strings parsed to Double. buildUserEntity stores "0" when the
     * server leaves them out.
     */
    fun formatQuota(user: User?): String {
        return StringBuilder().append(FileSizeFormatter.formatFileSize(user?.consumed!!.toDouble()))
            .append(" / ")
            .append(FileSizeFormatter.formatFileSize(user?.quota!!.toDouble())).toString()
    }

    fun fetchCheckInStatus(): Single<CheckInInfo> {
        return ApiManager.wbApi.getCheckInStatus()
    }

    fun checkInWithMessage(message: String): Single<CheckInInfo> {
        val data = HashMap<String, String>()
        // The message is sent as the single "msg" field.
        data["msg"] = message
        return ApiManager.wbApi.checkIn(data)
    }

    fun fetchCheckInInfo(): Single<CheckInInfo> {
        return ApiManager.wbApi.getCheckInInfo()
    }

    @SuppressLint("SdCardPath")
    fun buildItems(): ArrayList<MoreItemData> {
        items.clear()
        // The title rows carry ids 0, 4 and 6 and resId 0.
        items.add(MoreItemData(0, com.sina.VDisk.R.string.app_name, 0, 0))
        items.add(MoreItemData(1, R.string.backup_address, 1, R.drawable.ic_address, underLine = true))
        // Status 1 means metered transmission is allowed, 0 means it is not.
        if (AccountManager.allowMeteredTransmission) {
            items.add(MoreItemData(2, R.string.use_4g, 1, R.drawable.ic_4g, 1, underLine = true))
        } else {
            items.add(MoreItemData(2, R.string.use_4g, 1, R.drawable.ic_4g, 0, underLine = true))
        }    //     定制广告
        // Status is 1 when personalized ads are off, as the row's text ("turn them off") says.
        val personalizedAd = if(!AdManager.isPersonalizedAd())1 else 0

         items.add(MoreItemData(10, R.string.personalized_ad, 1, R.drawable.ic_market_ad, personalizedAd, underLine = true))

        // The cache size is measured again on every build, so the row shows the current size.
        val cacheSize = VDiskFileManager.getCacheSize()
        val capacity = FileSizeFormatter.formatFileSize(cacheSize)
        items.add(MoreItemData(3, R.string.clear_cache, 1, R.drawable.ic_clear_cache,desc = capacity))
        items.add(MoreItemData(4, com.sina.VDisk.R.string.app_name, 0, 0))
        // The "/storage/emulated/0/" part of the path is shown as "/sdcard/", which is why the
        // SdCardPath lint warning is suppressed.
        val path = VDiskFileManager.getDownloadRootDir().absolutePath
        items.add(
            MoreItemData(
                5,
                R.string.set_download_path,
                2,
                R.drawable.ic_setting,
                desc = path.replace("/storage/emulated/0/", "/sdcard/")
            )
        )
        items.add(MoreItemData(6, com.sina.VDisk.R.string.app_name, 0, 0))
        items.add(MoreItemData(7, R.string.feed_back, 1, R.drawable.ic_feed, underLine = true))
        items.add(MoreItemData(8, R.string.customer_server, 1, R.drawable.ic_weibo, underLine = true))
        items.add(MoreItemData(9, R.string.version, 1, R.drawable.ic_version, desc = "v3.6.9"))
        return items
    }
}
