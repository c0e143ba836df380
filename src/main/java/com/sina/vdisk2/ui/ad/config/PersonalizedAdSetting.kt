package com.sina.vdisk2.ui.ad.config

import com.sina.vdisk2.ui.ad.AdManager

/**
 * The personalized-ad switch as the settings screen reads it: "closed" is the reverse of
 * AdManager's stored personalizeAd flag.
 */
object PersonalizedAdSetting {

    fun isClosed(): Boolean = !AdManager.isPersonalizedAd()

    fun setClosed(closed: Boolean) {
        AdManager.setPersonalizedAd(!closed)
    }
}
