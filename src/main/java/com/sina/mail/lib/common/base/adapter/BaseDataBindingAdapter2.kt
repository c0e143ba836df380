/*
 * ListAdapter that supports several row layouts. onGetViewType maps a position and its item to a
 * view type, typedLayoutId maps that type to a layout, and onCreateBinding builds the binding from
 * the inflated view and the type. The holder then passes each item to onBind. By default every row
 * is type 0 and diffing uses equals.
 */
package com.sina.mail.lib.common.base.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil

class BaseDataBindingAdapter2<T : Any, DB: ViewDataBinding>(
    private val onGetViewType: (position: Int, item: T) -> Int = { _, _ -> 0 },
    @LayoutRes
    private val typedLayoutId: (Int) -> Int,
    private val onCreateBinding: (view: View, viewType: Int) -> DB,
    private val onBind: (binding: DB, item: T, position: Int) -> Unit = { _, _, _ -> },
    diffCallback: DiffUtil.ItemCallback<T> = object : DiffUtil.ItemCallback<T>() {
        // As in the single-layout adapter, an item whose equals result changes is diffed as a
        // removal plus an insertion.
        override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {
            return oldItem == newItem
        }

        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
            return oldItem == newItem
        }
    }
) : ListAdapter<T, BaseDataBindingViewHolder2<T, DB>>(diffCallback) {

    override fun onBindViewHolder(holder: BaseDataBindingViewHolder2<T, DB>, position: Int) {
        holder.bind(getItem(position), position)
    }

    override fun getItemViewType(position: Int): Int {
        return onGetViewType(position, getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseDataBindingViewHolder2<T, DB> {

        // typedLayoutId must return a valid layout for every type onGetViewType can produce, or
        // inflation fails.
        val itemLayoutId = typedLayoutId(viewType)

        val view = LayoutInflater.from(parent.context).inflate(itemLayoutId, parent, false)
        // viewType is passed along so onCreateBinding can pick the binding class that matches the
        // layout just inflated.
        val binding = onCreateBinding(view, viewType)

        return BaseDataBindingViewHolder2(view, binding, onBind)
    }

}
