/*
 * Builds the "more" settings page as a data-bound list whose rows come from
 * MoreFragmentViewModel.items and are resubmitted to the adapter on each emission. Row clicks and
 * switch toggles return to handleItemClick and handleItemSwitch, which dispatch on the item's id.
 * When the page becomes visible it reloads account info, pushes its title to the activity-shared
 * TitleViewModel and refreshes the items. Actions that change displayed values call refreshItems
 * and then notifyDataSetChanged. Rx chains are bound to scopeProvider through autoDispose, so they
 * stop with the fragment's scope.
 */
package com.sina.vdisk2.ui.auth

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.widget.Toast
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.folderChooser
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.BaseApp
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.base.adapter.BaseDataBindingAdapter2
import com.sina.mail.lib.common.base.fragment.BaseFragment
import com.sina.mail.lib.common.callback.BiCallback
import com.sina.mail.lib.common.callback.Callback
import com.sina.mail.lib.common.ext.livedata.toFlowable
import com.sina.mail.lib.common.utils.RxSchedulers
import com.sina.mail.lib.common.widget.toast.Toaster
import com.sina.vdisk2.databinding.FragmentMoreBinding
import com.sina.vdisk2.databinding.ItemDividerBinding
import com.sina.vdisk2.databinding.ItemMoreBigBinding
import com.sina.vdisk2.databinding.ItemMoreBinding
import com.sina.vdisk2.error.ApiException
import com.sina.vdisk2.error.VException
import com.sina.vdisk2.rest.pojo.AccountInfo
import com.sina.vdisk2.rest.pojo.BaseApiError
import com.sina.vdisk2.rest.pojo.FriendshipPojo
import com.sina.vdisk2.ui.about.AboutActivity
import com.sina.vdisk2.ui.ad.AdManager
import com.sina.vdisk2.ui.auth.shutdown.ShutdownShowActivity
import com.sina.vdisk2.ui.backup.BackupContactsActivity
import com.sina.vdisk2.ui.common.WebViewActivity
import com.sina.vdisk2.ui.main.TitleBarModel
import com.sina.vdisk2.ui.main.TitleViewModel
import com.sina.vdisk2.ui.permission.PermissionHelper
import com.sina.vdisk2.utils.VDiskFileManager
import com.sina.vdisk2.utils.toast.ToastUtils
import com.uber.autodispose.autoDispose
import com.umeng.analytics.MobclickAgent
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_more.*
import java.io.File

class MoreFragment : BaseFragment<FragmentMoreBinding>() {

    companion object {
        fun newInstance() = MoreFragment()
    }

    /**
     * Assigned in onPrepareView; the click and move handlers call notifyDataSetChanged on it, so
     * they rely on the view having been prepared first.
     */
    lateinit var adapter: BaseDataBindingAdapter2<MoreItemData, ViewDataBinding>

    /**
     * Scoped to this fragment, not the activity, unlike the TitleViewModel looked up from the
     * activity in setUserVisibleHint.
     */
    val viewModel: MoreFragmentViewModel by lazy { ViewModelProviders.of(this).get(MoreFragmentViewModel::class.java) }

    /**
     * Created once and reused for every move. Cancelable(false) stops the user from dismissing it
     * while files are being moved.
     */
    private val moveProgressDialog: MaterialDialog by lazy {
        MaterialDialog(requireContext()).apply {
            title(R.string.alert)
            message(R.string.moving_files)
            cancelable(false)
        }
    }

    /**
     * Built once on first use and shown again on each click of item 8, so the confirm handler
     * below runs for every show.
     */
    private val friendshipDialog: MaterialDialog by lazy {
        MaterialDialog(requireContext()).apply {
            title(R.string.create_friendship)
            positiveButton(R.string.confirm) {
                // Success is decided by the response's errorCode, not by the stream: 0 shows the
                // success toast, and any other code shows an error toast.
                viewModel.fetchFriendship()
                    .doOnNext { friendshipPojo ->
                        if (friendshipPojo.data!!.errorCode == 0) {
                            ToastUtils.showToastResApp(R.string.create_friendship_success)
                        } else {
                            // A non-zero code becomes a BaseApiError whose message joins code and
                            // error text, so code 5 with error "x" yields "5 : x"; ApiException
                            // wraps it only to supply the toast text.
                            val apiError = BaseApiError(
                                friendshipPojo.data!!.errorCode.toString(),
                                "${friendshipPojo.data!!.errorCode} : ${friendshipPojo.data!!.error}"
                            )
                            val exception: VException = ApiException(apiError)
                            Toaster.makeText(BaseApp.getContext(), exception.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                    .onErrorResumeNext(Function<Throwable, Observable<FriendshipPojo>> {
                        // Stream failures are toasted and replaced by an empty stream, so
                        // subscribe() needs no error handler and the failure does not propagate.
                        Toaster.makeText(BaseApp.getContext(), it.message.toString(), Toast.LENGTH_SHORT).show()
                        it.printStackTrace()
                        Observable.empty()
                    })
                    .autoDispose(scopeProvider)
                    .subscribe()
            }
            negativeButton(R.string.cancel)
        }
    }

    /**
     * Created once and reposted to the shared title model each time the page becomes visible.
     */
    private val titleBarModel: TitleBarModel by lazy {
        TitleBarModel(
            getString(R.string.more)
        )
    }

    override fun getLayoutId() = R.layout.fragment_more

    override fun onPrepareView(savedInstanceState: Bundle?) {
        binding.fragment = this
        // Banner taps are logged as an analytics event before the VIP web page opens.
        binding.advImage.setOnClickListener {
            MobclickAgent.onEvent(requireContext(), "more_banner")
            WebViewActivity.start(activity!!, "https://app.example/wap/vip/index", getString(R.string.vip_title), true)
        }
        binding.listView.layoutManager = LinearLayoutManager(context)
        // view types: 0 = divider, 2 = big item, anything else = normal item
        adapter = BaseDataBindingAdapter2<MoreItemData, ViewDataBinding>({ _, item -> item.type },
                { viewType ->
                    when (viewType) {
                        0 -> R.layout.item_divider
                        2 -> R.layout.item_more_big
                        else -> R.layout.item_more
                    }
                }, { view, viewType ->
            when (viewType) {
                0 -> ItemDividerBinding.bind(view)
                2 -> ItemMoreBigBinding.bind(view)
                else -> ItemMoreBinding.bind(view)
            }
        }, { binding, item, _ ->
            when (binding) {
                is ItemMoreBinding -> {
                    // Only normal rows get a checkedListener, so only they can toggle switches;
                    // the casts assume the callbacks hand back the bound MoreItemData. Divider
                    // rows match no branch and receive no data.
                    binding.item = item
                    binding.clickListener = Callback { item -> handleItemClick(item as MoreItemData) }
                    binding.checkedListener = BiCallback { itemData, isChecked -> handleItemSwitch(itemData as MoreItemData, isChecked) }
                    // Applies the bindings now rather than on the next frame, so the row is laid
                    // out with the new item before it is drawn.
                    binding.executePendingBindings()
                }
                is ItemMoreBigBinding -> {
                    binding.item = item
                    binding.clickListener = Callback { item -> handleItemClick(item as MoreItemData) }
                    binding.executePendingBindings()
                }
            }
        })
        // Each list emitted by items replaces the adapter contents; the subscription ends when the
        // scope is disposed.
        viewModel.items.toFlowable().autoDispose(scopeProvider).subscribe {
            adapter.submitList(it)
        }
        observeVipStatus()
    }

    /**
     * Runs when a pager shows or hides this page; only becoming visible triggers the refreshes
     * below.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // The fetched account info is not used here; errors are printed and swallowed so a
            // failed fetch leaves the page unaffected.
            AuthManager.fetchAccountInfo().toObservable()
                .onErrorResumeNext(Function<Throwable, Observable<AccountInfo>> {
                    it.printStackTrace()
                    Observable.empty()
                })
                .autoDispose(scopeProvider).subscribe()
            // Uses postValue on the activity-scoped TitleViewModel, so the host's title bar shows
            // this page's title.
            ViewModelProviders.of(requireActivity()).get(TitleViewModel::class.java).titleBarModel.postValue(titleBarModel)
            viewModel.refreshItems()
            // The visibility hint can arrive before onPrepareView assigns the adapter; the check
            // avoids touching the uninitialized lateinit property.
            if (::adapter.isInitialized) adapter.notifyDataSetChanged()
        }
    }

    private fun observeVipStatus() {
        viewModel.weiboSignPending.removeObservers(this)
        // A true value opens the send-confirmation dialog; false does nothing.
        viewModel.weiboSignPending.observe(viewLifecycleOwner, Observer { pending ->
            if (pending) {
                showWbSignDialog()
            }
        })
    }

    fun onVipRequired() {
        // Repeat taps are ignored while signInProgress is true; null or false lets the call
        // proceed. The vip check that follows requires vip to hold a value, since !! throws on
        // null.
        if (viewModel.signInProgress.value == true) return
        if (viewModel.vip.value!!) {
            viewModel.onSignClick()
        } else {
            showNotVipDialog()
        }
    }

    fun openContactsBackup() {
        MobclickAgent.onEvent(requireContext(), "more_contacts_backup")
        // Same VIP gate as onVipRequired: VIP users go to contacts backup, and others get the
        // upgrade dialog.
        if (viewModel.vip.value!!) {
            startActivity(Intent(activity, BackupContactsActivity::class.java))
        } else {
            showNotVipDialog()
        }
    }

    fun openVipPage() {
        MobclickAgent.onEvent(requireContext(), "more_setting_vip")
        WebViewActivity.start(activity!!, "https://app.example/wap/vip/index", getString(R.string.vip_title), true)
    }

    fun showSwitchAccountDialog() {
        MobclickAgent.onEvent(requireContext(), "more_switch_account")
        MaterialDialog(requireContext()).apply {
            title(R.string.alert)
            message(R.string.logout_confirm)
            positiveButton(R.string.exit) {
                // logout runs on the IO scheduler. Login starts only after it completes, and
                // CLEAR_TASK with NEW_TASK drops the existing back stack so login becomes the only
                // task.
                Completable.fromRunnable { viewModel.logout() }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .autoDispose(scopeProvider)
                    .subscribe {
                        val intent = Intent(activity, LoginActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    }
            }
            show()
        }
    }

    fun openShutdownPage() {
        startActivity(Intent(requireContext(), ShutdownShowActivity::class.java))
    }

    /**
     * Two steps: a confirmation, then a folder chooser. Picking the external storage root is
     * refused with a toast, and any other folder starts the move.
     */
    private fun showEditDownloadPathDialog() {
        MaterialDialog(requireContext()).apply {
            // Binds the dialog to this fragment's lifecycle so it is dismissed when the fragment
            // is destroyed.
            lifecycleOwner(this@MoreFragment)
            title(R.string.alert)
            message(R.string.alert_edit_download_path)
            negativeButton(R.string.cancel)
            positiveButton {
                MaterialDialog(requireContext()).apply {
                    lifecycleOwner(this@MoreFragment)
                    folderChooser(
                            emptyTextRes = R.string.empty_folder,
                            allowFolderCreation = true,
                            folderCreationLabel = R.string.create_folder
                    ) { _, folder ->
                        if (folder.absolutePath == Environment.getExternalStorageDirectory().absolutePath) {
                            ToastUtils.showToastResApp(R.string.cant_use_root)
                        } else {
                            moveFilesTo(folder)
                        }
                    }
                }.show()
            }
            show()
        }
    }

    private fun showNotVipDialog() {
        MaterialDialog(requireContext()).apply {
            title(R.string.sorry_not_vip)
            message(R.string.not_vip_desc)
            positiveButton(R.string.vip_confirm) {
                openVipPage()
            }
            negativeButton(R.string.cancel)
            show()
        }
    }

    private fun showWbSignDialog() {
        MaterialDialog(requireContext()).apply {
            // Bound to the activity here rather than to the fragment.
            lifecycleOwner(requireActivity())
            title(R.string.tips)
            message(R.string.please_confirm_whether_send_wb)
            negativeButton(R.string.cancel)
            positiveButton(R.string.send) {
                viewModel.signInWeibo()
            }
            show()
        }
    }

    private fun openWeiboPage() {
        MobclickAgent.onEvent(requireContext(), "more_subscription_weibo")
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/app")))
    }

    /**
     * Ids with no branch, including the switch rows 2 and 10, do nothing on click.
     */
    private fun handleItemClick(item: MoreItemData) {
        when (item.id) {
            1 -> openContactsBackup()
            3 -> {
                MobclickAgent.onEvent(requireContext(), "more_cleanup_cache")
                // Clears the cache before refreshing, so the rebuilt list reflects the emptied
                // cache.
                VDiskFileManager.clearCache()
                viewModel.refreshItems()
                adapter.notifyDataSetChanged()
                ToastUtils.showToastResApp(R.string.clear_cache_success)
            }
            5 -> {
                MobclickAgent.onEvent(requireContext(), "more_set_download_path")
                // If permission is granted, the path dialog opens; otherwise the denied-permission
                // dialog is shown. The cast requires the host activity to be a BaseActivity.
                rxPermissions.request(PermissionHelper.createStoragePermissionRequest())
                    .autoDispose(scopeProvider)
                    .subscribe {
                        if (it) {
                            showEditDownloadPathDialog()
                        } else {
                            PermissionHelper.showStoragePermissionDeniedDialog(requireActivity() as BaseActivity<*>)
                        }
                    }
            }
            7 -> {
                MobclickAgent.onEvent(requireContext(), "more_feedback")
                startActivity(Intent(activity, FeedBackActivity::class.java))
            }
            9 -> {
                MobclickAgent.onEvent(requireContext(), "more_version_update")
                startActivity(Intent(activity, AboutActivity::class.java))
            }
            // A Weibo account follows the official account here; others open its page.
            8 -> if (viewModel.weiboEnabled.value!!) friendshipDialog.show() else openWeiboPage()
        }
    }

    private fun handleItemSwitch(item: MoreItemData, isChecked: Boolean) {
        if (item.id == 2) {
            // Stores checked as 1 and unchecked as 0 on the item itself, so a rebound row shows
            // the same switch state.
            item.status = if (isChecked) 1 else 0
            MobclickAgent.onEvent(requireContext(), "more_3G_4G")
            // Writes the preference straight to AccountManager; nothing else here reads it back.
            AccountManager.allowMeteredTransmission = isChecked
        } else if (item.id == 10) {
            item.status = if (isChecked) 1 else 0
            // The row reads "turn personalized ads off": checking it turns them off.
            AdManager.setPersonalizedAd(!isChecked)
        }
    }

    /**
     * The copy's destination is the chosen folder and its source is the current download
     * directory. The progress dialog is shown before work starts and dismissed in doFinally, which
     * runs on success, on error and on dispose.
     */
    private fun moveFilesTo(newDownloadPath: File) {
        moveProgressDialog.show()
        Completable.fromAction {
            // The move runs on the IO scheduler, and the new path is recorded only after it
            // completes. A failed move leaves the previous download path in effect.
            VDiskFileManager.copyFilesTo(newDownloadPath, VDiskFileManager.getDownloadDir())
        }.subscribeOn(RxSchedulers.instance.ioScheduler)
                .observeOn(RxSchedulers.instance.mainScheduler)
                .doFinally {
                    moveProgressDialog.dismiss()
                }
                .autoDispose(scopeProvider)
                .subscribe({
                    // The success path records the new path, rebuilds the items and redraws the
                    // list.
                    VDiskFileManager.setDownloadPath(newDownloadPath)
                    viewModel.refreshItems()
                    adapter.notifyDataSetChanged()
                }) {
                    // The failure path also refreshes the list, so it reflects the unchanged path
                    // and whatever the partial copy left behind.
                    viewModel.refreshItems()
                    adapter.notifyDataSetChanged()
                    ToastUtils.showToastResApp(R.string.migrate_2012_db_fail)
                }
    }
}
