/*
 * Shows the about screen and runs the in-app update flow on top of AboutViewModel. Setup fills the
 * toolbar and version text, asks the server for the latest version, and starts observing the view
 * model's download LiveData. A newer version code opens an update dialog. Accepting it requests
 * storage permission, then shows a progress dialog and starts the download. Progress values update
 * that dialog, and the delivered file closes it and goes to the package installer if it still
 * exists.
 */
package com.sina.vdisk2.ui.about

import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.sina.VDisk.R
import com.sina.mail.lib.common.binding.OnViewClickListener
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.ext.livedata.toFlowable
import com.sina.mail.lib.common.utils.VLogger
import com.sina.vdisk2.databinding.ActivityAboutBinding
import com.sina.vdisk2.rest.pojo.Version
import com.sina.vdisk2.ui.common.WebViewActivity
import com.sina.vdisk2.ui.main.TitleBarModel
import com.sina.vdisk2.ui.permission.PermissionHelper
import com.sina.vdisk2.utils.toast.ToastUtils
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.io.File

class AboutActivity : BaseActivity<ActivityAboutBinding>() {
    val viewModel by lazy { ViewModelProviders.of(this).get(AboutViewModel::class.java) }

    /**
     * A single dialog built on first access and reused by showDownloadProgress and both download
     * observers; being non-cancelable, it stays up until the apkFile observer dismisses it.
     */
    val mDialogUpdate: MaterialDialog? by lazy {
        MaterialDialog(this).apply {
            customView(R.layout.layout_progress_h)
            cancelable(false)
        }
    }

    override val layoutId: Int
        get() = R.layout.activity_about

    override fun initViews() {
        setupToolbar()
        super.initViews()
        viewModel.versionName.value = getString(R.string.version_name).format("3.6.9")
        binding.activity = this
        initBinding()
        // Observers are registered at setup so progress and the finished file are caught whenever
        // a download is started later.
        observeDownload()
    }

    /**
     * Each Version received is stored and its code compared with this build's; a missing verCode
     * counts as 0 and is never newer. Example: verCode "680" gives 680 > 677 and opens the update
     * dialog, while "677" shows the already-new toast. Errors are toasted and swapped for an empty
     * stream so the subscription completes instead of failing.
     */
    fun initBinding() {
        viewModel.checkUpdate()
                .doOnNext {
                    // Stored first because showUpdateDialog and downloadApk read
                    // latestVersion.value instead of receiving the version.
                    viewModel.latestVersion.value = it
                    // 677 is the version code of this build
                    if ((it.verCode?.toInt() ?: 0) > 677) {
                        viewModel.updateMessage.value = getString(R.string.new_version_available).format(it.verName)
                        showUpdateDialog()
                    } else {
                        ToastUtils.showToastRes(this, R.string.already_new_version)
                        viewModel.updateMessage.value = getString(R.string.already_new_version)

                    }
                }
                .onErrorResumeNext(Function<Throwable, ObservableSource<out Version>> {
                    ToastUtils.showToast(this, it.message!!)
                    Observable.empty()
                })
                .`as`(AutoDispose.autoDisposable<Version>(autoDisposeOnDestroy))
                .subscribe()
    }

    // 用户服务协议
    fun openUserAgreement() {
        val url : String = getString(R.string.user_service_url)
        val title : String = getString(R.string.privacy_protocol_user_service_title)
        WebViewActivity.start(this, url,title)
    }

    // 隐私政策
    fun openPrivacyPolicy() {
        val url : String = getString(R.string.privacy_protocol_policy_url)
        val title : String = getString(R.string.privacy_protocol_policy_title)
        WebViewActivity.start(this, url,title)
    }

    /**
     * Must follow a successful version check, since the view model builds the file name and URL
     * from latestVersion; the bar and label are reset because the dialog is reused between
     * downloads.
     */
    private fun showDownloadProgress() {
        mDialogUpdate?.title(R.string.downloading)
        mDialogUpdate?.show()
        val progress = mDialogUpdate?.findViewById<ContentLoadingProgressBar>(R.id.progress)!!
        progress.progress = 0
        val progressText = mDialogUpdate?.findViewById<AppCompatTextView>(R.id.tv_progress)!!
        progressText.text = "0%"
        viewModel.downloadApk()
    }

    private fun setupToolbar() {
        viewModel.toolbarState.postValue(TitleBarModel(
                getString(R.string.about_title),
                getString(R.string.go_back),
                isLeftVisible = true,
                leftClickConsumer = OnViewClickListener { view ->
                    when (view.id) {
                        R.id.tvTitleBarLeft -> {
                            onBackPressed()
                        }
                    }
                }
        ))
    }

    /**
     * The file is posted from doFinally even when the download or write failed, so the dialog is
     * closed in every case, but installation runs only when the file is still on disk.
     */
    private fun observeDownload() {
        viewModel.apkFile.toFlowable()
                .doOnNext {
                    mDialogUpdate?.dismiss()
                    if (it.exists()) {
                        installApk(it)
                    }
                }
                .`as`(AutoDispose.autoDisposable<File>(autoDisposeOnDestroy))
                .subscribe()

        viewModel.downloadProgress
                .toFlowable()
                .doOnNext {
                    // The value is the whole-number percentage from the view model; 45 sets the
                    // bar's progress to 45 and the label to "45%".
                    val progress = mDialogUpdate?.findViewById<ContentLoadingProgressBar>(R.id.progress)!!
                    progress.progress = it
                    val progressText = mDialogUpdate?.findViewById<AppCompatTextView>(R.id.tv_progress)!!
                    progressText.text = "$it%"
                }
                .`as`(AutoDispose.autoDisposable<Int>(autoDisposeOnDestroy))
                .subscribe()
    }

    private fun showUpdateDialog() {
        MaterialDialog(this)
                .title(R.string.update_dialog)
                .message(text = viewModel.latestVersion.value?.addition.toString())
                .positiveButton(R.string.update) {
                    // The download starts only after storage permission is granted; a refusal
                    // shows the denied-permission dialog instead.
                    rxPermissions.request(PermissionHelper.createStoragePermissionRequest())
                            .`as`(AutoDispose.autoDisposable<Boolean>(autoDisposeOnDestroy))
                            .subscribe {
                                if (it) {
                                    showDownloadProgress()
                                } else {
                                    PermissionHelper.showStoragePermissionDeniedDialog(this)
                                }
                            }
                }
                .negativeButton(R.string.next_time)
                .show()
    }

    private fun installApk(file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
        // Android N and above need a content uri from the FileProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces earlier flags, so NEW_TASK is added afterwards with addFlags,
            // leaving both the read grant and the new-task flag set.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(FileProvider.getUriForFile(this, "com.sina.VDisk.fileprovider", file), "application/vnd.android.package-archive")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            VLogger.instance.log("AboutActivity-DownApk", "To install")
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
            startActivity(intent)
            VLogger.instance.log("AboutActivity-DownApk", "To install")
        }
    }
}
