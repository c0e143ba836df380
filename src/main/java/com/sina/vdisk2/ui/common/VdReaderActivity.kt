/*
 * Reader screen that may show one interstitial ad over the reader. On init it asks AdManager2
 * about ad slot "15". If the answer says to show ads, it builds the interstitial, applies video
 * options and loads it; the SDK listener then drives the rest. On receive, the ad is shown and
 * interstitialEnabled (reported by isReaderReady) drops to false. On close, the flag returns to
 * true, a VIP dialog appears and, while adReloadEnabled holds, one reload is timed. Both streams
 * are bound to ON_DESTROY through autoDisposeOnDestroy, and onDestroy also destroys the ad.
 */
package com.sina.vdisk2.ui.common

import android.widget.Toast
import androidx.lifecycle.Lifecycle
import com.afollestad.materialdialogs.MaterialDialog
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.comm.util.AdError
import com.sina.VDisk.R
import com.sina.mail.lib.common.utils.RxSchedulers
import com.sina.mail.lib.common.utils.VLogger
import com.sina.mail.lib.common.widget.toast.Toaster
import com.sina.vdisk2.error.createResumeTransformer
import com.sina.vdisk2.reader.ReaderActivity
import com.sina.vdisk2.rest.pojo.ADShowPojo
import com.sina.vdisk2.ui.ad.AdManager2
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

class VdReaderActivity : ReaderActivity() {

    private val rxPermissions: RxPermissions by lazy { RxPermissions(this) }
    /**
     * Shared by the ad-check stream and the reload timer so that both are disposed at ON_DESTROY,
     * which stops callbacks from touching a destroyed activity.
     */
    val autoDisposeOnDestroy: AndroidLifecycleScopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
    }

    /**
     * Stays null until the ad check reports isShow, so every use goes through a safe call.
     */
    var interstitialAd: UnifiedInterstitialAD? = null

    /**
     * False from onADReceive until onADClosed, so the reader reports not ready while the ad is on
     * screen; stays true if no ad is ever received.
     */
    override fun isReaderReady(): Boolean {
        return interstitialEnabled
    }

    override fun getLauncherActivityClass(): Class<*> {
        return VdReaderActivity::class.java
    }

    /**
     * Passes login = true, so WebViewActivity fetches account info first and adds auth headers to
     * requests for this page's host.
     */
    private fun openVipPageOf() {
        WebViewActivity.start(this, "https://portal.example/wap/vip/index", getString(R.string.vip_title), true)
    }

    /**
     * Has no effect unless interstitialAd already exists, which is why initDependencies calls it
     * after constructing the ad and before loadAD.
     */
    private fun applyVideoOptionOf() {
        val option: VideoOption = VideoOption.Builder()
            .setAutoPlayMuted(true)
            .setAutoPlayPolicy(1)
            .setDetailPageMuted(true)
            .build()

        interstitialAd?.setVideoOption(option)
    }

    /**
     * AdReloadTask clears this after the timed reload, so later closes schedule no further timer
     * and at most one reload follows a close.
     */
    var adReloadEnabled: Boolean = true

    var interstitialEnabled: Boolean = true

    override fun initDependencies() {
        // The check runs on the io scheduler and its result arrives on the main thread. Any error
        // is shown as a toast and replaced by an empty stream, so the subscriber never sees an
        // error and no ad is created in that case.
        AdManager2.checkAdShow("15").toObservable()
            .subscribeOn(RxSchedulers.ioScheduler)
            .compose(createResumeTransformer<ADShowPojo>())
            .observeOn(RxSchedulers.mainScheduler)
            .onErrorResumeNext(Function<Throwable, ObservableSource<out ADShowPojo>> {
                Toaster.makeText(this, it.message.toString(), Toast.LENGTH_SHORT).show()
                return@Function Observable.empty<ADShowPojo>()
            })
            .`as`(AutoDispose.autoDisposable(autoDisposeOnDestroy))
            .subscribe(Consumer<ADShowPojo> {
                // When isShow is false nothing happens: interstitialAd stays null and
                // interstitialEnabled stays true.
                if (it.isShow) {
                    interstitialAd =
                        UnifiedInterstitialAD(this, "YOUR_GDT_PLACEMENT_ID", object : UnifiedInterstitialADListener {
                            override fun onADReceive() {
                                // Shows the ad as soon as it arrives and marks the reader not
                                // ready until the ad is closed.
                                interstitialAd?.showAsPopupWindow()
                                interstitialEnabled = false
                            }

                            override fun onNoAD(adError: AdError?) {
                                // A failed load is only logged; interstitialEnabled is left
                                // unchanged.
                                VLogger.getInstance().log("onNoAD", "adError: ${adError?.errorMsg}")
                            }

                            override fun onVideoCached() {

                            }

                            override fun onADExposure() {

                            }

                            override fun onADClicked() {
                            }

                            override fun onADClosed() {

                                // Restores readiness before the dialog, so the reader is ready
                                // again even if the dialog is dismissed.
                                interstitialEnabled = true

                                MaterialDialog(this@VdReaderActivity).show {

                                    title(R.string.join_vip)

                                    message(R.string.join_vip_msg)

                                    positiveButton(R.string.join) {
                                        openVipPageOf()
                                    }

                                    negativeButton(R.string.cancel)
                                }

                                // 30 分钟后再加载一次广告
                                if (adReloadEnabled)
                                    // The timer emits once on a background scheduler, so the
                                    // result is moved to the main thread before AdReloadTask calls
                                    // into the ad. Disposal at ON_DESTROY stops the reload if the
                                    // screen closes first.
                                    Observable.timer(30, TimeUnit.MINUTES)
                                        .observeOn(RxSchedulers.mainScheduler)
                                        .doOnNext(AdReloadTask(this@VdReaderActivity))
                                        .`as`(AutoDispose.autoDisposable(autoDisposeOnDestroy))
                                        .subscribe()
                            }

                            override fun onADLeftApplication() {

                            }

                            override fun onADOpened() {

                            }

                            override fun onRenderSuccess() {

                            }

                            override fun onRenderFail() {
                            }
                        })

                    applyVideoOptionOf()

                    // Loading is asynchronous; the listener above handles the outcome.
                    interstitialAd?.loadAD()

                }
            })
    }

    override fun onDestroy() {
        // Destroys the ad before the base teardown; this is a no-op when no ad was created.
        interstitialAd?.destroy()
        super.onDestroy()
    }

    override fun getFileProviderAuthority(): String {
        return "com.sina.VDisk"
    }

    /**
     * Reloads the same ad object, so its listener shows it again on receive. Clearing
     * adReloadEnabled means that ad's next close starts no new timer.
     */
    private class AdReloadTask(private val activity: VdReaderActivity) : Consumer<Long> {
        override fun accept(t: Long?) {
            activity.interstitialAd?.loadAD()
            activity.adReloadEnabled = false
        }
    }
}
