/*
 * Shares the splash-finished signal between SplashAdActivity and its ad fragment.
 */
package com.sina.vdisk2.ui.ad

import androidx.lifecycle.MutableLiveData
import com.sina.mail.lib.common.base.viewmodel.BaseViewModel

class SplashAdViewModel : BaseViewModel() {
    val splashReadyLiveData = MutableLiveData<Boolean>()
}
