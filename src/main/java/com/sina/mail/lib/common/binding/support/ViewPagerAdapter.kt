/*
 * Serves a fixed list of fragments to a ViewPager, one page per entry, returning the same instance
 * for a position each time.
 */
package com.sina.mail.lib.common.binding.support

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/*
 * 类简介：ViewPagerAdapter
 * 用于封装 ViewPager 的 Adapter ，包含了 Fragment 的封装及基本操作
 */
class ViewPagerAdapter(fm: FragmentManager, private val fragments : List<Fragment>) :
        FragmentPagerAdapter(fm) {

    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]
}
