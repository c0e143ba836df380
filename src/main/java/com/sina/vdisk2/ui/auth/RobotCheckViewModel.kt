/*
 * Holds the title bar model that RobotCheckActivity posts when it is created.
 */
package com.sina.vdisk2.ui.auth

import androidx.lifecycle.MutableLiveData

import com.sina.mail.lib.common.base.viewmodel.BaseViewModel
import com.sina.vdisk2.ui.main.TitleBarModel

class RobotCheckViewModel : BaseViewModel() {
    val titleBarState = MutableLiveData<TitleBarModel>()
}
