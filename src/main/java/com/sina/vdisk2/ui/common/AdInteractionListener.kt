/*
 * Handles the events of a full-screen video ad. Only the close event does anything: it shows a
 * dialog whose join button calls openVipPage on the owning PdfReaderActivity.
 */
package com.sina.vdisk2.ui.common

import com.afollestad.materialdialogs.MaterialDialog
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.sina.VDisk.R

class AdInteractionListener(private val activity: PdfReaderActivity): TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    override fun onAdShow() {}

    override fun onAdVideoBarClick() {}

    /**
     * The dialog is built on the activity that was passed in, so it opens over that reader screen.
     */
    override fun onAdClose() {
        val materialDialog = MaterialDialog(activity)
        materialDialog.show {

            title(R.string.join_vip)
            message(R.string.join_vip_msg)
            positiveButton(R.string.join) {
                activity.openVipPage()
            }
            negativeButton(R.string.cancel)
        }
    }

    override fun onVideoComplete() {}

    override fun onSkippedVideo() {}

}
