/*
 * RecyclerView view holder that builds its binding once from the row view at construction and
 * passes that binding, with each item and position, to onBind.
 */
package com.sina.mail.lib.common.base.adapter

import android.view.View

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

class BaseDataBindingViewHolder<T, DB: ViewDataBinding> (
    view: View,
    bindBinding: (View) -> DB,
    private val onBind: (binding: DB, item: T, position: Int) -> Unit
): RecyclerView.ViewHolder(view) {

    private val binding: DB = bindBinding(view)

    fun bind(item: T, position: Int) {
        onBind(binding, item, position)
    }
}
