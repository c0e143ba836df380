/*
 * Shows a splash ad inside adContainer and tells the activity the splash may end by posting true
 * to splashReadyLiveData on the activity-scoped SplashAdViewModel. The request starts in
 * onViewCreated with this fragment as the load listener. When the ad loads, its view is added and
 * the fragment becomes its interaction listener. Errors, timeouts, skip, countdown end and
 * returning after a pause all post the same value, so it can be posted more than once.
 */
package com.sina.vdisk2.ui.ad

import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProviders

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.fragment.BaseFragment
import com.sina.mail.lib.common.utils.VLogger
import com.sina.vdisk2.databinding.FragmentSplashAdCsjBinding

class CSJAdSplashFragment: BaseFragment<FragmentSplashAdCsjBinding>(), TTAdNative.SplashAdListener, TTSplashAd.AdInteractionListener {

    /**
     * Lateinit and set only in onActivityCreated, so listener callbacks must arrive after that
     * point or they throw.
     */
    private lateinit var viewModel: SplashAdViewModel
    /**
     * Set by any pause; after that, every resume posts the ready signal, so leaving the app (for
     * example after an ad click) ends the splash on return.
     */
    private var paused: Boolean = false

    companion object
    {
        fun newInstance(): CSJAdSplashFragment
        {
            return CSJAdSplashFragment()
        }
    }

    override fun getLayoutId(): Int
    {
        return R.layout.fragment_splash_ad_csj
    }


    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(requireActivity()).get(SplashAdViewModel::class.java)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        //创建TTAdNative对象,用于调用广告请求接口
        val mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        var mSplashContainer = binding.adContainer
        // The container may not be laid out yet, which gives 0; the request then falls back to
        // 1080x1920.
        val width = if (mSplashContainer.width > 0) binding.adContainer.width else 1080
        val height = if (binding.adContainer.height > 0) binding.adContainer.height else 1920
        mTTAdNative.loadSplashAd(
            AdSlot.Builder()
                .setCodeId("AD_CODE_ID_PLACEHOLDER")
                .setImageAcceptedSize(width, height)
                .setExpressViewAcceptedSize(width.toFloat(), height.toFloat())
                .setAdLoadType(TTAdLoadType.PRELOAD) //推荐使用，用于标注此次的广告请求用途为预加载（当做广告数据预取的请求）还是即时加载
                .build(),
            this
        )
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
    }

    ////SplashAdListener////
    override fun onError(code: Int, message: String?)
    {
        VLogger.instance.error("CSJAdSplashFragment", "开屏广告请求失败：$message")
        // Failure still posts true so the splash does not wait forever; postValue can be called
        // from any thread.
        viewModel.splashReadyLiveData.postValue(true)
    }

    override fun onSplashAdLoad(ad: TTSplashAd?)
    {
        // If the ad or its view is null, nothing is shown and no interaction listener is set, so
        // only a pause and resume can post the ready signal.
        var view = ad?.splashView
        if (view != null)
        {
            binding.adContainer.addView(view)
        }
        ad?.setSplashInteractionListener(this);
    }

    override fun onTimeout()
    {
        VLogger.instance.error("CSJAdSplashFragment", "开屏广告请求超时")
        viewModel.splashReadyLiveData.postValue(true)
    }

    ////AdInteractionListener////
    override fun onAdClicked(view: View?, p1: Int)
    {
        VLogger.instance.info("GdtAdSplashFragment", "onADClicked")
    }

    override fun onAdShow(p0: View?, p1: Int)
    {
    }

    override fun onAdSkip()
    {
        viewModel.splashReadyLiveData.postValue(true)
    }

    override fun onAdTimeOver()
    {
        // Countdown end is handled the same as a skip.
        viewModel.splashReadyLiveData.postValue(true)
    }

    override fun onPause() {
        paused = true
        super.onPause()
    }


    override fun onResume() {
        super.onResume()
        if (paused) {
            viewModel.splashReadyLiveData.postValue(true)
        }
    }



}
