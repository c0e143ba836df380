/*
 * Shows a GDT splash ad in ad_container and reports through the activity-scoped SplashAdViewModel
 * when the splash may end. It posts true when the ad is dismissed while the fragment is not
 * paused, when no ad is available, and on resume after a pause, as when the user leaves through
 * the ad and comes back. Each exposure records the time in AdManager, which restarts its
 * five-minute interval.
 */
package com.sina.vdisk2.ui.ad

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProviders
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.fragment.BaseFragment
import com.sina.mail.lib.common.utils.VLogger

class GdtAdSplashFragment : BaseFragment<ViewDataBinding>(), SplashADListener {
    companion object Factory {
        private var positionKey = "position"
        fun newInstance(position: Int): GdtAdSplashFragment {
            val fragment = GdtAdSplashFragment()
            val args = Bundle()
            args.putInt(positionKey, position)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_splash_ad_gdt
    /**
     * This comes from the activity's ViewModelProvider, so SplashAdActivity observes the same
     * instance.
     */
    private lateinit var adViewModel: SplashAdViewModel
    /**
     * Set in onPause and never cleared, so from then on only onResume ends the splash.
     */
    private var paused = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adViewModel = ViewModelProviders.of(requireActivity()).get(SplashAdViewModel::class.java)
        arguments?.getInt(positionKey)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // SplashAD fetches the ad and shows it in the container at once; this fragment receives
        // its callbacks.
        SplashAD(this.activity, "YOUR_GDT_SPLASH_POS_ID", this)
                .fetchAndShowIn(view.findViewById<RelativeLayout>(com.sina.VDisk.R.id.ad_container))
    }

    override fun onADPresent() {
        VLogger.getInstance().log("GdtAdSplashFragment", "onADPresent")
    }

    override fun onADClicked() {
        VLogger.getInstance().log("GdtAdSplashFragment", "onADClicked")
    }

    override fun onADExposure() {
        VLogger.getInstance().log("GdtAdSplashFragment", "onADExposure")
        // Saving the exposure time makes AdManager.isAdIntervalPassed count five minutes from now.
        AdManager.saveLastAdTime(System.currentTimeMillis())
    }

    override fun onADTick(millisUntilFinished: Long) {
    }

    override fun onADDismissed() {
        VLogger.getInstance().log("GdtAdSplashFragment", "onADDismissed")
        // Once paused, for example after the user opens the ad, dismissal does not end the splash;
        // onResume does instead.
        if (!paused) {
            adViewModel.splashReadyLiveData.postValue(true)
        }
    }

    override fun onNoAD(p0: AdError?) {
        // With no ad, the splash ends at once.
        adViewModel.splashReadyLiveData.postValue(true)
        VLogger.getInstance().log("GdtAdSplashFragment", "onNoAD${p0?.errorCode}:  ${p0?.errorMsg}")
    }

    override fun onADLoaded(expireTimestamp: Long) {
    }

    override fun onPause() {
        // This marks that the user left, so the next onResume ends the splash.
        paused = true
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Example: the user clicks the ad, which pauses the fragment, then comes back, and resume
        // posts true so the activity moves on.
        if (paused)
            adViewModel.splashReadyLiveData.postValue(true)
    }
}
