/*
 * Base RecyclerView adapter whose rows are data binding layouts: subclasses inflate a binding in
 * createBinding and fill it in bind, while the ListAdapter diffs each submitted list in the
 * background.
 */
package com.sina.lib.common.widget.recyclerview

import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

abstract class DataBoundListAdapter<T, V : ViewDataBinding> protected constructor() : ListAdapter<T, DataBoundViewHolder<out V>>(
    AsyncDifferConfig.Builder(object : DiffUtil.ItemCallback<T>() {
        /**
         * Both checks use equals, so an item whose fields change counts as a different item and is
         * animated as a removal plus an insertion, not as an in-place update.
         */
        override fun areItemsTheSame(oldItem: T & Any, newItem: T & Any): Boolean = oldItem == newItem
        override fun areContentsTheSame(oldItem: T & Any, newItem: T & Any): Boolean = oldItem == newItem
    }).build()
) {

    override fun onBindViewHolder(holder: DataBoundViewHolder<out V>, position: Int) {
        bind(holder.binding, getItem(position))
        // Runs the bindings now rather than on the next frame, so the row holds its new data
        // before it is laid out.
        holder.binding.executePendingBindings()
    }

    protected abstract fun bind(binding: V, item: T)
    protected abstract fun createBinding(parent: ViewGroup): V

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataBoundViewHolder<V> {
        val binding = createBinding(parent)
        return DataBoundViewHolder(binding)
    }

}
