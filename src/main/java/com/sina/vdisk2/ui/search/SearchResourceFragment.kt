/*
 * Shows a pull-to-refresh paged list of shared files mixed with ad slots, and pushes its own title
 * bar to the activity's shared TitleViewModel while visible. onPrepareView gets the
 * activity-scoped TitleViewModel, builds the adapter, wires the refresh, search, refresh-callback
 * and retry actions, then calls loadData. loadData either subscribes the adapter to the view
 * model's paged list or raises the view model's network error flag. The view model's loadingState
 * drives the refresh spinner, and tapping a file or the search bar starts another activity.
 */
package com.sina.vdisk2.ui.search

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sina.mail.lib.common.binding.OnViewClickListener
import com.sina.mail.lib.common.base.adapter.BaseDataBindingPagerAdapter
import com.sina.mail.lib.common.base.fragment.BaseFragment
import com.sina.mail.lib.common.ext.livedata.toFlowable
import com.sina.mail.lib.common.callback.Callback
import com.sina.mail.lib.common.widget.recyclerview.divider.HorizontalDividerItemDecoration
import com.sina.VDisk.R
import com.sina.vdisk2.VDiskApp
import com.sina.vdisk2.databinding.FragmentSearchResoueceBinding
import com.sina.vdisk2.databinding.ItemAdBinding
import com.sina.vdisk2.databinding.ItemHotfileBinding
import com.sina.vdisk2.databinding.ItemHotfileTitleBinding
import com.sina.vdisk2.rest.pojo.ShareFilePojo
import com.sina.vdisk2.ui.ad.AdSlot
import com.sina.vdisk2.ui.main.TitleBarModel
import com.sina.vdisk2.ui.main.TitleViewModel
import com.sina.vdisk2.utils.FileIconHelper
import com.sina.vdisk2.utils.toast.ToastUtils
import com.uber.autodispose.AutoDispose
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_search_resouece.*

class SearchResourceFragment : BaseFragment<FragmentSearchResoueceBinding>() {
    override fun getLayoutId() = R.layout.fragment_search_resouece
    lateinit var adapter: BaseDataBindingPagerAdapter<Any, ViewDataBinding>
    // Scoped to this fragment and created on first access.
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(SearchResourceViewModel::class.java)
    }

    // Scoped to the activity, so a title posted here is shown in the activity's title bar;
    // assigned only in onPrepareView.
    private lateinit var mainModel: TitleViewModel
    // Lazy because getString needs the fragment to be attached.
    private val titleBarModel by lazy {
        TitleBarModel(
                titleText = getString(R.string.search_in_vdisk),
                rightText = getString(R.string.my_subscribe),
                isRightTextVisible = true,
                isLeftVisible = false,
                rightTextClickConsumer = object : OnViewClickListener {
                    override fun accept(v: View) {
                        startActivity(Intent(activity, MySubscriptionsActivity::class.java))
                    }
                }
        )
    }

    // The visibility hint can arrive before or after onPrepareView. The isInitialized check skips
    // posting before mainModel exists, and onPrepareView posts on its own if already visible, so
    // either order ends with this title shown.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && ::mainModel.isInitialized) {
            mainModel.titleBarModel.postValue(titleBarModel)
        }
    }

    // The four lambdas in turn map a position to a view type, a view type to a layout, an inflated
    // view to its binding, and a list item to that binding. They read adapter.currentList, so they
    // run only after this assignment.
    private fun initAdapter() {
        // view types: 0 = title header, 1 = shared file, 2 = ad
        adapter = BaseDataBindingPagerAdapter(
                { position ->
                    val item = adapter.currentList!![position]
                    // Position 0 is always the header, whatever its item. For example, an AdSlot
                    // at position 5 gives type 2 and a ShareFilePojo at position 3 gives type 1.
                    when {
                        position == 0 -> 0
                        item is AdSlot -> 2
                        else -> 1
                    }
                },
                { viewType ->
                    when (viewType) {
                        0 -> R.layout.item_hotfile_title
                        2 -> R.layout.item_ad
                        else -> R.layout.item_hotfile
                    }
                },
                { view: View, viewType: Int ->
                    when (viewType) {
                        0 -> ItemHotfileTitleBinding.bind(view)
                        2 -> ItemAdBinding.bind(view)
                        else -> ItemHotfileBinding.bind(view)
                    }
                },
                { binding, bind, position ->
                    when (binding) {
                        is ItemHotfileTitleBinding -> {
                            // The item at position 0 must be a String, or this cast throws.
                            binding.setTitle(bind as String)
                        }
                        is ItemAdBinding -> {
                            // Only the slot id from the AdSlot reaches the layout.
                            binding.setAdDescription((bind as AdSlot).adSlotId)
                            binding.setAdTitle("YOUR_AD_APP_ID")
                            binding.executePendingBindings()
                        }
                        is ItemHotfileBinding -> {
                            binding.setPosition(position)
                            val shareFile = bind as ShareFilePojo
                            binding.setShareFile(shareFile)
                            binding.setIconUrl(FileIconHelper.getShareFileIcon(shareFile))
                            binding.setOnPositionClick(object : Callback<Int> {
                                override fun accept(v: Int) {
                                    // A null copyRef is passed on as an empty string.
                                    startActivity(ShareFileActivity.createIntent(requireContext(), shareFile.copyRef ?: "", shareFile.isDir))
                                }
                            })
                            binding.executePendingBindings()
                        }
                    }
                }
        )
    }

    override fun onPrepareView(savedInstanceState: Bundle?) {
        mainModel = ViewModelProviders.of(requireActivity()).get(TitleViewModel::class.java)
        // Covers the case where the hint became true before mainModel was set.
        if (userVisibleHint) {
            mainModel.titleBarModel.postValue(titleBarModel)
        }
        super.onPrepareView(savedInstanceState)
        binding.setViewModel(viewModel)

        initAdapter()
        srlHotFile.setColorSchemeResources(R.color.colorPrimary)
        rv_hot_files.layoutManager = LinearLayoutManager(activity)
        // Draws a 1-unit line under every row, the last row included.
        val builder = HorizontalDividerItemDecoration.HorizontalDividerBuilder(requireActivity())
        builder
                .showLastDivider()
                .colorResId(R.color.dividerLine)
                .size(1)
        rv_hot_files.addItemDecoration(builder.build())
        srlHotFile.setOnRefreshListener {
            // Clears the shown list before fetching again, then calls the adapter's list-change
            // hook directly with the list it now holds and null.
            adapter.submitList(null)
            adapter.onCurrentListChanged(adapter.currentList, null)
            loadData()
        }
        // The spinner follows loadingState, and AutoDispose ends the subscription with
        // scopeProvider.
        viewModel.loadingState.toFlowable().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            srlHotFile.isRefreshing = it
        }
        // The adapter is attached before loadData so the first submitted list has a view to fill.
        rv_hot_files.adapter = adapter
        loadData()

        rl_search.setOnClickListener {
            // Logs an analytics event before opening the search screen.
            MobclickAgent.onEvent(requireContext(), "find_resource_search")
            startActivity(Intent(activity, SearchShareFileActivity::class.java))
        }
        binding.setRefreshCallback(
                object : Callback<Any> {
                    override fun accept(v: Any) {
                        // Reloads only when online; otherwise it only shows a toast and leaves the
                        // error state as it is.
                        if (VDiskApp.getInstance().networkMonitor.isNetworkConnected) {
                            loadData()
                        } else {
                            ToastUtils.showToastResApp(R.string.network_connection_error)
                        }
                    }
                }
        )
        binding.setRetryCallback(object : Callback<Any> {
            override fun accept(v: Any) {
                // The retry action opens the system settings screen rather than loading again.
                val intent = Intent(Settings.ACTION_SETTINGS)
                startActivity(intent)
            }
        })
    }

    private fun loadData() {
        // When online, it clears the error flag and feeds each paged list the view model emits
        // into the adapter.
        if (VDiskApp.getInstance().networkMonitor.isNetworkConnected) {
            viewModel.networkErrorState.postValue(false)
            viewModel.pagedList.`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
                adapter.submitList(it)
            }
        } else {
            viewModel.networkErrorState.postValue(true)
            // Offline, no load starts, so the spinner is turned off here or it would keep
            // spinning.
            viewModel.loadingState.postValue(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
