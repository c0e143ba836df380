/*
 * Binds a list row view to its data binding by view type. Type 1 gives a file row with both
 * listeners set, type 2 gives an ad row, and any other type gives an empty-state binding chosen by
 * the view model's mode.
 */
package com.sina.vdisk2.ui.file

import android.view.View
import androidx.databinding.ViewDataBinding
import com.sina.vdisk2.databinding.ItemAdBinding
import com.sina.vdisk2.databinding.ItemEmptyTextBinding
import com.sina.vdisk2.databinding.ItemFileBinding
import com.sina.vdisk2.databinding.LayoutEmptyFolderBinding

class ItemBindingFactory(private val fragment: FileListFragment) :
        Function2<View, Int, ViewDataBinding> {

    override fun invoke(itemView: View, type: Int): ViewDataBinding {
        // 1: file item, 2: ad item, anything else: empty state
        return when (type) {
            1 -> ItemFileBinding.bind(itemView).apply {
                deleteListener = FileActionConsumer(fragment)
                shareListener = FileDeleteCallback(fragment)
            }
            2 -> ItemAdBinding.bind(itemView)
            else -> {
                // In search mode the empty state uses the text binding, otherwise the empty-folder
                // layout. The view passed in must have been inflated from the layout that matches
                // this choice.
                if (fragment.fileViewModel.getMode() == FileListOption.Mode.SEARCH) {
                    ItemEmptyTextBinding.bind(itemView)
                } else {
                    LayoutEmptyFolderBinding.bind(itemView)
                }
            }
        }
    }
}
