/*
 * Gives subclasses a lazily built AutoDispose scope provider tied to this fragment's lifecycle, so
 * Rx streams end at the matching lifecycle event, and clears a view-scoped cache after the view is
 * destroyed.
 */
package com.sina.mail.lib.common.base.fragment

import androidx.fragment.app.Fragment
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

/**
 * 类简介：Fragment 基本封装
 * 功能介绍：支持 RxJava 管理、存在一定生命周期变化的对象
 * 也可通过继承此 Fragment 实现 LifecycleOwner
 */
abstract class AutoDisposeFragment : Fragment() {

    protected val autoDisposeScopeProvider by lazy { AndroidLifecycleScopeProvider.from(this) }

    // 此处缓存跟随视图、销毁视图时，清理数据
    private var viewCache: HashMap<*, *>? = null

    open fun clearViewCache() {
        viewCache?.clear()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
