/*
 * Wraps a banner layout and its context to open the VIP web page and to fade the banner out.
 * hideBanner acts only when the layout is visible. It animates alpha to zero over the platform's
 * short animation time and sets GONE when the animation ends. Alpha stays at zero afterwards, so
 * making the banner visible again also needs alpha restored.
 */
package com.sina.vdisk2.ui.renewal

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.sina.VDisk.R
import com.sina.vdisk2.ui.common.WebViewActivity

class VipBannerController(
    private val rootLayout: ViewGroup,
    private val context: Context
) {

    fun openVipPage() {
        WebViewActivity.start(
            context,
            "https://cloud-drive.example/wap/vip/index",
            context.getString(R.string.vip_title),
            true
        )
    }

    fun hideBanner() {
        // Skips already hidden or invisible banners, so repeated calls don't restart the fade.
        if (rootLayout.visibility == View.VISIBLE) {
            val duration =
                context.resources.getInteger(android.R.integer.config_shortAnimTime)

            rootLayout.animate()
                .alpha(0f)
                .setDuration(duration.toLong())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        rootLayout.visibility = View.GONE
                    }
                })
        }
    }
}
