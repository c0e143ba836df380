/*
 * Holds the permission list for the settings screen and posts PermissionItemSource's list once on
 * creation and again on each loadPermissions call.
 */
package com.sina.vdisk2.ui.setting

import androidx.lifecycle.MutableLiveData
import com.sina.mail.lib.common.base.viewmodel.BaseViewModel

class SystemPermissionViewModel : BaseViewModel() {

    var permissionsLiveData: MutableLiveData<ArrayList<PermissionItem>> = MutableLiveData()
        private set

    init {
        loadPermissions()
    }

    fun loadPermissions() {
        permissionsLiveData.postValue(
            PermissionItemSource.createPermissionList())
    }
}
