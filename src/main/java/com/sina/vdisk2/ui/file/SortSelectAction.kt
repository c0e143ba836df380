/*
 * Applies the sort picked in the popup, matched by the entry's string resource id. It sets the
 * order on the view model and saves it, then scrolls the list back to the top.
 */
package com.sina.vdisk2.ui.file

import androidx.recyclerview.widget.RecyclerView
import com.sina.VDisk.R
import com.sina.VDisk.R.id as R_id
import kotlin.Unit

class SortSelectAction(private val fragment: FileListFragment) : (Int) -> Unit {

    override fun invoke(id: Int) {
        // An unknown id changes nothing, but the scroll to the top still runs.
        when (id) {
            R.string.sort_by_name -> {
                fragment.fileViewModel.setOrderBy(FileListOption.OrderBy.NAME)
                fragment.fileViewModel.saveOrderBy(FileListOption.OrderBy.NAME)
            }
            R.string.sort_by_time -> {
                fragment.fileViewModel.setOrderBy(FileListOption.OrderBy.TIME)
                fragment.fileViewModel.saveOrderBy(FileListOption.OrderBy.TIME)
            }
            else -> {

            }
        }
        // The scroll is posted 450 ms later instead of running now. The list view must already be
        // in the fragment's view cache here.
        fragment.findCachedView<RecyclerView>(R_id.rvMainFileList)!!
                .postDelayed(ScrollToTopTask(fragment), 450)
    }
}
