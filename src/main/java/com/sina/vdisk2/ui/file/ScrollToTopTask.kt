/*
 * Smoothly scrolls the fragment's main file list to its first row. Nothing happens if that list
 * view is not in the fragment's view cache.
 */
package com.sina.vdisk2.ui.file

import androidx.recyclerview.widget.RecyclerView
import com.sina.VDisk.R.id as R_id

class ScrollToTopTask(private val fragment: FileListFragment) : Runnable {

    override fun run() {
        fragment.findCachedView<RecyclerView>(R_id.rvMainFileList)
                ?.let { recyclerView ->
                    recyclerView.smoothScrollToPosition(0)
                }
    }
}
