/*
 * Holds the LiveData WebViewActivity uses: title-bar model, URL and title from the intent, and the
 * loading flag its load path sets.
 */
package com.sina.vdisk2.ui.common

import androidx.lifecycle.MutableLiveData
import com.sina.mail.lib.common.base.viewmodel.BaseViewModel
import com.sina.vdisk2.ui.main.TitleBarModel

class WebViewModel : BaseViewModel() {
    val titleBarState = MutableLiveData<TitleBarModel>()
    val url = MutableLiveData<String>()
    val title = MutableLiveData<String>()
    val loading = MutableLiveData<Boolean>()
}
