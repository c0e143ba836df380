/*
 * Wraps an AsyncListDiffer so that a RecyclerView adapter takes whole lists through submitList.
 * The lists are diffed in the background with the given item callback, and the resulting insert,
 * remove, move and change events go back to this adapter. Item count and getItem read the differ's
 * current list.
 */
package com.sina.mail.lib.common.base.adapter

import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

abstract class ListAdapter<T : Any, VH : RecyclerView.ViewHolder>
protected constructor(diffCallback: DiffUtil.ItemCallback<T>) : RecyclerView.Adapter<VH>() {

    private val differ: AsyncListDiffer<T> =
        AsyncListDiffer(AdapterListUpdateCallback(this),
            AsyncDifferConfig.Builder(diffCallback).build())

    val currentList: List<T>
        get() = differ.currentList

    override fun getItemCount() = differ.currentList.size

    fun submitList(list: List<T>?) {
        differ.submitList(list)
    }

    protected fun getItem(position: Int): T = differ.currentList[position]
}
