/*
 * Shows the download list: task lists from DownloadViewModel and the ad config from AdViewModel
 * are merged into one mixed list of section-header pairs, an ad slot, task models and an
 * empty-list marker. A single data-binding adapter turns that list into four row types. Taps on
 * task rows and swipe-delete buttons go to DownloadManager, branching on the task's status code. A
 * renewal banner fades in and out as RenewalRemindViewModel emits, and a network tip shows or
 * hides with the app's network monitor. onPrepareView builds the adapter and subscriptions first,
 * then asks the view models to load.
 */
package com.sina.vdisk2.ui.sync.download

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.adapter.BaseDataBindingAdapter2
import com.sina.mail.lib.common.base.fragment.BaseFragment
import com.sina.mail.lib.common.base.Resource
import com.sina.mail.lib.common.callback.Callback
import com.sina.mail.lib.common.ext.livedata.toFlowable
import com.sina.mail.lib.common.widget.recyclerview.divider.HorizontalDividerItemDecoration
import com.sina.VDisk.R.id as ViewIds
import com.sina.vdisk2.VDiskApp
import com.sina.vdisk2.databinding.FragmentDownloadListBinding
import com.sina.vdisk2.databinding.ItemAdBinding
import com.sina.vdisk2.databinding.ItemDownloadBinding
import com.sina.vdisk2.databinding.ItemEmptyTextBinding
import com.sina.vdisk2.databinding.ItemTagBinding
import com.sina.vdisk2.db.entity.AdConfig
import com.sina.vdisk2.db.entity.DownloadTask
import com.sina.vdisk2.ui.ad.AdSlot
import com.sina.vdisk2.ui.ad.AdViewModel
import com.sina.vdisk2.ui.common.ImageBrowserActivity
import com.sina.vdisk2.ui.common.ImageBrowserModel
import com.sina.vdisk2.ui.main.TitleBarModel
import com.sina.vdisk2.ui.main.TitleViewModel
import com.sina.vdisk2.ui.renewal.RenewalRemindViewModel
import com.sina.vdisk2.ui.renewal.VipBannerController
import com.sina.vdisk2.ui.sync.DownloadStatusModel
import com.sina.vdisk2.utils.FileIconHelper
import com.sina.vdisk2.utils.FileOpener
import com.sina.vdisk2.utils.VDiskFileManager
import com.sina.vdisk2.utils.WrappedLinearLayoutManager
import com.umeng.analytics.MobclickAgent
import com.uber.autodispose.AutoDispose
import io.reactivex.Flowable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

class DownloadListFragment :
    BaseFragment<FragmentDownloadListBinding>() {

    /**
     * Scoped to this fragment and created on first access through the delegated property near the
     * end of the class; AdViewModel below works the same way.
     */
    private val downloadViewModelLazy = lazy {
        ViewModelProviders.of(this).get(DownloadViewModel::class.java)
    }
    private val adViewModelLazy = lazy {
        ViewModelProviders.of(this).get(AdViewModel::class.java)
    }
    /**
     * Assigned in onActivityCreated; reading it before that throws, so observeRenewalRemind must
     * run after the assignment.
     */
    private lateinit var renewalRemindViewModel: RenewalRemindViewModel

    override fun getLayoutId() = R.layout.fragment_download_list

    /**
     * Lazy because getString needs an attached context, which does not exist while the fragment is
     * being constructed.
     */
    private val titleBarModelLazy =
        lazy { TitleBarModel(getString(R.string.downloaded)) }

    /**
     * Creates the view model, starts the renewal check, then observes the result; observing after
     * the check still delivers it, because LiveData replays its latest value to new observers.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        renewalRemindViewModel =
            ViewModelProviders.of(this).get(RenewalRemindViewModel::class.java)
        renewalRemindViewModel.checkRenewal()
        observeRenewalRemind()
    }

    private fun observeRenewalRemind() {
        // The pair's first value is the show flag and the second is the banner text; observing
        // with viewLifecycleOwner removes the observer when the view is destroyed.
        renewalRemindViewModel.remindLiveData.observe(viewLifecycleOwner, Observer {
            applyRenewalRemind(it.first, it.second)
        })
    }

    /**
     * When this page becomes visible, it pushes its own title into the activity-scoped
     * TitleViewModel so the shared title bar shows it; postValue delivers it on the main thread
     * later, not at once.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            ViewModelProviders.of(requireActivity()).get(TitleViewModel::class.java)
                .titleBarModel.postValue(titleBarModel)
        }
    }

    override fun onPrepareView(savedInstanceState: Bundle?) {
        binding.viewModel = VipBannerController(
            requireView().findViewById(ViewIds.renewalRemindLayout),
            requireContext()
        )
        // 初始化列表适配器
        val mAdapter = BaseDataBindingAdapter2<Any, ViewDataBinding>({ _, item ->
            when (item) {
                is Pair<*, *> -> TYPE_TAG
                is AdSlot -> TYPE_AD
                is Resource.Loading -> TYPE_LOADING
                else -> TYPE_DEFAULT
            }
        }, {
            // Maps the view type chosen by the first lambda to a layout; any item that is not a
            // Pair, AdSlot or Resource.Loading falls to the download-row layout, whose code casts
            // it to DownloadStatusModel.
            when (it) {
                TYPE_TAG -> R.layout.item_tag
                TYPE_AD -> R.layout.item_ad
                TYPE_LOADING -> R.layout.item_empty_text
                else -> R.layout.item_download
            }
        }, { view, viewType ->
            when (viewType) {
                TYPE_TAG -> {
                    ItemTagBinding.bind(view).apply {
                        clickCallback = Callback {
                            when (it) {
                                getString(R.string.pause_all) ->
                                    downloadViewModel.pauseAllDownloads()
                                getString(R.string.continue_all) ->
                                    downloadViewModel.cancelAllDownloads()
                                getString(R.string.clear_finish_task) -> {
                                    val context = requireContext()
                                    // The dialog has one optional choice; allowEmptySelection lets
                                    // the user confirm with nothing checked, which calls
                                    // deleteAllDownloads(false), while checking it passes true.
                                    MaterialDialog(context)
                                        .lifecycleOwner(this@DownloadListFragment)
                                        .title(R.string.delete_download_task)
                                        .negativeButton(R.string.cancel)
                                        .positiveButton(R.string.confirm)
                                        .listItemsMultiChoice(
                                            items = arrayListOf("删除本地文件"),
                                            allowEmptySelection = true
                                        ) { _, _, items ->
                                            downloadViewModel.deleteAllDownloads(items.isNotEmpty())
                                        }
                                        .show()
                                }
                            }
                        }
                    }
                }
                // Ad and empty-text rows need no listeners, so only the binding is created.
                TYPE_AD -> ItemAdBinding.bind(view)
                TYPE_LOADING -> ItemEmptyTextBinding.bind(view)
                else -> {
                    ItemDownloadBinding.bind(view).apply {
                        // 绑定下载任务上的点击监听器
                        itemClickListener = Callback {
                            // The cast holds as long as only DownloadStatusModel items reach the
                            // download layout through the fallback view type.
                            val model = it as DownloadStatusModel
                            val task = model.task
                            when (task.status) {
                                // 等待或下载中：暂停
                                0, 1 -> {
                                    MobclickAgent.onEvent(requireContext(), "offline_downloading_pause")
                                    DownloadManager.pauseTask(task)
                                }
                                // 暂停或失败：继续
                                2, 3 -> {
                                    MobclickAgent.onEvent(requireContext(), "offline_downloading_continue")
                                    DownloadManager.startTask(task)
                                }
                                // 已完成
                                4 -> {
                                    // 更新最后使用时间
                                    task.latestUsed = System.currentTimeMillis()
                                    // Clears the highlight that the bind step sets for finished,
                                    // never-opened tasks; executePendingBindings applies it now
                                    // rather than on the next frame.
                                    selected = false
                                    executePendingBindings()
                                    // 特殊处理图片类型
                                    if (model.isFinished)
                                        openImageBrowser(model.task)
                                    else {
                                        // context!! throws if the fragment has already been
                                        // detached when the tap arrives.
                                        downloadViewModel.insertTask(task)
                                        // 打开文件
                                        FileOpener.openFile(
                                            VDiskFileManager.getDownloadFileByName(
                                                model.task.localName
                                            ), context!!
                                        )
                                    }
                                }
                            }
                        }

                        // 绑定滑动删除按钮的点击监听器
                        swipeDeleteListener = Callback {
                            // Unfinished tasks are deleted at once with the file flag set to true;
                            // a task with status 4 first shows a dialog that asks whether to also
                            // delete the local file.
                            val statusModel = it as DownloadStatusModel
                            if (statusModel.task.status != 4) {
                                MobclickAgent.onEvent(requireContext(), "offline_downloading_delete")
                                DownloadManager.deleteTask(statusModel.task, true)
                            } else {
                                MobclickAgent.onEvent(requireContext(), "offline_preview_delete")
                                val context = requireContext()

                                MaterialDialog(context)
                                    .lifecycleOwner(this@DownloadListFragment)
                                    .title(R.string.delete_download_task)
                                    .onDismiss {
                                        // Runs on any dismissal, confirm or cancel, and closes the
                                        // row's open swipe menu; the safe call skips it when no
                                        // menu is cached as open.
                                        SwipeMenuLayout.getViewCache()?.smoothClose()
                                    }
                                    .positiveButton(R.string.confirm)
                                    .listItemsMultiChoice(
                                        items = arrayListOf("删除本地文件"),
                                        allowEmptySelection = true
                                    ) { _, _, items ->
                                        DownloadManager
                                            .deleteTask(
                                                statusModel.task,
                                                items.isNotEmpty()
                                            )
                                    }
                                    .show()
                            }
                        }
                    }
                }
            }
        }, { binding, item, _ ->
            when (binding) {
                is ItemAdBinding -> {
                    // The ad row gets its slot id from the AdSlot item and a fixed app id, then
                    // binds at once.
                    binding.adSlotId = (item as AdSlot).adSlotId
                    binding.appId = "YOUR_AD_APP_ID"
                    binding.executePendingBindings()
                }
                is ItemTagBinding -> {
                    // A header pair holds the label first and the button text second; both are
                    // cast to String, so any other type throws ClassCastException.
                    val pair = item as Pair<*, *>
                    binding.label = pair.first as String
                    binding.detail = pair.second as String
                }
                is ItemDownloadBinding -> {
                    val model = item as DownloadStatusModel
                    // The highlight flag is recomputed on every bind, so a row recycled from a
                    // highlighted task does not keep the old state.
                    binding.statusModel = model
                    // 已完成且从未打开过
                    binding.selected = model.kind == 4 && model.task.latestUsed == 0L
                }
                is ItemEmptyTextBinding -> {
                    binding.text = getString(R.string.empty_download_tips)
                }
            }
            // Applies the binding for every row type at once, so a recycled row never shows the
            // previous item's data for a frame.
            binding.executePendingBindings()
        }, object : DiffUtil.ItemCallback<Any>() {
            // Tasks are matched by sha1 and ads by slot id; headers and the Loading marker fall
            // back to equals, so a header whose count changes from "3" to "2" counts as a
            // different item and is replaced, not updated.
            override fun areItemsTheSame(
                oldItem: Any,
                newItem: Any
            ): Boolean {
                return if (oldItem is DownloadStatusModel && newItem is DownloadStatusModel) {
                    oldItem.task.sha1 == newItem.task.sha1
                } else if (oldItem is AdSlot && newItem is AdSlot) {
                    oldItem.adSlotId == newItem.adSlotId
                } else
                    oldItem == newItem
            }

            // Download models are compared with their own equals, so a change in status or
            // progress shows only if DownloadStatusModel's equality includes it; the lint
            // suppression covers equals being called on Any.
            @SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(
                oldItem: Any,
                newItem: Any
            ): Boolean {
                return if (oldItem is AdSlot && newItem is AdSlot)
                    oldItem.adSlotId == newItem.adSlotId
                else
                    oldItem == newItem
            }
        })
        // setHasFixedSize tells the RecyclerView that content changes never alter its own size,
        // which saves a layout pass on each update.
        requireView().findViewById<RecyclerView>(ViewIds.rvDownloadList).apply {
            layoutManager = WrappedLinearLayoutManager(requireContext())
            setHasFixedSize(true)
            addItemDecoration(
                HorizontalDividerItemDecoration.HorizontalDividerBuilder(requireContext()).run {
                    colorResId(R.color.dividerLine)
                    size(1)
                    build()
                }
            )
            adapter = mAdapter
        }

        // combineLatest emits only after both sources have emitted once, so the list stays empty
        // until both the tasks and this ad config have arrived.
        adViewModel.loadAdConfig("46")
        // 监听下载任务与广告配置的变更
        Flowable.combineLatest(
            toFlowable(downloadViewModel.tasksLiveData),
            toFlowable(adViewModel.adConfigLiveData),
            BiFunction<Pair<List<DownloadStatusModel>, List<DownloadStatusModel>>,
                    AdConfig,
                    List<Any>> { pair, b ->
                val list = arrayListOf<Any>()
                // The first list holds tasks still downloading and the second holds finished ones,
                // as loaded by DownloadViewModel.
                val downloading = pair.first
                val downloaded = pair.second
                if (downloading.isNotEmpty()) {
                    // Only status 2 counts as paused: statuses [2, 2] give the continue_all
                    // button, while [2, 3] give pause_all.
                    val isAllPaused = downloading.all { it.task.status == 2 }
                    val button =
                        if (isAllPaused) getString(R.string.continue_all) else getString(R.string.pause_all)
                    list.add(
                        Pair(
                            getString(R.string.downloading_tag, downloading.size),
                            button
                        )
                    )
                    list.addAll(downloading)
                }
                // When the ad should show, the completed header and the ad slot are added even if
                // no task has finished; with no tasks at all the list becomes [completed header
                // with 0, AdSlot, Loading].
                if (b.show) {
                    list.add(
                        Pair(
                            getString(R.string.completed_tag, downloaded.size),
                            getString(R.string.clear_finish_task)
                        )
                    )
                    list.add(AdSlot("YOUR_AD_SLOT_ID"))
                    list.addAll(downloaded)
                } else
                    if (downloaded.isNotEmpty()) {
                        list.add(
                            Pair(
                                getString(R.string.completed_tag, downloaded.size),
                                getString(R.string.clear_finish_task)
                            )
                        )
                        list.addAll(downloaded)
                    }
                // Resource.Loading serves only as the empty-list marker, which the adapter shows
                // as the empty-download tip.
                if (downloading.isEmpty() && downloaded.isEmpty()) {
                    list.add(Resource.Loading)
                }
                list
            })
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(AdapterListObserver<Any>(mAdapter))

        // Each emission says whether the network is available; false shows the offline tip text
        // and true hides the label, and the subscription ends with the fragment's scope.
        VDiskApp.getInstance().networkMonitor.obNetAvailableChange
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                if (!it)
                    requireView().findViewById<AppCompatTextView>(ViewIds.tvNetUnavailable).apply {
                        text = FileIconHelper.getNetworkTipText(false)
                        visibility = View.VISIBLE
                    }
                else
                    requireView().findViewById<AppCompatTextView>(ViewIds.tvNetUnavailable).apply {
                        visibility = View.GONE
                    }
            }

        // Requested after the combined subscription is in place, so the first task lists reach the
        // adapter.
        downloadViewModel.loadDownloadTasks()

        // 检查是否需要展示广告
        adViewModel.checkAdShow("46")
    }

    /**
     * The fade-in starts only from GONE and the fade-out only from VISIBLE, so repeated emissions
     * with the same flag do not restart an animation; the text is still refreshed on every show.
     */
    private fun applyRenewalRemind(show: Boolean, content: SpannableStringBuilder?) {
        val longAnimTime = resources.getInteger(android.R.integer.config_longAnimTime)

        if (show) {
            requireView().findViewById<AppCompatTextView>(ViewIds.renewalRemindContent).text = content

            val renewalRemindLayout = requireView().findViewById<ConstraintLayout>(ViewIds.renewalRemindLayout)
            if (renewalRemindLayout.visibility == View.GONE) {
                requireView().findViewById<ConstraintLayout>(ViewIds.renewalRemindLayout).apply {
                    alpha = 0f
                    visibility = View.VISIBLE
                    // setListener(null) removes the end listener left by an earlier fade-out,
                    // which would otherwise set the banner to GONE when this fade-in ends.
                    animate().alpha(1f).setDuration(longAnimTime.toLong()).setListener(null)
                }
            }
        } else {
            val renewalRemindLayout = requireView().findViewById<ConstraintLayout>(ViewIds.renewalRemindLayout)
            if (renewalRemindLayout.visibility == View.VISIBLE) {
                requireView().findViewById<ConstraintLayout>(ViewIds.renewalRemindLayout).animate()
                    .alpha(0f).setDuration(longAnimTime.toLong())
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            // Sets GONE after alpha reaches 0, so the hidden banner stops taking
                            // space in the layout.
                            val _renewalRemindLayout = requireView().findViewById<ConstraintLayout>(
                                ViewIds.renewalRemindLayout
                            )
                            _renewalRemindLayout.visibility = View.GONE
                        }
                    })
            }
        }
    }
    /**
     * Hands each combined list to the adapter and then forces a full rebind with
     * notifyDataSetChanged, so every visible row redraws even when the diff finds no change.
     */
    class AdapterListObserver<T : Any>(private val adapter: BaseDataBindingAdapter2<Any, ViewDataBinding>) :
        Consumer<List<Any>> {

        override fun accept(list: List<Any>) {
            adapter.submitList(list)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * 打开图片浏览全屏模式
     */
    private fun openImageBrowser(task: DownloadTask) {
        // Builds the browser list from the current snapshot of finished downloads, keeping only
        // entries where isFinished is true and using local file URIs. With entries [A, B, C] and B
        // tapped, initPosition is 1; if several entries share the tapped pkey, the last one wins.
        val modelList = arrayListOf<ImageBrowserModel>()
        var initPosition = -1
        val downloadPair = downloadViewModel.tasksLiveData.value
        val downloadedList = downloadPair?.second
        if (downloadPair != null && downloadedList != null) {
            var index = 0
            downloadedList.filter { it.isFinished }.forEach {
                // 图片一律使用本地文件
                val uri = "file://${VDiskFileManager.getDownloadFileByName(it.task.localName).absolutePath}"
                val model = ImageBrowserModel(uri, 0, it.task.pkey)
                modelList.add(model)
                if (it.task.pkey == task.pkey) {
                    initPosition = index
                }
                index++
            }
        }
        // The browser opens only if the tapped task is in the filtered list; otherwise the tap
        // does nothing.
        if (modelList.isNotEmpty() && initPosition > -1) {
            val context = requireContext()
            ImageBrowserActivity.start(modelList, context, initPosition)
        }
    }

    /**
     * These delegates are declared after the code that uses them, which works for class members;
     * each value is created on its first read.
     */
    private val titleBarModel by titleBarModelLazy
    private val downloadViewModel by downloadViewModelLazy
    private val adViewModel by adViewModelLazy

    /**
     * View-type ids only need to be distinct; TYPE_DEFAULT is the fallback for any item the type
     * lambda does not recognize.
     */
    companion object {
        private const val TYPE_DEFAULT = 1 // 默认文件下载
        private const val TYPE_TAG = 0 // 标签
        private const val TYPE_AD = 2 // 广告
        private const val TYPE_LOADING = 3 // 空列表提示
    }

    /**
     * Only delegates to the base class; the subscriptions and observers above end through
     * scopeProvider and viewLifecycleOwner instead.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
