/*
 * Lets the user switch a stored file's share between public and private. initViews reads pkey and
 * path from the launching intent, refreshes the file through FileManager, and subscribes to the
 * file's database row, which fills the binding and the view model's fileData. A click on the fake
 * overlay sends the flipped state through sharePublic; turning sharing on must first pass
 * AccountManager.subscribeRenewal. Both outcomes of the toggle call refreshFile, whose doFinally
 * closes the progress overlay that updateSharePublic opens. Every subscription is tied to
 * scopeProvider through AutoDispose.
 */
package com.sina.vdisk2.ui.common

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.binding.OnViewClickListener
import com.sina.mail.lib.common.utils.RxSchedulers
import com.sina.mail.lib.common.widget.toast.Toaster
import com.sina.vdisk2.databinding.ActivityShareManageBinding
import com.sina.vdisk2.error.ApiException
import com.sina.vdisk2.error.createGlobalRetryHandler
import com.sina.vdisk2.rest.pojo.SharePublicPojo
import com.sina.vdisk2.ui.auth.AccountManager
import com.sina.vdisk2.ui.file.FileManager
import com.sina.vdisk2.ui.main.TitleBarModel
import com.sina.vdisk2.utils.FileIconHelper
import com.sina.vdisk2.utils.toast.ToastUtils
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_share_manage.*

/**
 * 分享管理页
 */
class ShareManagementActivity : BaseActivity<ActivityShareManageBinding>() {

    override val layoutId: Int
        get() = R.layout.activity_share_manage

    // Lazy, so the provider is only asked once the activity exists.
    val viewModel: ShareManagementViewModel by lazy {
        ViewModelProviders.of(this).get(ShareManagementViewModel::class.java)
    }

    // Null until initViews copies it from the intent; refreshFile dereferences it with !!, so it
    // must not run before initViews.
    private var path: String? = null
    private var pkey: Long = -1

    // The progress shown here is hidden only in refreshFile's doFinally, which is why both the
    // success and the error branch call refreshFile.
    private fun updateSharePublic() {
        showWholePageProgress()
        // The value sent is the opposite of the switch's state: the click asks to flip it.
        val publicStatus = !binding.visibilitySwitch.isChecked
        viewModel.sharePublic(publicStatus)
                .doOnNext {
                    refreshFile()
                }
                .onErrorResumeNext { e: Throwable ->
                    refreshFile()
                    // An ApiException with code 40304 gets its own string resource; any other
                    // failure shows its message text as a toast.
                    if (e is ApiException) {
                        when (e.code) {
                            // 服务端返回错误码
                            40304 -> ToastUtils.showToastRes(this, R.string._40304_share_not_allowed)
                            else -> ToastUtils.showToast(this, e.message.toString())
                        }
                    } else {
                        ToastUtils.showToast(this, e.message.toString())
                    }
                    // Replacing the error with an empty stream ends the chain quietly, because the
                    // subscribe() below has no error consumer.
                    Observable.empty<SharePublicPojo>()
                }
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe()
    }

    // fetchFile wraps a database observation, so this doOnNext runs for the first row and again
    // for every later change to it, updating the icon, fileData and the layout each time.
    private fun loadFileInfo() {
        viewModel.fetchFile(pkey).doOnNext { data ->
            val iconData = FileIconHelper.getEntityIcon(data)
            binding.extraData = iconData
            viewModel.fileData.postValue(data)
            // Applies the binding changes now rather than on the next frame.
            binding.executePendingBindings()
        }
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe()
    }

    private fun initToolbar() {
        // The left button is hidden; the right-hand "close" text behaves like the back key.
        viewModel.toolbarData.postValue(TitleBarModel(
                titleText = getString(R.string.share_management),
                leftText = getString(R.string.go_back),
                rightText = getString(R.string.close),
                isLeftVisible = false,
                isRightTextVisible = true,
                rightTextClickConsumer = object : OnViewClickListener {
                    override fun accept(view: View) {
                        onBackPressed()
                    }
                }
        ))
    }

    private fun refreshFile() {
        // Work runs on the io scheduler with the global retry handler, and results are observed on
        // the UI thread; doFinally hides the progress on completion, error or disposal.
        FileManager.refreshFile(path!!)
                .subscribeOn(RxSchedulers.ioScheduler)
                .compose(createGlobalRetryHandler())
                .observeOn(RxSchedulers.ui)
                .doFinally {
                    dismissWholePageProgress()
                }
                .onErrorResumeNext { e: Throwable ->
                    Toaster.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                    Observable.empty<Any>()
                }
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe()
    }

    override fun initViews() {
        super.initViews()
        binding.viewModel = viewModel
        initToolbar()
        // Falls back to -1 when the extra is missing.
        pkey = intent.getLongExtra("pkey", -1)
        // A missing path becomes "", so the check below finishes the page before any load starts.
        path = intent.getStringExtra("path") ?: ""
        if (path.isNullOrEmpty()) {
            finish()
            return
        }
        refreshFile()
        loadFileInfo()
        // Clicks are ignored until the first row arrives, since sharePublic dereferences
        // fileData.value with !!.
        fake.setOnClickListener {
            if (viewModel.fileData.value == null) return@setOnClickListener
            val sw = visibilitySwitch
            // A checked switch means the share is public now, so turning it off needs no renewal
            // check.
            if (sw.isChecked) {
                updateSharePublic()
            } else {
                // 设置公开前 检查续包
                AccountManager.subscribeRenewal {
                    if (it) {
                        updateSharePublic()
                    } else {
                        // 没有权限
                        ToastUtils.showToastRes(this, R.string.public_not_allowed)
                    }
                }
               .`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe()
            }
        }
    }

    companion object IntentFactory {
        /**
         * The keys "pkey" and "path" must match the ones initViews reads.
         */
        fun newIntent(context: Context, pkey: Long, path: String): Intent {
            return Intent(context, ShareManagementActivity::class.java).apply {
                putExtra("pkey", pkey)
                putExtra("path", path)
            }
        }
    }
}
