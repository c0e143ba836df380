/*
 * Deletion screen for members. The notice warns that the membership, valid until a shown date,
 * will be lost with no refund. Confirming opens a second dialog whose positive button runs the
 * deletion. Cancel and the dialog's negative button both just go back.
 */
package com.sina.vdisk2.ui.auth.shutdown

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView
import androidx.lifecycle.Observer
import com.afollestad.materialdialogs.MaterialDialog
import com.sina.VDisk.R
import com.sina.vdisk2.db.entity.User
import com.sina.vdisk2.ui.renewal.DateFormatUtils

/**
 * 注销流程
 *
 */
class ShutdownMembersActivity : AbstractShutdownActivity() {


    override fun onCancelClicked() {
        onBackPressed()
    }

    override fun showConfirmDialog() {
        showMembersConfirmDialog()
    }

    override fun bindContent(textView: TextView) {
        observeExpireText(textView)
    }

    private fun observeExpireText(textView: TextView) {
        // Each emission of the account rebuilds the whole notice. Each call to loadAccount starts
        // a fresh query but returns the same LiveData.
        viewModel.loadAccount().observe(this, Observer { user ->

                val spannable = SpannableStringBuilder()
                val expireText = formatExpireDate(user)

                spannable.append("您的微盘会员还在有效期内，有效期至")
                spannable.append(expireText)

                // Colours red only the date just appended, by counting back its length from the
                // end of the builder.
                spannable.setSpan(
                    ForegroundColorSpan(Color.RED),
                    spannable.length - expireText.length,
                    spannable.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                spannable.append("，现在注销账号，")
                spannable.append("您的微盘会员权益将被全部清除无法恢复，且我们无法向您提供任何退款服务，")

                // Bolds the last 35 characters, which is exactly the sentence appended above, so
                // any edit to that sentence must be matched by this count.
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    spannable.length - 35,
                    spannable.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                spannable.append("请您慎重考虑是否要注销微盘账号？")

                textView.text = spannable
            })
    }

    private fun showMembersConfirmDialog() {
        val dialog = MaterialDialog(this)
        dialog.title(text = "注销确认")
        dialog.message(text = "账号注销后，您的全部微盘文件将进入清理流程，该账号中有效期内的会员权益将被清除，无法继续使用，" +
            "且无法向您提供任何退款服务，请您再次确认是否注销该账号？")

        // This is the only path on this screen that starts the deletion.
        dialog.positiveButton(text = "确认注销并退出登录") { doShutdownAccount() }
        dialog.negativeButton(res = R.string.cancel) { onBackPressed() }
        dialog.show()
    }

    /**
     * 数据绑定
     */
    
    override fun initBinding(): String = "继续注销"

    override val noticeTitle: String
        get() = "特别说明"

    /**
     * memberEndTime is treated as seconds and multiplied by 1000 to get milliseconds, e.g.
     * 1500000000 becomes 1500000000000. A null value yields an empty string.
     */
    private fun formatExpireDate(user: User): String {
        return user.memberEndTime?.let { DateFormatUtils.formatDate(it.toLong() * 1000, "yyyy年MM月dd日") } ?: ""
    }

}
