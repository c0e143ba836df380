/*
 * Backs up the device's contacts to the cloud and restores them from it, with one shared progress
 * dialog for every stage. For backup, initBinding confirms and asks for READ_CONTACTS, startExport
 * runs ContactManager.exportContacts on an io thread, and at 100% uploadContacts sends the
 * exported file through the view model with byte-level progress. For restore, restoreContacts
 * checks the network, the cloud count and WRITE_CONTACTS, and offers a choice. downloadContacts
 * then streams the response into the VCF file and calls importContacts. The view model's
 * countValue (cloud count) must be loaded before an import, and statusText shows the local count.
 */
package com.sina.vdisk2.ui.backup

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.util.Log
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItems
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.http.ProgressListener
import com.sina.mail.lib.common.binding.OnViewClickListener
import com.sina.mail.lib.common.utils.MobileUtils
import com.sina.vdisk2.VDiskApp
import com.sina.vdisk2.databinding.ActivityBackupContactsBinding
import com.sina.vdisk2.ui.main.TitleBarModel
import com.sina.vdisk2.ui.permission.PermissionHelper
import com.sina.vdisk2.utils.toast.ToastUtils
import com.tbruyelle.rxpermissions2.PermissionRequest
import com.uber.autodispose.autoDispose
import com.umeng.analytics.MobclickAgent
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import okio.BufferedSink
import okio.Okio
import retrofit2.Response
import java.io.File
import java.io.IOException

@SuppressLint("SetTextI18n")
class BackupContactsActivity : BaseActivity<ActivityBackupContactsBinding>() {

    /**
     * Scoped to this activity; it holds countValue, statusText and mainUiState, which this screen
     * reads and writes.
     */
    val viewModel by lazy {
        ViewModelProviders.of(this).get(BackupContactsViewModel::class.java)
    }

    /**
     * Built once and reused by download, import, export and upload, which only change its title.
     * Its layout must contain R.id.progress and R.id.tv_progress, because every stage looks them
     * up with findViewById.
     */
    val mDialog by lazy {
        MaterialDialog(this).apply {
            customView(R.layout.layout_progress_h)
            cancelable(false)
        }
    }

    override val layoutId: Int = R.layout.activity_backup_contacts

    @SuppressLint("CheckResult")
    override fun initViews() {
        super.initViews()

        // Ties the shared dialog to this activity's lifecycle.
        mDialog.lifecycleOwner(this)

        initTitleBar()

        binding.setActivity(this)
        // Fills in the cloud-side data early, because restoreContacts and importContacts read
        // countValue.
        viewModel.loadContactVersions()

        // The local count is shown only after READ_CONTACTS is granted. On denial statusText stays
        // unset and the denied dialog explains why.
        rxPermissions
                .request(PermissionRequest(arrayOf(Manifest.permission.READ_CONTACTS), 0, getString(R.string.permission_contact_title), getString(R.string.permission_contact_content)))
                .autoDispose(this.autoDisposeOnDestroy)
                .subscribe { granted ->
                    if (granted) {
                        updateContactCount()
                    } else {
                        PermissionHelper.showPermissionDeniedDialog(this, R.string.permission_contact_denied)
                    }
                }
    }

    /**
     * The early "no local contacts" toast fires only when permission is already granted and the
     * count is 0. Without permission nothing can be counted, so the flow falls through to the
     * confirmation and asks there.
     */
    fun initBinding() {
        MobclickAgent.onEvent(this, "upload_contacts")
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContactManager.countContacts(this) == 0) {
            ToastUtils.showToast(this, getString(R.string.no_local_contacts))
            return
        }
        MaterialDialog(this).show {
            title(R.string.alert)
            message(R.string.contact_backup_alert)
            positiveButton(R.string.continue_go) {
                // Permission is requested again after confirmation, since it may have been refused
                // when the screen opened.
                rxPermissions
                        .request(PermissionRequest(arrayOf(Manifest.permission.READ_CONTACTS), 0, getString(R.string.permission_contact_title), getString(R.string.permission_contact_content)))
                        .autoDispose(autoDisposeOnDestroy)
                        .subscribe { granted ->
                            if (granted) {
                                startExport()
                            } else {
                                PermissionHelper.showPermissionDeniedDialog(this@BackupContactsActivity, R.string.permission_contact_denied)
                            }
                        }
            }
            negativeButton(R.string.cancel)
        }
    }

    override fun onDestroy() {
        // Dismissed before super so the shared dialog is not left showing over a destroyed window.
        dismissDialog()
        super.onDestroy()
    }

    fun restoreContacts() {

        MobclickAgent.onEvent(this, "upload_contacts_download")

        if (!VDiskApp.getInstance().networkMonitor.isNetworkConnected) {
            showNetErrorDialog()
            return
        }

        // A null count means the versions have not loaded yet. That is not treated as empty, so
        // the flow goes on, but importContacts later needs the value through count!!.
        val count = viewModel.countValue.value
        if (count != null && count == 0) {
            val err = getString(R.string.no_cloud_contacts)
            ToastUtils.showToast(this, err)
            return
        }

        var items: Int

        // On MIUI devices a different array of restore options is offered.
        if (MobileUtils.isMiui()) {
            items = R.array.dialog_restore_miui
        } else {
            items = R.array.dialog_restore_contacts
        }

        rxPermissions
                .request(PermissionRequest(arrayOf(Manifest.permission.WRITE_CONTACTS), 0, getString(R.string.permission_contact_title), getString(R.string.permission_contact_content)))
                .autoDispose(autoDisposeOnDestroy)
                .subscribe { granted ->
                    if (granted) {
                        MaterialDialog(this).show {
                            lifecycleOwner(this@BackupContactsActivity)
                            title(R.string.please_choose)
                            // The chosen item is matched by its text, not its index.
                            // delete_restore gives deleteBefore = true, direct_restore gives
                            // false, and any other entry does nothing.
                            listItems(res = items) { _, i, s ->
                                if (s == getString(R.string.delete_restore)) {
                                    downloadContacts(true)
                                } else if (s == getString(R.string.direct_restore)) {
                                    downloadContacts(false)
                                }
                            }
                        }
                    } else {
                        PermissionHelper.showPermissionDeniedDialog(this@BackupContactsActivity, R.string.permission_contact_denied)
                    }
                }

    }

    private fun initTitleBar() {
        viewModel
                .mainUiState
                .postValue(TitleBarModel(
                        titleText = getString(R.string.backup_contacts),
                        leftText = getString(R.string.go_back),
                        isLeftVisible = true,
                        leftClickConsumer = OnViewClickListener { v ->
                            when (v.id) {
                                R.id.tvTitleBarLeft -> onBackPressed()
                            }
                        }
                ))
    }

    private fun dismissDialog() {
        // Reading mDialog here creates it if no stage has used it yet. It is dismissed only while
        // it is showing.
        if (mDialog != null && mDialog.isShowing) mDialog.dismiss()
    }

    private fun downloadContacts(deleteBefore: Boolean) {
        // The progress views are reset because the shared dialog still holds the last stage's
        // values.
        mDialog.title(R.string.downloading)
        mDialog.show()
        val progress = mDialog.findViewById<ContentLoadingProgressBar>(R.id.progress)
        progress.progress = 0
        val tvProgress = mDialog.findViewById<AppCompatTextView>(R.id.tv_progress)
        tvProgress.text = "0%"

        // Progress may arrive off the main thread, so view updates are posted. For example,
        // totalSize 512 of contentLength 2048 gives 51200 / 2048 = 25, shown as "25%".
        val progressListener = object : ProgressListener {
            override fun onProgress(totalSize: Long, contentLength: Long, isDone: Boolean) {
                runOnUiThread {
                    Log.e("progress ", "$totalSize =============, $contentLength")

                    progress.progress = ((totalSize * 100) / contentLength).toInt()
                    tvProgress.text = "${((totalSize * 100) / contentLength).toInt()}%"
                }
            }
        }

        // Inside doOnNext the whole body is written to the VCF file before the import starts. A
        // failure in the write or the import reaches onErrorResumeNext.
        viewModel
                .getProgressDownload(progressListener)
                .doOnNext { response ->
                    val file = ContactManager.getVcfFile()
                    var sink: BufferedSink? = null

                    // The sink is closed in finally even if the write fails. An IOException is
                    // logged and rethrown, so the import below does not run.
                    try {
                        sink = Okio.buffer(Okio.sink(file))
                        sink!!.writeAll(response.body()!!.source())
                        sink!!.flush()
                    } catch (e: IOException) {
                        e.printStackTrace()
                        throw e
                    } finally {
                        try {
                            sink?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }

                    // Runs only after the sink has been flushed and closed, so the import reads
                    // the complete file.
                    importContacts(deleteBefore)
                    Log.d("++++++++++++++++", file.length().toString())
                }
                .onErrorResumeNext(Function<Throwable, ObservableSource<Response<ResponseBody>>> {
                    dismissDialog()
                    ToastUtils.showToastRes(this, R.string.download_failed)
                    Observable.empty()
                })
                .autoDispose(autoDisposeOnDestroy)
                .subscribe()

    }

    /**
     * 导入所有联系人
     *
     * @param deleteBefore true 覆盖现有的联系人
     */
    private fun importContacts(deleteBefore: Boolean) {
        // The dialog change is posted to the main thread because this method is called from
        // doOnNext.
        runOnUiThread {
            mDialog.cancelable(false)
            mDialog.title(R.string.importing)
            mDialog.show()
        }

        val count = viewModel.countValue.value
        // count!! requires countValue to already hold the cloud count.
        ContactManager.importContacts(true, true, this,
                count!!, object : ContactManager.ProgressListener {
            override fun onProgress(progress_: Int, pathList_: String) {

                Log.e("-----", progress_.toString())
                runOnUiThread {
                    // Values below 100 move the bar. At 100 or more the dialog closes with a
                    // success toast. statusText is refreshed with the local count on every
                    // callback.
                    if ((progress_ < 100)) {
                        runOnUiThread {
                            mDialog.findViewById<ContentLoadingProgressBar>(R.id.progress)?.progress = progress_
                            val tvProgress = mDialog.findViewById<AppCompatTextView>(R.id.tv_progress)
                            tvProgress.text = "${progress_}%"
                        }
                    } else {
                        dismissDialog()
                        ToastUtils.showToastRes(this@BackupContactsActivity, R.string.recover_success)
                    }

                    // Builds the status text, for example 42 contacts gives " 42条".
                    viewModel.statusText.value =  " " + ContactManager.countContacts(this@BackupContactsActivity) + "条"
                }
            }

            override fun finish() {
                // ContactManager reports failure through finish, which shows import_failed.
                ToastUtils.showToastRes(this@BackupContactsActivity, R.string.import_failed)
            }
        }, deleteBefore)
    }

    /**
     * Export work is wrapped in a Completable on Schedulers.io(), so its callbacks arrive off the
     * main thread.
     */
    @SuppressLint("CheckResult")
    private fun startExport() {
        if (!VDiskApp.getInstance().networkMonitor.isNetworkConnected) {
            showNetErrorDialog()
            return
        }
        mDialog.cancelable(false)
        mDialog.title(R.string.exporting)
        mDialog.show()
        val progress = mDialog.findViewById<ContentLoadingProgressBar>(R.id.progress)
        progress.progress = 0
        val tvProgress = mDialog.findViewById<AppCompatTextView>(R.id.tv_progress)
        tvProgress.text = "0%"

        Completable.fromRunnable(Runnable {
            ContactManager.exportContacts(this, object : ContactManager.ProgressListener {
                // At 100, pathList_ is taken as the exported file's path and handed to
                // uploadContacts on the main thread. Earlier values only update the dialog.
                override fun onProgress(progress_: Int, pathList_: String) {

                    Log.d("----------", ": $progress_")
                    if (progress_ != 100) {
                        runOnUiThread {
                            mDialog.findViewById<ContentLoadingProgressBar>(R.id.progress).progress = progress_
                            mDialog.findViewById<AppCompatTextView>(R.id.tv_progress).text = "${progress_}%"
                        }
                    } else {
                        dismissDialog()
                        // uploadContacts re-shows the same dialog with the uploading title right
                        // after it was dismissed.
                        runOnUiThread { uploadContacts(pathList_) }
                    }
                }

                override fun finish() {
                    // Failure or end of export just closes the dialog, posted to the main thread.
                    runOnUiThread(::dismissDialog)
                }

            })
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(autoDisposeOnDestroy)
                .subscribe()
    }

    /**
     * Counting needs READ_CONTACTS. executePendingBindings pushes the new statusText to the views
     * at once, without waiting for the next frame.
     */
    private fun updateContactCount() {
        viewModel.statusText.value = " " + ContactManager.countContacts(this) + "条"
        binding.executePendingBindings()
    }

    private fun showNetErrorDialog() {
        MaterialDialog(this).show {
            title(R.string.alert)
            message(R.string.network_connection_error)
            // The positive button opens system settings, and the empty negative handler just
            // closes the dialog.
            positiveButton(R.string.network_setting) {
                val intent = Intent(Settings.ACTION_SETTINGS)
                startActivity(intent)
            }
            negativeButton {}
        }
    }

    /**
     * pathList is treated as one file path.
     */
    private fun uploadContacts(pathList: String) {
        val contactsFile = File(pathList)
        mDialog.cancelable(false)
        mDialog.title(R.string.uploading)
        mDialog.show()
        val progress = mDialog.findViewById<ContentLoadingProgressBar>(R.id.progress)
        progress.progress = 0
        val tvProgress = mDialog.findViewById<AppCompatTextView>(R.id.tv_progress)
        tvProgress.text = "0%"
        viewModel.uploadContacts(contactsFile, object : ProgressListener {
            override fun onProgress(totalSize: Long, contentLength: Long, isDone: Boolean) {
                runOnUiThread {
                    // The bar moves only while bytes remain, and completion is signalled
                    // separately by isDone.
                    if (totalSize < contentLength) {
                        mDialog.findViewById<ContentLoadingProgressBar>(R.id.progress).progress = ((totalSize * 100) / contentLength).toInt()
                        mDialog.findViewById<AppCompatTextView>(R.id.tv_progress).text = "${((totalSize * 100) / contentLength).toInt()}%"
                    }
                    // On completion the dialog closes, a toast confirms, the local file is deleted
                    // and the versions are reloaded so countValue reflects the new backup.
                    if (isDone) {
                        dismissDialog()
                        ToastUtils.showToastRes(this@BackupContactsActivity, R.string.upload_contacts_success)
                        contactsFile.delete()
                        viewModel.loadContactVersions()
                    }
                }
            }
        }, ContactManager.countContacts(this).toString())
    }

}
