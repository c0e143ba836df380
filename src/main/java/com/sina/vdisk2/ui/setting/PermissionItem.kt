package com.sina.vdisk2.ui.setting

import com.sina.VDisk.R
import com.sina.vdisk2.VDiskApp

/**
 * A row of the system permission screen. id is the row's view type (0: divider); type names the
 * permission (2 storage, 3 camera, 4 contacts).
 */
data class PermissionItem(val id: Int, val type: Int, val name: String?)

object PermissionItemSource {

    fun createPermissionList(): ArrayList<PermissionItem> {
        val app = VDiskApp.getInstance()
        return arrayListOf(
            PermissionItem(1, 2, app.getString(R.string.permission_name_storage)),
            PermissionItem(0, 0, null),
            PermissionItem(1, 3, app.getString(R.string.permission_name_camera)),
            PermissionItem(0, 0, null),
            PermissionItem(1, 4, app.getString(R.string.permission_name_contacts))
        )
    }
}
