/*
 * Privacy settings screen with two buttons: one opens a confirmation dialog whose positive action
 * runs a shell command in resetAppData, the other starts SystemPermissionSettingActivity. The
 * dialog text comes from a string resource parsed as HTML, falling back to the raw text if parsing
 * throws.
 */
package com.sina.vdisk2.ui.setting

import android.annotation.SuppressLint
import android.content.Intent
import androidx.core.text.HtmlCompat
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.dialog.BaseAlertDialog
import com.sina.vdisk2.databinding.ActivitySettingResetPrivacyProtocolBinding
import com.sina.vdisk2.utils.toast.ToastUtils

class ResetPrivacyProtocolActivity : BaseActivity<ActivitySettingResetPrivacyProtocolBinding>() {

    override val layoutId: Int = R.layout.activity_setting_reset_privacy_protocol

    // Clears all of the app's data through the package manager
    private fun resetAppData(){
        try {
            // The command is built from this activity's packageName; exec only starts the process,
            // and its exit status is neither awaited nor checked.
            Runtime.getRuntime().exec("pm clear $packageName")
        }catch (e:Throwable){
            // Any Throwable from exec, e.g. an IOException, is shown as a toast with its class
            // name and message instead of propagating.
            ToastUtils.showToast(this, "${e::class.simpleName} ${e.message}")
        }
    }

    private fun initToolbar() {
        binding.toolbarBinding.titleText.setText(R.string.setting_privacy)
        binding.toolbarBinding.backButton.setText(R.string.go_back)
        binding.toolbarBinding.backButton.setOnClickListener {
            onBackPressed()
        }
    }
    private fun showResetDialog(){
        BaseAlertDialog.Builder("resetPrivacy").also {
            // Non-cancelable, so the user has to answer with one of the two buttons.
            it.setCancelable(false)
            it.setTitle("特别说明")

            val content = getString(R.string.reset_protocol_dialog_tips)
            // If HTML parsing throws, the unparsed resource string is shown, tags included.
            val spanned = try {
                HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_COMPACT)
            } catch (e: Throwable) {
                content
            }
            it.setMessage(spanned)
            it.setPositiveText("重置并退出应用")
            it.setNegativeRes(R.string.cancel)
            // Only the positive button triggers the reset; the negative button has no callback.
            it.setPositiveCallback {
                resetAppData()
            }
        }.also { alert ->


            dialogHelper.getOrCreateHelper(BaseAlertDialog.ShowHelper::class.java)
                .show(this@ResetPrivacyProtocolActivity, alert)


        }
    }
    @SuppressLint("SetTextI18n")
    override fun initViews() {
        super.initViews()

        initToolbar()
        // View IDs and roles differ here: systemPermissionButton shows the reset text and opens
        // the reset dialog, while resetProtocolButton opens the permission screen, so check both
        // bindings before changing either.
        binding.systemPermissionButton.setText(R.string.reset_protocol)
        binding.resetTipsText.setText(R.string.reset_protocol_tips)
        binding.resetProtocolButton.setText(R.string.system_permission_setting)
        binding.systemPermissionButton.setOnClickListener {
            showResetDialog()
        }
        binding.resetProtocolButton.setOnClickListener {
            startActivity(Intent(this, SystemPermissionSettingActivity::class.java))
        }
    }

}
