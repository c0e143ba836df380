/*
 * Shows one switch row for personalized ads and keeps it in step with the stored
 * PersonalizedAdSetting flag, which records whether they are closed. Taps on the row launch a
 * coroutine on the main thread. Turning ads on writes the flag at once. Turning them off first
 * suspends on a yes/no dialog from confirmCloseByDialog and writes only on yes. The job field
 * blocks a second coroutine while one is pending, and onDestroy cancels it.
 */
package com.sina.vdisk2.ui.setting

import android.view.View
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.dialog.BaseAlertDialog
import com.sina.vdisk2.databinding.ActivitySettingPersonalizedBinding
import com.sina.vdisk2.ui.ad.config.PersonalizedAdSetting
import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class PersonalizedSettingActivity : BaseActivity<ActivitySettingPersonalizedBinding>() {

    override val layoutId: Int = R.layout.activity_setting_personalized
    /**
     * Holds the coroutine from the last row tap; while it is active a dialog or write is still in
     * progress.
     */
    private var job: Job?=null
    private fun initToolbar() {
        binding.toolbarBinding.titleText.setText(R.string.setting_personalized)
        binding.toolbarBinding.backButton.setText(R.string.go_back)
        binding.toolbarBinding.backButton.setOnClickListener { onBackPressed() }
    }

    override fun initViews() {
        super.initViews()

        initToolbar()
        binding.itemPersonalizedAd.titleText.setText(R.string.settings_personalized_ad)
        binding.itemPersonalizedAd.tipsText.setText(R.string.settings_personalized_ad_tips)
        binding.itemPersonalizedAd.dividerSwitch2.visibility = View.GONE
        // The switch ignores taps, so its check state changes only in the row listener, after the
        // stored flag has been written.
        binding.itemPersonalizedAd.switchSettings.isClickable = false
        // The stored flag means "closed", so it is negated for the switch: isClosed() true gives
        // an unchecked switch.
        var c= PersonalizedAdSetting.isClosed()
        c=!c
        System.out.println("isPersonalizeAd allow $c")
        binding.itemPersonalizedAd.switchSettings.isChecked =c
        binding.itemPersonalizedAd.itemLayout.setOnClickListener {
            // Drops taps while the previous coroutine runs, e.g. while the confirmation dialog is
            // open, so no second dialog is stacked on it.
            if (job?.isActive == true) return@setOnClickListener
            job=MainScope().launch {
                    // The current check state stands for the current setting: unchecked means ads
                    // are closed, so this tap turns them on.
                    if (!binding.itemPersonalizedAd.switchSettings.isChecked) {

                        PersonalizedAdSetting.setClosed(false)
                        binding.itemPersonalizedAd.switchSettings.isChecked=true

                    } else  {
                        //退出个性化广告
                        val b= confirmCloseByDialog(getString(R.string.tips),getString(R.string.settings_personalized_ad_dialog_tips))
                        // A "no" answer returns false and leaves both the flag and the switch
                        // unchanged.
                        if(b){
                            PersonalizedAdSetting.setClosed(true)
                            binding.itemPersonalizedAd.switchSettings.isChecked=false
                        }
                    }

            }
        }


    }

    override fun onDestroy() {
        // MainScope is not tied to this activity, so the pending coroutine is cancelled here and
        // cannot resume against a destroyed screen.
        job?.cancel()
        super.onDestroy()
    }

    /**
     * Suspends until the user picks yes (true) or no (false); the dialog is built non-cancelable,
     * so apart from coroutine cancellation those buttons are the only way to resume.
     */
    private suspend fun confirmCloseByDialog(title: String, message: String):Boolean = suspendCancellableCoroutine { continuation ->
        BaseAlertDialog.Builder("personalizedAd").also { dialog ->
            dialog.setCancelable(false)
            dialog.setTitle(title)
            dialog.setMessage(message)
            dialog.setPositiveRes(R.string.yes)
            dialog.setNegativeRes(R.string.no)
            dialog.setPositiveCallback {
                // Skips resuming a continuation that was already cancelled or resumed.
                if (continuation.isActive) {
                    continuation.resume(true)
                }
            }
            dialog.setNegativeCallback {
                if (continuation.isActive) {
                    continuation.resume(false)
                }
            }
        }.also {
            dialogHelper.getOrCreateHelper(BaseAlertDialog.ShowHelper::class.java).show(this@PersonalizedSettingActivity, it)
        }
    }

}
