/*
 * Shows a toast for each outcome the Weibo SDK reports for a share: fixed string resources for
 * success and cancel, and a formatted message carrying the SDK's error text for failure.
 */
package com.sina.vdisk2.ui.common

import android.widget.Toast
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.BaseApp
import com.sina.mail.lib.common.widget.toast.Toaster
import com.sina.vdisk2.VDiskApp
import com.sina.vdisk2.utils.toast.ToastUtils
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.share.WbShareCallback

class WeiboShareCallback : WbShareCallback {

    override fun onComplete() {
        ToastUtils.showToastResApp(R.string.share_weibo_success)
    }

    override fun onCancel() {
        ToastUtils.showToastResApp(R.string.share_cancel)
    }

    override fun onError(e: UiError?) {
        val app = BaseApp.getApp()
        // e may be null, so the safe call passes null as the format argument instead of throwing.
        val message = String.format(VDiskApp.getInstance().getString(R.string.share_error), e?.errorMessage)
        Toaster.makeText(app, message, Toast.LENGTH_SHORT).show()
    }

}
