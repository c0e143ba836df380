/*
 * ListAdapter for lists whose rows all share one layout. onCreateViewHolder inflates layoutId, the
 * view holder turns the view into a binding once, and onBindViewHolder passes the item at each
 * position to the onBind lambda. By default, diffing uses equals both to match items and to
 * compare their contents.
 */
package com.sina.mail.lib.common.base.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil

/**
 * 每个 item 都是同一类型 layout，使用该Adapter只需传入布局id 和创建Binding的实现 即可
 * Item的bind 以 lambda参数添加
 *
 * @param layoutId
 * @param onCreateBinding lambda 返回对应的 ViewDataBinding
 * @param onBind lambda 绑定 Item数据的实现
 */
class BaseDataBindingAdapter<T : Any, DB: ViewDataBinding>(
    @LayoutRes
    private val layoutId: Int,
    private val onCreateBinding: (View) -> DB,
    private val onBind: (binding: DB, item: T, position: Int) -> Unit = { _, _, _ -> },
    diffCallback: DiffUtil.ItemCallback<T> = object : DiffUtil.ItemCallback<T>() {
        // Because identity is decided by equals, an item whose fields change is diffed as a
        // removal plus an insertion rather than an update in place.
        override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {
            return oldItem == newItem
        }

        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
            return oldItem == newItem
        }
    }
): ListAdapter<T, BaseDataBindingViewHolder<T, DB>>(diffCallback) {

    override fun onBindViewHolder(holder: BaseDataBindingViewHolder<T, DB>, position: Int) {
        holder.bind(getItem(position), position)
    }

    // The view is inflated with attachToRoot false because RecyclerView attaches row views itself;
    // viewType is ignored since there is only one layout.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseDataBindingViewHolder<T, DB> {
        return BaseDataBindingViewHolder<T, DB>(
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false),
            onCreateBinding,
            onBind
        )
    }
}
