/*
 * RecyclerView view holder that takes a binding already built by the adapter and passes it, with
 * each item and position, to the onBind lambda.
 */
package com.sina.mail.lib.common.base.adapter

import android.view.View

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

class BaseDataBindingViewHolder2<T, DB: ViewDataBinding> (
    view: View,
    private val binding: DB,
    private val onBind: (binding: DB, item: T, position: Int) -> Unit
): RecyclerView.ViewHolder(view) {

    fun bind(item: T, position: Int) {
        onBind(binding, item, position)
    }
}
