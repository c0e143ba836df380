/*
 * Builds the sort popup with two entries, by time and by name, each identified by its string
 * resource. The chosen entry is passed to SortSelectAction.
 */
package com.sina.vdisk2.ui.file

import com.sina.VDisk.R
import razerdp.popup.MenuPopup

class SortMenuFactory(private val fragment: FileListFragment) : () -> MenuPopup {

    override fun invoke(): MenuPopup {
        return MenuPopup(fragment.requireContext(),
                listOf(MenuPopup.MenuItem2(R.drawable.ic_popup_sort_by_time,
                        R.string.sort_by_time),
                        MenuPopup.MenuItem2(R.drawable.ic_popup_sort_by_name,
                                R.string.sort_by_name)),
                R.color.colorPrimary,
                SortSelectAction(fragment))

    }
}
