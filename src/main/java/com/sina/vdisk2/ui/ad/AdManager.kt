/*
 * Decides when a splash ad may appear and opens SplashAdActivity to show it. An ad is allowed only
 * if more than five minutes have passed since the last exposure, which is kept in shared
 * preferences, and the current screen is not a splash, guide, ad or login screen. On launch with
 * an access token, the current account is loaded and its ad config for spot "29" decides whether a
 * self-closing splash is shown. Without a token, the full splash is shown instead, and it then
 * routes on to login. The personalized-ad choice is written both to the ad SDK and to preferences.
 */
package com.sina.vdisk2.ui.ad

import android.app.Activity
import com.qq.e.comm.managers.setting.GlobalSetting
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.utils.RxSchedulers
import com.sina.mail.lib.common.utils.SpUtils
import com.sina.vdisk2.db.VDiskDb
import com.sina.vdisk2.db.entity.User
import com.sina.vdisk2.ui.auth.AccountManager
import com.sina.vdisk2.ui.auth.AuthManager
import com.sina.vdisk2.ui.auth.LoginActivity
import com.sina.vdisk2.ui.common.GuideActivity
import com.sina.vdisk2.ui.common.SplashActivity
import io.reactivex.Single

/**
 * Description 广告管理类
 */
object AdManager {

    /**
     * 5分钟展示一次
     */
    private fun isAdIntervalPassed(): Boolean {
        // The default of 0 means that when no time has been saved yet, the interval always counts
        // as passed.
        val lastTime = SpUtils.getSpValue("ad_common_category", "ad_last_time_key", 0L)
        val now = System.currentTimeMillis()
        // The limit is 300000 ms and the comparison is strict: for example, last 10:00:00.000 and
        // now 10:05:00.001 gives 300001 > 300000, so an ad may show, while exactly five minutes
        // gives false.
        return now - lastTime > 1000 * 60 * 5
    }

    fun shouldShowAd(activity: Activity): Boolean {
        // The interval is checked first, so the activity test runs only once the interval has
        // passed.
        return isAdIntervalPassed() && isEligibleActivity(activity)
    }

    fun saveLastAdTime(time: Long) {
        // This writes the same key that isAdIntervalPassed reads; GdtAdSplashFragment calls it
        // when an ad is exposed.
        SpUtils.putSpValue("ad_common_category", "ad_last_time_key", time)
    }

    fun showSplash(activity: Activity, onlyFinish: Boolean = false) {
        // When onlyFinish is true, SplashAdActivity closes itself back to the caller instead of
        // opening the main or login screen.
        activity.startActivity(SplashAdActivity.createIntent(activity, onlyFinish))
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    fun showAdOnLaunch(activity: BaseActivity<*>) {
        // With a token, the decision waits for the current account; without one, the full splash
        // is shown straight away.
        if (AuthManager.getAccessToken() != null) {
            // Both the lookup and the callback run on the io scheduler; showAdForUser switches to
            // the main scheduler itself before it starts an activity.
            AccountManager.curAccount
                    .subscribeOn(RxSchedulers.io)
                    .observeOn(RxSchedulers.io)
                    .subscribe { user -> showAdForUser(user, activity) }
        } else
            showSplash(activity)
    }

    private fun showAdForUser(user: User, activity: BaseActivity<*>) {
        // A null query result becomes an empty list, so firstOrNull yields null and no splash is
        // shown. Only the first config is consulted, and a null or false show flag also shows
        // nothing.
        Single.fromCallable { VDiskDb.INSTANCE.adConfigDao.queryAdConfig(user.uid, "29") ?: listOf() }
                .subscribeOn(RxSchedulers.io)
                .observeOn(RxSchedulers.mainScheduler)
                .subscribe { list ->
                    list.firstOrNull()?.show?.let {
                        if (it)
                            // true means onlyFinish: the ad screen returns to this activity after
                            // the ad.
                            showSplash(activity, true)
                    }
                }
    }

    fun setPersonalizedAd(personalize: Boolean) {
        // The SDK takes 1 or 0, while preferences keep the Boolean so that isPersonalizedAd can
        // read it back without the SDK.
        GlobalSetting.setPersonalizedState(if (personalize) 1 else 0)
        SpUtils.putSpValue("ad_common_category", "personalizeAd", personalize)
    }

    fun isPersonalizedAd(): Boolean {
        // This is false until setPersonalizedAd has been called.
        return SpUtils.getSpValue("ad_common_category", "personalizeAd", false)
    }

    private fun isEligibleActivity(activity: Activity?): Boolean {
        // A null activity fails the is-check, so it is never eligible.
        return activity is BaseActivity<*>
                && activity !is SplashActivity
                && activity !is GuideActivity
                && activity !is SplashAdActivity
                && activity !is LoginActivity
    }
}
