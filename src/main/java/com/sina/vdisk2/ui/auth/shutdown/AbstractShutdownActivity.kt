/*
 * Base screen for the final step of account deletion. Subclasses supply the notice text and the
 * confirm and cancel actions, and this class sets up the title bar and runs the deletion itself. A
 * subclass's confirm path ends in doShutdownAccount. On success, that method clears the local
 * session and restarts the app at the login screen.
 */
package com.sina.vdisk2.ui.auth.shutdown

import android.content.Intent
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.binding.OnViewClickListener
import com.sina.mail.lib.common.widget.toast.Toaster
import com.sina.vdisk2.databinding.ActivityShutdownNormalBinding
import com.sina.vdisk2.error.createGlobalRetryHandler
import com.sina.vdisk2.error.createResumeTransformer
import com.sina.vdisk2.ui.auth.LoginActivity
import com.sina.vdisk2.ui.main.TitleBarModel
import com.uber.autodispose.autoDispose
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 注销流程
 *
 */
abstract class AbstractShutdownActivity : BaseActivity<ActivityShutdownNormalBinding>() {

    /**
     * Activity-scoped view model, created lazily on first use, so it is only built after the
     * activity is attached.
     */
    val viewModel: ShutdownViewModel by lazy {
        ViewModelProviders.of(this).get(ShutdownViewModel::class.java)
    }


    override val layoutId: Int
        get() = R.layout.activity_shutdown_normal


    private fun initTitleBar() {

        viewModel.stateLiveData.postValue(
            TitleBarModel(
                titleText = getString(R.string.shutdown_account),
                leftText = getString(R.string.go_back),
                isLeftVisible = true,
                leftClickConsumer = OnViewClickListener { view ->
                    if (view.id == R.id.tvTitleBarLeft) onBackPressed()
                }
            )
        )
    }


    override fun initViews() {
        super.initViews()

        // Lets the layout's binding expressions call this activity's members, such as noticeTitle
        // and initBinding.
        binding.shutdownActivity = this

        // The subclass fills the content text before the title bar model is posted.
        bindContent(binding.content)

        initTitleBar()
    }


    abstract fun bindContent(textView: TextView)

    abstract fun onCancelClicked()

    abstract fun showConfirmDialog()

    /**
     * 数据绑定
     */
    abstract fun initBinding(): String

    /**
     * 显示标题
     */
    abstract val noticeTitle: String


    /**
     * Shows a full-page progress, sends the deletion request, and shows any error message as a
     * toast. doFinally hides the progress after success or failure, and only a success reaches
     * goToLogin.
     */
    fun doShutdownAccount() {
        showWholePageProgress(false)

        viewModel.doShutdownAccount()
            .compose(createGlobalRetryHandler())
            .compose(createResumeTransformer())
            .doOnError { ex -> Toaster.makeText(this, ex.message.toString(), Toast.LENGTH_SHORT).show() }
            .doFinally {
                dismissWholePageProgress()
            }
            .autoDispose(scopeProvider)
            .subscribe { _ ->
                goToLogin()
            }
    }


    private fun goToLogin() {
        // The session is cleared on the IO thread, and the login screen is started only after that
        // completes, back on the main thread.
        val completable: Completable = Completable.fromRunnable { viewModel.clearAuthSession() }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        completable.autoDispose(scopeProvider)
            .subscribe {
                val intent = Intent(this, LoginActivity::class.java)
                // NEW_TASK together with CLEAR_TASK removes every activity already in the task, so
                // Back cannot return to the deleted account's screens.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
    }

}
