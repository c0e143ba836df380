/*
 * Holds the title bar configuration that DocumentViewActivity posts once its views are set up.
 */
package com.sina.vdisk2.ui.common

import androidx.lifecycle.MutableLiveData
import com.sina.mail.lib.common.base.viewmodel.BaseViewModel
import com.sina.vdisk2.ui.main.TitleBarModel

class DocumentViewModel : BaseViewModel() {
    val fileData = MutableLiveData<TitleBarModel>()
}
