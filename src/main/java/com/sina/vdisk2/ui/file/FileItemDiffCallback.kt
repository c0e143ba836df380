/*
 * Tells the list differ how to match rows: file models are the same item when their meta paths
 * match, and all other items are matched by equality.
 */
package com.sina.vdisk2.ui.file

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil

class FileItemDiffCallback : DiffUtil.ItemCallback<Any>() {

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return oldItem == newItem
    }

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return if (oldItem is FileModel && newItem is FileModel) {
            // The path is the identity, so a re-fetched model with the same path is updated in
            // place rather than removed and reinserted.
            oldItem.meta.path == newItem.meta.path
        } else {
            oldItem == newItem
        }
    }
}
