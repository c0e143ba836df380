package com.sina.mail.lib.common.binding.support

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/*
 * 类简介：ViewPagerAdapter
 * 用于封装 ViewPager 的 Adapter ，包含了 Fragment 的封装及基本操作
 */
class ViewPagerAdapter protected constructor() :
        FragmentPagerAdapter((null as FragmentManager?)) {

    /**
     * Must be assigned before the pager first calls getCount or getItem.
     */
    private lateinit var fragments : List<Fragment>

    override fun getCount(): Int = fragments.size

    /**
     * position must lie in 0 until fragments.size.
     */
    override fun getItem(position: Int): Fragment = fragments[position]
}
