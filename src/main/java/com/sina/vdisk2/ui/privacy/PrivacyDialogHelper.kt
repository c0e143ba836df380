/*
 * Shows a non-cancelable agreement dialog whose message embeds two tappable links, one to the user
 * service page and one to the privacy policy page, each opened in WebViewActivity. Accepting
 * stores a fixed marker in shared preferences under the channel and key that
 * isPrivacyProtocolAgreed reads, then invokes agreeCallback. Declining opens a second dialog that
 * either returns to the agreement dialog or finishes the activity. The user therefore moves
 * between the two dialogs until accepting or leaving.
 */
package com.sina.vdisk2.ui.privacy

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.dialog.BaseAlertDialog
import com.sina.mail.lib.common.utils.SpUtils
import com.sina.vdisk2.VDiskApp
import com.sina.vdisk2.ui.common.WebViewActivity

class PrivacyDialogHelper {

    companion object

    /**
     * The callback is read when the positive button is tapped, not when the dialog is built, so
     * assigning it after showPrivacyProtocolDialog still takes effect. When it is null, acceptance
     * only saves the marker.
     */
    var agreeCallback: (() -> Unit)? = null

    /**
     * When refresh is true, acceptance skips restoreLastTurnBackTime. The re-show from the
     * disagree dialog always passes the default false.
     */
    fun showPrivacyProtocolDialog(activity: BaseActivity<out ViewDataBinding>,
                                  refresh: Boolean = false) {

        var dialog: DialogFragment? = activity.dialogHelper.findFragment("privacyDialogTag")
        // A dialog still visible under the same tag is dismissed before the new one is shown. A
        // hidden or absent one is left alone.
        if (dialog != null && dialog.dialog != null && dialog.dialog!!.isShowing) {
            activity.dialogHelper.dismissFragment("privacyDialogTag")
        }
        val builder = BaseAlertDialog.Builder("privacyDialogTag")
                .apply {
                    setTitle("用户须知")
                    setCancelable(false)
                    setMessage(buildPrivacyMessage(activity))
                    // LinkMovementMethod makes the ClickableSpans in the message react to taps;
                    // without it the links would be drawn but would not open.
                    setMovementMethod(LinkMovementMethod.getInstance())
                    setPositiveText("同意并继续")
                    setNegativeText("不同意")
                    setLayoutId(R.layout.privacy_protocol_alert_dialog)
                    setPositiveColor(R.color.colorPrimary)
                    setPositiveCallback {
                        // Remember which protocol version was accepted
                        SpUtils.putSpValue("channel_privacy_protocol",
                            "privacyProtocolShow2022",
                            "20220403")
                        // The app's last turn-back time is restored only on a non-refresh
                        // acceptance.
                        if (!refresh) {
                            VDiskApp.getInstance().restoreLastTurnBackTime()
                        }
                        agreeCallback?.invoke()
                    }
                    setNegativeCallback { showDisAgreeDialog(activity) }
                }
        activity.dialogHelper.getOrCreateHelper(BaseAlertDialog.ShowHelper::class.java).show(activity, builder)
    }

    /**
     * Appends plain text and the two titles in order, recording where each title starts so that
     * its span covers exactly that title.
     */
    private fun buildPrivacyMessage(activity: BaseActivity<out ViewDataBinding>): SpannableStringBuilder {
        val userServiceTitle = activity.getString(R.string.privacy_protocol_user_service_title)
        val policyTitle = activity.getString(R.string.privacy_protocol_policy_title)
        val msgSpan = SpannableStringBuilder()
        val welcomeStr = "欢迎使用微盘APP。我们非常重视您的用户权益与个人信息的保护，在您使用微盘APP服务前，请认真阅读"
        msgSpan.append(welcomeStr)
        msgSpan.append(userServiceTitle)
        var start = welcomeStr.length
        // The first title starts right after welcomeStr. For example, a 6-character title gets the
        // span [welcomeStr.length, welcomeStr.length + 6). SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // appended next to it outside the link.
        msgSpan.setSpan(UserServiceClickableSpan(activity, userServiceTitle), start, msgSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        msgSpan.append("和")
        // start is taken after the one-character separator, so the second span covers only
        // policyTitle. With a 6-character first title, it begins at welcomeStr.length + 7.
        start = msgSpan.length
        msgSpan.append(policyTitle)
        msgSpan.setSpan(PrivacyPolicyClickableSpan(activity, policyTitle), start, msgSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        msgSpan.append("全部条款。我们将通过上述协议向您说明我们如何为您提供服务并保障您的用户权益，如何收集、使用、保存、共享和保护您的相关信息。我们会严格按照您的授权，" +
                "在上述协议约定的范围内收集、存储和使用您的信息。您点击“同意并继续”视为您已同意上述协议的全部内容。")
        return msgSpan
    }

    private fun showDisAgreeDialog(activity: BaseActivity<out ViewDataBinding>) {
        val builder = BaseAlertDialog.Builder("this")
                .apply {
                    setCancelable(false)
                    setTitleRes(R.string.tips)
                    setMessageRes(R.string.privacy_protocol_des_agree_msg)
                    setPositiveRes(R.string.next_step)
                    setLayoutId(R.layout.privacy_protocol_alert_dialog)
                    // Tapping next step rebuilds the agreement dialog with refresh left at false.
                    setPositiveCallback { showPrivacyProtocolDialog(activity) }
                    setNegativeRes(R.string.cancel_app)
                    // Cancel finishes the activity and saves nothing, so the stored acceptance
                    // marker is unchanged.
                    setNegativeCallback { activity.finish() }
                }
        activity.dialogHelper.getOrCreateHelper(BaseAlertDialog.ShowHelper::class.java).show(activity, builder)
    }

    /**
     * Link span for the user service title. Tapping it opens the URL from
     * R.string.user_service_url in WebViewActivity, with the title passed along.
     */
    class UserServiceClickableSpan internal constructor(
        private val activity: BaseActivity<*>,
        private val title: String
    ) : ClickableSpan() {

        override fun onClick(widget: View?) {
            WebViewActivity.start(activity, activity.getString(R.string.user_service_url), title)
        }

        /**
         * super applies the paint's default link styling first. The color and underline are then
         * overridden, so the link uses privacy_protocol_primary and has no underline.
         */
        override fun updateDrawState(drawState: TextPaint?) {
            super.updateDrawState(drawState)
            drawState?.color = ContextCompat.getColor(activity,
                R.color.privacy_protocol_primary
            )
            drawState?.isUnderlineText = false
        }
    }


    /**
     * Same as UserServiceClickableSpan except that it opens the privacy policy URL resource.
     */
    class PrivacyPolicyClickableSpan internal constructor(
        private val activity: BaseActivity<*>,
        private val title: String
    ) : ClickableSpan() {
        override fun onClick(widget: View?) {
            WebViewActivity.start(activity, activity.getString(R.string.privacy_protocol_policy_url), title)
        }

        override fun updateDrawState(drawState: TextPaint?) {
            super.updateDrawState(drawState)
            drawState?.color = ContextCompat.getColor(activity,
                R.color.privacy_protocol_primary
            )
            drawState?.isUnderlineText = false
        }
    }
}
