/*
 * Shows the upload task list and wires up its user actions. initViews sets the title bar, builds
 * an adapter with three row kinds, and subscribes to uploadViewModel.uploadItems, whose lists
 * reach the adapter through TaskListSubmitter. It also watches network availability to show or
 * hide a banner. Once both subscriptions exist, it calls loadUploadItems. Row taps and swipes go
 * to ToggleTaskAction and CancelTaskAction, and tag-row buttons call the view model's bulk pause,
 * resume and clear operations.
 */
package com.sina.vdisk2.ui.sync.upload

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DiffUtil
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.Resource
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.base.adapter.BaseDataBindingAdapter2
import com.sina.mail.lib.common.callback.Callback
import com.sina.mail.lib.common.ext.livedata.toFlowable
import com.sina.mail.lib.common.binding.OnViewClickListener
import com.sina.mail.lib.common.widget.recyclerview.divider.HorizontalDividerItemDecoration
import com.sina.vdisk2.VDiskApp
import com.sina.vdisk2.databinding.ActivityUploadListBinding
import com.sina.vdisk2.databinding.ItemDownloadBinding
import com.sina.vdisk2.databinding.ItemEmptyTextBinding
import com.sina.vdisk2.databinding.ItemTagBinding
import com.sina.vdisk2.ui.main.TitleBarModel
import com.sina.vdisk2.ui.sync.UploadStatusModel
import com.sina.vdisk2.utils.FileIconHelper
import com.sina.vdisk2.utils.WrappedLinearLayoutManager
import com.uber.autodispose.autoDispose
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_upload_list.*

class UploadListActivity : BaseActivity<ActivityUploadListBinding>() {

    override val layoutId: Int = R.layout.activity_upload_list

    // ViewModelProviders.of(this) scopes the view model to this activity, so it is created on
    // first access and kept across configuration changes.
    private val uploadViewModel: UploadViewModel by lazy {
        ViewModelProviders.of(this).get(UploadViewModel::class.java)
    }

    // Lazy because getString needs the activity's resources, which are not ready when the activity
    // is constructed. The Close text calls onBackPressed, so it closes the screen the same way the
    // back key does.
    private val titleBarModel: TitleBarModel by lazy {
        TitleBarModel(
            getString(R.string.upload_list),
            rightText = getString(R.string.close),
            isRightTextVisible = true,
            rightTextClickConsumer = OnViewClickListener {
                onBackPressed()
            }
        )
    }

    override fun initViews() {
        binding.titleBarModel = titleBarModel

        // Row kinds: 0 is a tag row built from a (label, detail) Pair, 2 is the empty-list text
        // shown for Resource.Loading, and anything else is an upload row bound to an
        // UploadStatusModel.
        val rvAdapter = BaseDataBindingAdapter2<Any, ViewDataBinding>(
            onGetViewType = { _, item ->
                when (item) {
                    is Resource.Loading -> 2
                    is Pair<*,*> -> 0
                    else -> 1
                }
            },
            typedLayoutId = { viewType ->
                when (viewType) {
                    0 -> R.layout.item_tag
                    2 -> R.layout.item_empty_text
                    else -> R.layout.item_download
                }
            },
            onCreateBinding = { view, viewType ->
                when(viewType) {
                    0 -> ItemTagBinding.bind(view).apply {
                        // The callback's value is compared with the localized button labels, so it
                        // must equal one of those strings exactly. Any other value does nothing.
                        clickCallback = Callback {
                            when(it) {
                                getString(R.string.pause_all) ->
                                    uploadViewModel.pauseAllUploads()
                                getString(R.string.continue_all) ->
                                    uploadViewModel.resumeAllUploads()
                                getString(R.string.clear_finish_task) ->
                                    uploadViewModel.deleteCompletedUploads()
                            }
                        }
                    }
                    2 -> ItemEmptyTextBinding.bind(view)
                    else -> ItemDownloadBinding.bind(view).apply {
                        // Every upload row gets the same two handlers. Both cast the bound item to
                        // UploadStatusModel, which holds because only non-Pair, non-Loading items
                        // get this view type.
                        setItemClickListener(ToggleTaskAction())
                        swipeDeleteListener = CancelTaskAction()
                    }
                }
            },
            onBind = { binding, item, _ ->
                when(binding) {
                    is ItemTagBinding -> (item as Pair<*,*>).let { (label, detail) ->
                        binding.detail = detail as String
                        // The Pair is destructured as (label, detail). Both parts must be Strings,
                        // or these casts throw ClassCastException.
                        binding.label = label as String
                    }
                    is ItemDownloadBinding -> binding.statusModel = item as UploadStatusModel
                    is ItemEmptyTextBinding -> binding.text = getString(R.string.empty_upload_tips)
                }
                binding.executePendingBindings()
            },
            diffCallback = object : DiffUtil.ItemCallback<Any>() {
                // Upload rows count as the same item when their tasks' sha1 matches, so
                // a progress change rebinds the row in place. All other items fall back to
                // equals().
                override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
                    return if (oldItem is UploadStatusModel && newItem is UploadStatusModel)
                        oldItem.task.sha1 == newItem.task.sha1
                    else
                        oldItem == newItem
                }

                // Contents are compared with equals(), so an unchanged upload row is not rebound.
                // The annotation silences the lint check that flags equals() on Any.
                @SuppressLint("DiffUtilEquals")
                override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
                    return oldItem == newItem
                }
            })

        rvUploadList.layoutManager = WrappedLinearLayoutManager(this)
        // This tells RecyclerView that adapter updates never change its own size, so it can skip a
        // full relayout on each submitted list.
        rvUploadList.setHasFixedSize(true)
        rvUploadList.addItemDecoration(
            HorizontalDividerItemDecoration.HorizontalDividerBuilder(this)
                .color(R.color.dividerLine)
                .height(1)
                .build()
        )
        rvUploadList.adapter = rvAdapter

        // doOnNext submits each emitted list, and ignoreElements drops the items afterwards, so
        // subscribe needs no consumer. autoDispose ends the stream with scopeProvider.
        uploadViewModel.uploadItems.toFlowable()
                .doOnNext(TaskListSubmitter(rvAdapter))
                .ignoreElements()
                .autoDispose(scopeProvider)
                .subscribe()

        // 网络状态
        VDiskApp.getInstance().networkMonitor.obNetAvailableChange
                .autoDispose(scopeProvider)
                .subscribe {
                    // A false value means the network is unavailable, so the banner text is set
                    // and the banner shown. A true value hides the banner.
                    if (!it) {
                        tvNetUnavailable.text = FileIconHelper.getNetworkTipText(true)
                        tvNetUnavailable.visibility = View.VISIBLE
                    } else {
                        tvNetUnavailable.visibility = View.GONE
                    }
                }

        // This runs after the list subscription is attached, so the loaded items flow straight
        // into the adapter.
        uploadViewModel.loadUploadItems()
    }

    // The class is generic in T so it can consume whatever element type uploadItems emits. The
    // list is handed to the adapter as List<Any> through an unchecked cast.
    @Suppress("UNCHECKED_CAST")
    class TaskListSubmitter<T>(private val adapter: BaseDataBindingAdapter2<Any, *>) : Consumer<List<T>> {
        override fun accept(t: List<T>) {
            // An empty list is swapped for one Resource.loading() item, so the empty-text row shows
            // instead of a blank list.
            if (t.isEmpty())
                // For example, an emitted [] becomes [Resource.loading()]. onGetViewType maps that
                // to 2, so the row is item_empty_text bound to empty_upload_tips.
                adapter.submitList(listOf(Resource.loading<Any>()))
            else
                adapter.submitList(t as List<Any>)
        }
    }

    companion object Launcher {
        @JvmStatic
        fun newIntent(context: Context) = Intent(context, UploadListActivity::class.java)
    }
}
