/*
 * PagedListAdapter version of the multi-layout adapter, for lists whose items load in pages. View
 * types come from the position alone, because the item at a position may still be a placeholder.
 * Layout and binding are chosen per type as in the list adapter, and binding skips positions whose
 * item is null.
 */
package com.sina.mail.lib.common.base.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.databinding.ViewDataBinding
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil

class BaseDataBindingPagerAdapter<T : Any, DB: ViewDataBinding>(
    private val onGetViewType: (position: Int) -> Int = { 0 },
    @LayoutRes
    private val typedLayoutId: (Int) -> Int,
    private val onCreateBinding: (view: View, viewType: Int) -> DB,
    private val onBind: (binding: DB, item: T, position: Int) -> Unit = { _, _, _ -> },
    diffCallback: DiffUtil.ItemCallback<T> = object : DiffUtil.ItemCallback<T>() {
        // The default diffing compares items with equals both to match them and to compare their
        // contents.
        override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {
            return oldItem == newItem
        }

        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
            return oldItem == newItem
        }
    }
) : PagedListAdapter<T, BaseDataBindingViewHolder2<T, DB>>(diffCallback) {

    override fun onBindViewHolder(holder: BaseDataBindingViewHolder2<T, DB>, position: Int) {
        // placeholders (null items) are not bound
        getItem(position)?.let { holder.bind(it, position) }
    }

    override fun getItemViewType(position: Int): Int {
        // onGetViewType gets no item because getItem can return null for placeholders; by default
        // every row is type 0.
        return onGetViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseDataBindingViewHolder2<T, DB> {

        val itemLayoutId = typedLayoutId(viewType)

        val view = LayoutInflater.from(parent.context).inflate(itemLayoutId, parent, false)
        val binding = onCreateBinding(view, viewType)

        return BaseDataBindingViewHolder2(view, binding, onBind)
    }
}
