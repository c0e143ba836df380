/*
 * Two-way data binding for a SwipeRefreshLayout's refreshing state through bind_srl_refreshing.
 * The setter pushes the bound value, the getter reads it back, and the listener adapter reports a
 * user's pull so the bound value follows.
 */
package com.sina.mail.lib.common.binding.support

import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingAdapter
import androidx.databinding.InverseBindingListener
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlin.jvm.JvmStatic

/*
 * 关联 SwipeRefreshLayout 与 loading 模式更新
 */
object SwipeRefreshBindings {

    @BindingAdapter("bind_srl_refreshing")
    @JvmStatic
    fun setSrlRefreshing(view: SwipeRefreshLayout, loading: Boolean) {
        // Writing only on a change avoids resetting the spinner to a state it already shows.
        if (view.isRefreshing != loading) {
            view.isRefreshing = loading
        }
    }

    @InverseBindingAdapter(attribute = "bind_srl_refreshing",
            event = "bind_srl_refreshing_attr_changed")
    @JvmStatic
    fun getSrlRefreshing(view: SwipeRefreshLayout) : Boolean {
        return view.isRefreshing
    }

    @BindingAdapter(value = ["bind_srl_refreshing_attr_changed"],  requireAll = false)
    @JvmStatic
    fun setSrlRefreshingListener(view: SwipeRefreshLayout, listener: InverseBindingListener?) {
        // 设置接口以响应 onRefresh
        listener?.let {
            // This replaces any refresh listener set elsewhere on the view; a null listener leaves
            // the existing one in place.
            view.setOnRefreshListener{ it.onChange() }
        }
    }
}
