/*
 * Lets layouts give an AdView both ad ids, after which the view reloads its ad.
 */
package com.sina.vdisk2.utils.binding

import androidx.databinding.BindingAdapter

import com.sina.vdisk2.ui.ad.AdView

object AdBindingAdapter {

    @JvmStatic
    @BindingAdapter(value = ["ad_id", "app_id"], requireAll = true)
    fun bindAd(view: AdView, ad_id: String, appId: String) {
        view.run {
            this.ad_id = ad_id
            this.app_id = appId
            // Runs after both fields are assigned, so the reload sees the new pair.
            refreshAd()
        }
    }

}
