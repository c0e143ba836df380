/*
 * First screen of account deletion. It lists the consequences of deleting the account, and it
 * loads the current account to send members and non-members to their own confirmation screens. The
 * layout receives this activity in initViews, so its binding expressions can reach
 * buildShutdownNotice and observeAccountAndRoute.
 */
package com.sina.vdisk2.ui.auth.shutdown

import android.content.Intent
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.binding.OnViewClickListener
import com.sina.vdisk2.databinding.ActivityShutdownShowBinding
import com.sina.vdisk2.ui.main.TitleBarModel

/**
 * 注销流程
 *
 */
class ShutdownShowActivity : BaseActivity<ActivityShutdownShowBinding>() {


    /**
     * A separate instance from the view model of the next screen, because each activity gets its
     * own from ViewModelProviders.of(this).
     */
    val viewModel: ShutdownViewModel by lazy {
        ViewModelProviders.of(this).get(ShutdownViewModel::class.java)
    }


    override val layoutId: Int
        get() = R.layout.activity_shutdown_show


    private fun setupTitleBar() {

        viewModel.stateLiveData.postValue(TitleBarModel(
            titleText = getString(R.string.shutdown_account),
            leftText = getString(R.string.go_back),
            isLeftVisible = true,
            leftClickConsumer = OnViewClickListener { view ->
                if (view.id == R.id.tvTitleBarLeft) onBackPressed()
            }
        ))
    }


    override fun initViews() {
        super.initViews()

        binding.activity = this

        setupTitleBar()
    }


    /**
     * 数据绑定
     */
    fun buildShutdownNotice(): Spannable {

        val spannable = SpannableStringBuilder()

        spannable.append("1. 账号注销后，您将无法使用该微盘账号进行登录；\n\n")
        spannable.append("2. 账号一旦注销后，您的全部微盘文件将进入清理流程，请您在注销账号前，及时将重要文件进行备份；\n\n")

        // Bolds the last 50 characters, which is the whole of item 2 including its two trailing
        // newlines.
        spannable.setSpan(StyleSpan(Typeface.BOLD), spannable.length - 50, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        spannable.append("3. 账号注销后，该账号下的会员身份将被取消且无法恢复，账号中全部有效期内的权益将被清除，无法继续使用，且无法向您提供任何退款服务；\n\n")

        // Likewise, 68 covers all of item 3 with its newlines, so items 1 and 4 stay regular
        // weight.
        spannable.setSpan(StyleSpan(Typeface.BOLD), spannable.length - 68, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        spannable.append("4. 账号一旦注销后，将无法恢复，该账号下的所有文件及历史信息都将无法找回。\n")

        return spannable
    }


    fun observeAccountAndRoute() {
        viewModel.loadAccount().observe(this, Observer { user ->

            if(user.allMemberStatus.isVdiskMember) {
                startActivity(Intent(this, ShutdownMembersActivity::class.java))
            }
            else {
                startActivity(Intent(this, ShutdownNormalActivity::class.java))
            }

            // Finishing removes this screen from the back stack, so Back from the next screen
            // skips it.
            finish()
        })
    }

}
