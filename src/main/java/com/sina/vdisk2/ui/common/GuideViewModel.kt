/*
 * Holds the guide's selected page index and whether that page is the last; lastPage starts false.
 */
package com.sina.vdisk2.ui.common

import androidx.lifecycle.MutableLiveData
import com.sina.mail.lib.common.base.viewmodel.BaseViewModel

class GuideViewModel: BaseViewModel() {

    val currentIndex = MutableLiveData<Int>()
    val lastPage = MutableLiveData<Boolean>()

    init {
        lastPage.postValue(false)
    }
}
