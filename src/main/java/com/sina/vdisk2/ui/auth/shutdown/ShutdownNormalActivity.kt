/*
 * Deletion screen for non-members. The notice only warns that files will enter cleanup. Confirming
 * opens a single dialog whose positive button runs the deletion through the base class, and
 * cancelling goes back.
 */
package com.sina.vdisk2.ui.auth.shutdown

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.sina.VDisk.R

/**
 * 注销流程-------仅普通用户
 *
 */
class ShutdownNormalActivity : AbstractShutdownActivity() {


    override fun onCancelClicked() { onBackPressed() }

    /**
     * navigateToLogin only shows the confirmation dialog. The login screen is reached later,
     * through doShutdownAccount, and only if deletion succeeds.
     */
    override fun showConfirmDialog() { navigateToLogin() }

    override fun bindContent(textView: TextView) {
        textView.text = buildNoticeText()
    }

    /**
     * 特别说明
     */
    private fun buildNoticeText(): Spannable {
        val spannable = SpannableStringBuilder()

        spannable.append("账号注销后，")
        spannable.append("您的全部微盘文件将进入清理流程，请及时将重要文件进行备份。")

        // Bolds the last 29 characters, exactly the backup warning sentence appended just before,
        // so the count must follow any change to that text.
        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            spannable.length - 29,
            spannable.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannable.append("请确认是否继续注销该账号？")

        return spannable
    }

    /**
     * 数据绑定
     */
    
    override fun initBinding(): String = "继续注销"

    override val noticeTitle: String
        get() = "特别说明"

    private fun navigateToLogin() {

        val dialog = MaterialDialog(this)
        dialog.title(text = "注销确认")
        dialog.message(text = "您的全部微盘文件将进入清理流程，请再次确认是否要注销该账号？") { lineSpacing(1.2f) }
        dialog.positiveButton(text = "确认注销并退出登录\u3000") { doShutdownAccount() }
        dialog.negativeButton(res = R.string.cancel) { onBackPressed() }
        dialog.show()
    }

}
