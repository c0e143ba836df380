/*
 * RelativeLayout that loads and hosts one native express ad. Its ad id and app id come from styled
 * XML attributes. refreshAd asks the SDK for up to three ads, adds one of them at random and
 * renders it. The loaded flag becomes true on a successful render and false again when the ad is
 * closed, and it stops refreshAd from requesting again while an ad is showing. Closing the ad
 * offers a VIP dialog.
 */
package com.sina.vdisk2.ui.ad

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.sina.VDisk.R
import com.sina.mail.lib.common.utils.VLogger
import com.sina.vdisk2.ui.common.WebViewActivity
import java.util.Random

/**
 * Description 广告布局
 */
class AdView : RelativeLayout {
    /**
     * This is true only between a successful render and the ad being closed; refreshAd returns
     * early while it is true.
     */
    var loaded = false
    /**
     * Holds the ad view that was chosen and added as a child.
     */
    var nativeExpressADView: NativeExpressADView? = null
    /**
     * Assigned by refreshAd; reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var gdtAdView: NativeExpressAD
    /**
     * readAttributes overwrites this, and the result is null if the attribute is absent.
     */
    var ad_id: String? = ""
    var app_id: String? = ""
    /**
     * This is the context used for the SDK request, the close dialog and the VIP page.
     */
    private var mContext: Context? = null
    val TAG = "AdView"

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.mContext = context
        // The view fills the parent's width, and its height wraps the rendered ad.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        // getString(0) and getString(1) read attributes by their position in the AdView styleable,
        // so the order declared there decides which is the ad id and which the app id.
        val a = mContext?.obtainStyledAttributes(attrs, com.sina.VDisk.R.styleable.AdView)
        ad_id = a?.getString(0)
        app_id = a?.getString(1)
        // After recycle the TypedArray must not be read again.
        a?.recycle()
    }

    fun refreshAd() {
        // This blocks a new request while a rendered ad is on screen.
        if (loaded) return
        // Each call builds a new request object whose width matches the view and whose height is
        // chosen by the ad.
        gdtAdView = NativeExpressAD(mContext, ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), ad_id, object : NativeExpressAD.NativeExpressADListener {
            override fun onNoAD(adError: AdError?) {
                VLogger.getInstance().log(TAG, "${adError?.errorCode}onNoAD${adError?.errorMsg}")
            }

            override fun onRenderSuccess(nativeExpressADView: NativeExpressADView) {
                // loaded is set only here, so a no-ad result or a failed render leaves refreshAd
                // free to try again.
                loaded = true
                VLogger.getInstance().log(TAG, "onRenderSuccess")
            }

            override fun onRenderFail(nativeExpressADView: NativeExpressADView) {
                VLogger.getInstance().log(TAG, "onRenderFail")
            }

            override fun onADLoaded(p0: MutableList<NativeExpressADView>?) {
                // One ad is picked at random: if three come back, nextInt(3) yields 0, 1 or 2. The
                // others are never added.
                nativeExpressADView = p0?.let { p0[Random().nextInt(it.size)] }
                // The ad is added to the layout before render is called, so it renders inside this
                // view.
                addView(nativeExpressADView)
                nativeExpressADView?.render()
            }

            override fun onADExposure(nativeExpressADView: NativeExpressADView) {
                VLogger.getInstance().log(TAG, "onADExposure")
            }

            override fun onADClicked(nativeExpressADView: NativeExpressADView) {
                VLogger.getInstance().log(TAG, "onADClicked")
            }

            override fun onADClosed(nativeExpressADView: NativeExpressADView) {
                VLogger.getInstance().log(TAG, "onADClosed")
                // Resetting the flag lets the next refreshAd call request a fresh ad.
                loaded = false
                removeView(nativeExpressADView)
                nativeExpressADView.destroy()
                // mContext!! throws if no context was set. The positive button opens the VIP page,
                // and the negative one only dismisses.
                MaterialDialog(mContext!!).show {
                    title(R.string.join_vip)
                    message(R.string.join_vip_msg)
                    positiveButton(R.string.join) {
                        openVipPage()
                    }
                    negativeButton(R.string.cancel)
                }
            }

            override fun onADLeftApplication(nativeExpressADView: NativeExpressADView) {
                VLogger.getInstance().log(TAG, "onADLeftApplication")
            }

            override fun onADOpenOverlay(p0: NativeExpressADView?) {
            }

            override fun onADCloseOverlay(p0: NativeExpressADView?) {
                VLogger.getInstance().log(TAG, "onADCloseOverlay")
            }
        })
        // The SDK is asked for up to three ads, from which onADLoaded picks one.
        gdtAdView.loadAD(3)
    }

    private fun openVipPage() {
        WebViewActivity.start(mContext!!, "https://app.example/wap/vip/index", mContext!!.getString(R.string.vip_title), true)
    }
}
