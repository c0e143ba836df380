/*
 * Shows the details of one shared file or folder, opened by its copy reference with an optional
 * access code, and lets the user save it to their own disk, download it, report it, follow its
 * sharer or open other shared files. initViews reads the intent extras, builds the list and title
 * bar, and ties the view model to the screen: pagedList is fed into a multi-type paged adapter,
 * and operating drives the whole-page progress. initAdapter must run before that subscription,
 * because the adapter it builds receives every submitted page. The save and sharer actions leave
 * this screen and come back through onActivityResult under request codes 7 and 8.
 */
package com.sina.vdisk2.ui.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.text.TextUtils
import android.widget.Toast
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.input.input
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.base.adapter.BaseDataBindingAdapter
import com.sina.mail.lib.common.base.adapter.BaseDataBindingPagerAdapter
import com.sina.mail.lib.common.ext.livedata.toFlowable
import com.sina.mail.lib.common.callback.Callback
import com.sina.mail.lib.common.binding.OnViewClickListener
import com.sina.mail.lib.common.utils.VLogger
import com.sina.mail.lib.common.widget.recyclerview.divider.HorizontalDividerItemDecoration
import com.sina.mail.lib.common.widget.toast.Toaster
import com.sina.vdisk2.VDiskApp
import com.sina.vdisk2.databinding.ActivityShareFileBinding
import com.sina.vdisk2.databinding.ItemAdBinding
import com.sina.vdisk2.databinding.ItemHotfileBinding
import com.sina.vdisk2.databinding.ItemHotfileTitleBinding
import com.sina.vdisk2.databinding.ItemShareFolderBinding
import com.sina.vdisk2.databinding.ItemSharefileEmptyBinding
import com.sina.vdisk2.databinding.ItemSharefileHeaderBinding
import com.sina.vdisk2.databinding.ItemSharefileUserBinding
import com.sina.vdisk2.error.ApiException
import com.sina.vdisk2.error.TaskDuplicateException
import com.sina.vdisk2.error.createGlobalRetryHandler
import com.sina.vdisk2.error.createResumeTransformer
import com.sina.vdisk2.rest.pojo.CopyFilePojo
import com.sina.vdisk2.rest.pojo.ReportResultPojo
import com.sina.vdisk2.rest.pojo.ShareFilePojo
import com.sina.vdisk2.rest.pojo.ShareUserPojo
import com.sina.vdisk2.ui.ad.AdSlot
import com.sina.vdisk2.ui.auth.AccountManager
import com.sina.vdisk2.ui.auth.FeedBackViewModel
import com.sina.vdisk2.ui.file.FileManager
import com.sina.vdisk2.ui.file.FolderChooserActivity
import com.sina.vdisk2.ui.main.TitleBarModel
import com.sina.vdisk2.ui.permission.PermissionHelper
import com.sina.vdisk2.ui.sync.download.DownloadManager
import com.sina.vdisk2.utils.FileIconHelper
import com.sina.vdisk2.utils.toast.ToastUtils
import com.uber.autodispose.AutoDispose
import com.umeng.analytics.MobclickAgent
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_share_file.*
import java.util.concurrent.TimeUnit

class ShareFileActivity : BaseActivity<ActivityShareFileBinding>() {

    /**
     * Copy reference of the share on this page, read from the "copyRef" extra; it also keys the
     * download task.
     */
    lateinit var copyRef: String

    /**
     * True when the shared item is a folder; it picks the title text and the empty-row state.
     */
    private var isDir = false

    /**
     * Used only by submitReport, to send the report request.
     */
    private val feedBackViewModel: FeedBackViewModel by lazy {
        ViewModelProviders.of(this)[FeedBackViewModel::class.java]
    }


    /**
     * Access code from the "access_code" extra, passed on to loading, copying and downloading; it
     * may be null.
     */
    private var accessCode: String? = null

    /**
     * Holds every piece of page state this screen reads and posts: list pages, loading flags, the
     * share file, the sharer and the folder contents.
     */
    private val viewModel: ShareFileViewModel by lazy {
        ViewModelProviders.of(this)[ShareFileViewModel::class.java]
    }

    /**
     * Assigned in initAdapter; the divider provider and the view-type function both read its
     * currentList, so it must be set before the list is drawn.
     */
    lateinit var adapter: BaseDataBindingPagerAdapter<Any, ViewDataBinding>

    /**
     * Layout inflated by BaseActivity for this screen's binding.
     */
    override val layoutId: Int get() {
        return R.layout.activity_share_file
    }

    override fun initViews() {
        // The extra keys match those written by createIntent in the companion object.
        copyRef = intent.getStringExtra("copyRef")
        isDir = intent.getBooleanExtra("key_isdir", false)
        accessCode = intent.getStringExtra("access_code")
        super.initViews()
        binding.viewModel = viewModel
        // errorFlag becomes true when there is no access code; TextUtils.isEmpty treats null and
        // "" alike.
        viewModel.errorFlag.postValue(TextUtils.isEmpty(accessCode))
        /** 初始化列表 */
        rv_share_files.layoutManager = LinearLayoutManager(this)
        // Dividers are drawn below rows chosen by the visibility provider, and the last row gets
        // one too.
        rv_share_files.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(this)
                .showLastDivider()
                .visibilityProvider{p, _ ->
                    val currentList = adapter.currentList
                    // If the list is null or empty, hidden stays false and the divider is shown.
                    var hidden = false
                    if (currentList != null && currentList.isNotEmpty()) {
                        try {
                            val item = adapter.currentList!![p]
                            // Dividers are hidden at position 0 and under Boolean (folder) and
                            // ShareUserPojo (sharer) rows. For example, p=0 is hidden, while p=3
                            // holding a ShareFilePojo or a String title is shown.
                            hidden = !(p != 0 && (item is String || item !is Boolean && item !is ShareUserPojo))
                        } catch (e: Exception) {
                            // A bad index is only logged, and the divider then stays visible.
                            VLogger.instance.logException("file detail ", e)
                        }
                    }

                    // The builder treats true as "hide this divider".
                    hidden
                }
                .color(R.color.dividerLine)
                .size(1)
                .build()
        )

        setupTitleBar()
        initAdapter()

        // Each emitted paged list replaces the adapter contents; the subscription ends on destroy.
        viewModel.pagedList.toFlowable()
            .`as`(AutoDispose.autoDisposable(autoDisposeOnDestroy))
            .subscribe {
                adapter.submitList(it)
            }

        // The adapter is attached only after initAdapter has created it.
        rv_share_files.adapter = adapter

        // operating alone decides whether the whole-page progress is shown.
        viewModel.operating.toFlowable()
            .doOnNext {
                // True shows the whole-page progress and false dismisses it; this is the only
                // place either call is made for operating.
                if (it) {
                    showWholePageProgress(false)
                } else {
                    dismissWholePageProgress()
                }
            }
            .`as`(AutoDispose.autoDisposable(autoDisposeOnDestroy))
            .subscribe()
        // First load; fileCallback below repeats the same call as a retry.
        loadShareFile()
        binding.fileCallback = Callback<Any> {
            loadShareFile()
        }

        // The share callback opens the system Settings screen.
        binding.shareCallback = Callback<Any> {
            val intent = Intent()
            intent.action = Settings.ACTION_SETTINGS
            startActivity(intent)
        }
    }

    private fun initAdapter() {
        // One child adapter serves every folder row; it lists the folder's entries with the same
        // item layout as the hot-file rows.
        val childAdapter = BaseDataBindingAdapter<ShareFilePojo, ItemHotfileBinding>(
            R.layout.item_hotfile,
            { view -> ItemHotfileBinding.bind(view) },
            { binding, b, i ->
                binding.position = i
                binding.shareFile = b
                binding.iconUrl = FileIconHelper.getShareFileIcon(b)
                // Tapping a child entry opens another instance of this screen for that entry, with
                // no access code.
                binding.onPositionClick = Callback<Int> { pos ->
                    startActivity(
                        createIntent(
                            this,
                            b.copyRef,
                            b.isDir,
                            null
                        )
                    )
                }
                // Binds at once so the row shows the new data before it is measured.
                binding.executePendingBindings()
            })

        /** 初始化适配器 */
        adapter = BaseDataBindingPagerAdapter(
            { position ->
                val o = adapter.currentList!![position]
                // Position 0 is the header row, or the empty row (6) when the list holds an Int
                // there.
                if (position == 0) {
                    if (o is Int) {
                        6// 空文件
                    } else {
                        0// 头部
                    }
                } else {
                    // After position 0 the item's type decides the view type: String is 1, Boolean
                    // is 4, ShareUserPojo is 5, AdSlot is 7, and anything else is 2, a hot-file
                    // row.
                    if (o is String) {
                        1// 热门
                    } else if(o is Boolean){
                        4// 文件夹
                    }else if(o is ShareUserPojo){
                        5// 用户
                    }else if(o is AdSlot){
                        7// 广告
                    }else {
                        2// 热门文件
                    }
                }
            },
            { layoutId ->
                when (layoutId) {
                    // Maps each view type from the function above to its layout.
                    0 -> {
                        R.layout.item_sharefile_header
                    }
                    1 -> {
                        R.layout.item_hotfile_title
                    }
                    4 -> {
                        R.layout.item_share_folder
                    }
                    5 -> {
                        R.layout.item_sharefile_user
                    }
                    6 -> {
                        R.layout.item_sharefile_empty
                    }
                    7 -> {
                        R.layout.item_ad
                    }
                    else -> {
                        // View type 2 and any unknown type fall through to the hot-file layout.
                        R.layout.item_hotfile
                    }
                }
            },
            { view, viewType ->
                val itemBinding =
                    if (viewType == 0) {
                        ItemSharefileHeaderBinding.bind(view)
                    }else if (viewType == 1) {
                        ItemHotfileTitleBinding.bind(view)
                    }else if (viewType == 4) {
                        // A folder row also sets up its nested list of folder entries.
                        val itemBinding =
                            ItemShareFolderBinding.bind(view)
                        // The nested list is set up once, when the row's view is created.
                        view.findViewById<RecyclerView>(R.id.rv_child).let {
                            it.layoutManager = LinearLayoutManager(this)
                            // The folder contents are taken from the view model at creation time,
                            // so later changes to folderContents reach only rows created
                            // afterwards.
                            childAdapter.submitList(viewModel.folderContents.value)
                            view.findViewById<RecyclerView>(R.id.rv_child).adapter = childAdapter
                            view.findViewById<RecyclerView>(R.id.rv_child).addItemDecoration(
                                HorizontalDividerItemDecoration.Builder(this)
                                    .color(android.R.color.darker_gray)
                                    .size(1)
                                    .build()
                            )
                        }
                        itemBinding
                    } else if (viewType == 5) {
                        ItemSharefileUserBinding.bind(view)
                    }else if(viewType == 6) {
                        ItemSharefileEmptyBinding.bind(view)
                    }else if(viewType == 7){
                        ItemAdBinding.bind(view)
                    } else ItemHotfileBinding.bind(view)
                itemBinding
            },
            { binding, item, position ->
                if (binding is ItemSharefileHeaderBinding) {
                    // The header is bound only when its item is a ShareFilePojo; otherwise it is
                    // left unbound.
                    if (item is ShareFilePojo) {
                        binding.shareFile = item
                        binding.extra = FileIconHelper.getShareFileIcon(item)
                        binding.viewModel = viewModel
                        // The first action opens the report dialog for this file.
                        binding.onClickFirst = Callback<Any> {
                            showReportDialog(item)
                        }
                        // The second action saves the file to the user's disk, but only when the
                        // network is up.
                        binding.onClickSecond = Callback<Any> {
                            MobclickAgent.onEvent(this, "hot_file_save_to_vdisk")
                            if (!VDiskApp.getInstance().networkMonitor.isNetworkConnected) {
                                showNetErrorDialog()
                                return@Callback
                            }
                            // It proceeds only once a checked account is emitted; passing true
                            // presumably prompts when none is ready, but that logic is not shown
                            // here.
                            AccountManager.getCheckedAccount(this, true)
                                .`as`(AutoDispose.autoDisposable(autoDisposeOnDestroy))
                                .subscribe {
                                    // The folder picker returns its result under request code 7,
                                    // which onActivityResult turns into the copy call.
                                    FolderChooserActivity.start(this, 7)
                                }
                        }
                        // The third action downloads the file, again only when the network is up.
                        binding.onClickThird = Callback<Any> {
                            MobclickAgent.onEvent(this, "hot_file_download")
                            if (!VDiskApp.getInstance().networkMonitor.isNetworkConnected) {
                                showNetErrorDialog()
                                return@Callback
                            }
                            downloadFile(item)
                        }
                        binding.onClickFourth = Callback<Any> {

                        }

                        binding.executePendingBindings()
                    }
                } else if(binding is ItemHotfileTitleBinding){
                    // Section-title rows carry a String item, as chosen by the view-type function.
                    binding.title = item as String
                    binding.executePendingBindings()
                } else if (binding is ItemHotfileBinding) {
                    // The same click rule as the child adapter: the tapped file opens in a new
                    // instance of this screen.
                    binding.position = position
                    val pojo = item as ShareFilePojo
                    binding.shareFile = pojo
                    binding.iconUrl = FileIconHelper.getShareFileIcon(pojo)
                    binding.onPositionClick = Callback<Int> {
                        startActivity(
                            createIntent(
                                this,
                                pojo.copyRef,
                                pojo.isDir,
                                null
                            )
                        )
                    }
                    binding.executePendingBindings()
                } else if (binding is ItemSharefileUserBinding) {
                    // The sharer row reads its data from viewModel.shareUser, not from the list
                    // item.
                    binding.viewModel = viewModel
                    // This row type is chosen only for ShareUserPojo items, and it assumes
                    // shareUser is already set.
                    val pojo = viewModel.shareUser.value!! as ShareUserPojo
                    binding.onSelectionChanged = Callback<Boolean> {
                        // The block runs after the view model changes the follow state; it logs
                        // the event, updates the cached flag and confirms with a toast.
                        viewModel.changeShareStatus(it) {
                            MobclickAgent.onEvent(this, if(it) "hot_file_subscription_add" else "hot_file_subscription_cancel")
                            pojo.following = it
                            // Rows 0–2 are refreshed so every row showing the follow state
                            // redraws.
                            adapter.notifyItemChanged(0)
                            adapter.notifyItemChanged(1)
                            adapter.notifyItemChanged(2)
                            Toaster.makeText(this, getString(if (it) R.string.follow_success else R.string.unfollow_success), Toast.LENGTH_LONG).show()
                        }
                    }
                    binding.onItemClick = Callback<Any> {
                        MobclickAgent.onEvent(this, "hot_file_homepage")
                        // The sharer page hands back its follow state under request code 8.
                        startActivityForResult(ShareUserActivity.createIntent(this, pojo.screenName, pojo.avatarLarge,
                            pojo.sinaUid, pojo.countPublic, pojo.following, pojo.memberStatus), 8)
                    }
                }else if(binding is ItemShareFolderBinding){
                    // Inside run, viewModel names the binding's property, so the activity's view
                    // model is reached through this@ShareFileActivity.
                    binding.run {
                        viewModel = this@ShareFileActivity.viewModel
                        // Expanding or collapsing sets searching, then redraws row 1 so it picks
                        // up the new state.
                        expandHandler = Callback<Boolean> {
                            this@ShareFileActivity.viewModel.searching.value = it
                            this@ShareFileActivity.adapter.notifyItemChanged(1)
                        }
                    }
                    binding.executePendingBindings()
                } else  if(binding is ItemAdBinding){
                    // An ad row shows its slot id as the description.
                    binding.adDescription = (item as AdSlot).adSlotId
                    binding.adTitle = "YOUR_AD_APP_ID"
                    binding.executePendingBindings()
                }
                else if(binding is ItemSharefileEmptyBinding){
                    // The empty row shows the folder or the file variant, depending on isDir.
                    binding.empty = isDir
                }
            }
        )
    }

    /** 标题栏 */
    private fun setupTitleBar() {
        // The title bar model is posted to shareInfo; the title depends on whether the item is a
        // folder.
        viewModel.shareInfo.postValue(
            TitleBarModel(
                titleText = if (isDir) getString(R.string.folder_detail) else getString(R.string.file_detail),
                leftText = getString(R.string.go_back),
                isLeftVisible = true,
                leftClickConsumer = OnViewClickListener {
                    // Only a tap on the left title button goes back.
                    when (it.id) {
                        R.id.tvTitleBarLeft -> {
                            onBackPressed()
                        }
                    }
                }
            )
        )
    }

    /**
     * Starts a load of the share page and raises operating first, so the progress shows while the
     * load runs.
     */
    private fun loadShareFile() {
        viewModel.operating.postValue(true)
        if (VDiskApp.getInstance().networkMonitor.isNetworkConnected) {
            // When online, the view model loads the share and loading is cleared at once.
            // operating is left for the view model to clear.
            viewModel.searchFiles(copyRef, accessCode)
            viewModel.loading.postValue(false)
        } else {
            // When offline, the page waits one second, then sets loading to true and clears
            // operating, so the progress stays up for that second.
            Observable.timer(1, TimeUnit.SECONDS)
                .doOnNext {
                    viewModel.loading.postValue(true)
                    viewModel.operating.postValue(false)
                }
                .`as`(AutoDispose.autoDisposable(autoDisposeOnDestroy))
                .subscribe()
        }
    }

    /**
     * Offers the system Settings screen when there is no connection; the negative button only
     * closes the dialog.
     */
    private fun showNetErrorDialog() {
        MaterialDialog(this).show {
            title(R.string.alert)
            message(R.string.network_connection_error)
            positiveButton(R.string.network_setting) {
                val intent = Intent()
                intent.action = Settings.ACTION_SETTINGS
                startActivity(intent)
            }
            negativeButton(null) {}
        }
    }

    /**
     * Handles the two screens this page starts for a result: the folder picker (7) and the sharer
     * page (8).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Folder-picker result: copy the share into the chosen folder.
        if (requestCode == 7) {
            // An empty path is used when the picker returns no folder.
            var targetPath = ""
            if (resultCode == Activity.RESULT_OK) {
                if (null == data) {
                    return
                }
                // The destination is "<folder>/<share name>". For example, folder "/docs" and name
                // "a.pdf" give "/docs/a.pdf"; with no folder it becomes "/a.pdf".
                targetPath = FolderChooserActivity.getSelectedFolderPath(data) ?: ""
                // The copy runs on the io scheduler, and its result is handled on the main thread
                // after the resume and retry transformers.
                FileManager.copyFile(
                    viewModel.shareFile.value?.copyRef ?: "",
                    "$targetPath/${viewModel.shareFile.value?.name}",
                    accessCode ?: ""
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(createResumeTransformer())
                    .compose(createGlobalRetryHandler())
                    .doOnNext {
                        Toaster.makeText(this, getString(R.string.save_to_vdisk_success), Toast.LENGTH_SHORT).show()
                        viewModel.copyFile(it, targetPath)
                    }
                    .onErrorResumeNext(io.reactivex.functions.Function<Throwable, Observable<CopyFilePojo>> {
                        // API errors show the server's message; any other error shows a generic
                        // text.
                        if(it is ApiException){
                            Toaster.makeText(this, it.message, Toast.LENGTH_SHORT).show()
                        }else{
                            ToastUtils.showToastRes(this, R.string.unknow_error)
                        }
                        // Returning an empty stream ends the chain without an error reaching
                        // subscribe.
                        Observable.empty()
                    })
                    .`as`(AutoDispose.autoDisposable(autoDisposeOnDestroy))
                    .subscribe()
            }
        } else if (requestCode == 8) {
            // Sharer-page result: apply its follow state to the cached sharer.
            if(viewModel.shareUser.value == null) return
            var pojo = viewModel.shareUser.value!! as ShareUserPojo
            // The sharer page's follow flag comes back under "is_follow", defaulting to false.
            pojo.following = data?.getBooleanExtra("is_follow", false)!!
            viewModel.shareUser.postValue(pojo)
            adapter.notifyItemChanged(0)
            adapter.notifyItemChanged(1)
            adapter.notifyItemChanged(2)
        }
    }

    /**
     * Holds the current add-download subscription so that a new request cancels the previous one.
     */
    private var disposable : Disposable? = null

    private val mProgressDialog : MaterialDialog by lazy{
        MaterialDialog(this).apply {
            customView(R.layout.layout_progress_h)
            title(R.string.loading)
            cancelable(true)
        }
    }

    /**
     * Asks for a report text, which may be empty, and sends it with the file's copy reference; a
     * null reference is sent as "".
     */
    private fun showReportDialog(pojo: ShareFilePojo){
        MaterialDialog(this).show {
            title(text = "请输入举报内容")
            input(allowEmpty = true) { _, text ->
                submitReport(text.toString(), pojo.copyRef ?: "")
            }
            // Cancel closes the dialog without sending anything.
            negativeButton(R.string.cancel) {  }
            positiveButton(R.string.confirm) {

            }
        }
    }

    /**
     * Sends the report on the io scheduler and shows the whole-page progress while it runs.
     */
    private fun submitReport(reason : String, copyRef : String){
        // The view model's Single is turned into an Observable so it can use the shared resume and
        // retry transformers.
        feedBackViewModel.sendReport(reason, copyRef).toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(createResumeTransformer())
                .compose(createGlobalRetryHandler())
                .doOnSubscribe {
                    showWholePageProgress()
                }
                .doOnNext {
                    dismissWholePageProgress()
                    // An error_code of 0 means the report was accepted; the screen then shows a
                    // toast and closes.
                    if (it.error_code == 0) {
                        ToastUtils.showToast(this, "举报成功")
                        finish()
                    } else {
                        // Otherwise the server's error text is shown, or a fixed failure text when
                        // the server sends none.
                        if (!it.error.isNullOrEmpty()) {
                            ToastUtils.showToast(this, it.error)
                        } else {
                            ToastUtils.showToast(this, "举报失败")
                        }
                    }
                }
                .onErrorResumeNext(io.reactivex.functions.Function<Throwable, Observable<ReportResultPojo>> {
                    // On error the progress is dismissed and the message is shown.
                    it.printStackTrace()
                    dismissWholePageProgress()
                    ToastUtils.showToast(this, it.message.toString())
                    // never() keeps the stream open without emitting anything until AutoDispose
                    // ends it on destroy.
                    Observable.never()
                })
                .`as`(AutoDispose.autoDisposable(autoDisposeOnDestroy))
                .subscribe()
    }

    /**
     * Download entry point: when networkMonitor.hasNetwork is false, a confirm dialog appears
     * before downloading.
     */
    private fun downloadFile(shareFile: ShareFilePojo){
        // Off Wi-Fi, unless metered use is already allowed, the user must confirm first.
        // Confirming sets AccountManager.allowMeteredTransmission = true before the download.
        if (!VDiskApp.getInstance().networkMonitor.hasNetwork) {
            MaterialDialog(this).show {
                title(R.string.alert)
                message(R.string.download_4g)
                negativeButton(null) {}
                positiveButton(R.string.confirm_open) {
                    // The metered-transfer permission is stored on AccountManager before the
                    // download starts.
                    AccountManager.allowMeteredTransmission = true
                    requestPermissionAndDownload()
                }
            }
        } else {
            requestPermissionAndDownload()
        }
    }

    /**
     * Asks for storage permission, then adds a download task for this page's share.
     */
    private fun requestPermissionAndDownload(){
        // Denied permission shows the storage-permission explanation dialog instead.
        rxPermissions
            .request(PermissionHelper.createStoragePermissionRequest())
            .`as`(AutoDispose.autoDisposable(autoDisposeOnDestroy))
            .subscribe {
                if (it) {
                    // Disposing the previous subscription leaves only the latest request pending.
                    disposable?.dispose()
                    // The current account supplies the uid under which the share task is added.
                    disposable = AccountManager.curAccount
                        .flatMapCompletable {
                            // The task is keyed by the activity's copyRef and accessCode, not by
                            // the bound item.
                            DownloadManager.appendShareTask(it.uid, copyRef, accessCode)
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(io.reactivex.functions.Function<Throwable, Completable> {
                            // A duplicate task shows its own toast; all errors are logged and
                            // turned into completion.
                            if (it is TaskDuplicateException) {
                                Toaster.makeText(this, getString(R.string.download_task_duplicate), Toast.LENGTH_SHORT).show()
                            }
                            disposable?.dispose()
                            VLogger.instance.e("ShareFileActivity", it.message.toString())
                            Completable.complete()
                        })
                        .`as`(AutoDispose.autoDisposable<Any>(autoDisposeOnDestroy))
                        .subscribe {
                            Toaster.makeText(this, getString(R.string.append_download_task_success), Toast.LENGTH_SHORT).show()
                        }
                } else {
                    PermissionHelper.showStoragePermissionDeniedDialog(this)
                }
            }
    }

    /**
     * Builds the intents that open this screen, here and from other screens.
     */
    companion object{
        /**
         * The keys must match those read in initViews; accessCode defaults to null.
         */
        fun createIntent(context: Context, copyRef: String?, isDir: Boolean, accessCode : String? = null): Intent {
            val intent = Intent(context, ShareFileActivity::class.java)
            intent.putExtra("copyRef", copyRef)
            intent.putExtra("access_code", accessCode)
            intent.putExtra("key_isdir", isDir)
            return intent
        }
    }
}
