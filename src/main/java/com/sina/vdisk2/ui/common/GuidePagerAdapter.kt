/*
 * Serves a fixed list of prebuilt views to a ViewPager, adding and removing the same view
 * instances by position instead of inflating new ones. A null list yields zero pages.
 */
package com.sina.vdisk2.ui.common

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class GuidePagerAdapter(private val views: ArrayList<View>?) : PagerAdapter() {
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(views!![position])
    }

    override fun getCount(): Int {
        return views?.size ?: 0
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        (container as ViewPager).addView(views!![position], 0)
        return views[position]
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

}
