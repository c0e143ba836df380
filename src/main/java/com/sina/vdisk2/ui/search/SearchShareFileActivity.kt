/*
 * Runs a shared-file search screen whose single RecyclerView switches between two adapters. The
 * history adapter shows saved search words with a clear-all row, and the pager adapter shows
 * results, hot-file titles, ads and a search-not-allowed row. initViews builds both adapters,
 * attaches the history adapter first, and subscribes to the view model's LiveData as Flowables
 * that are disposed on destroy. search() swaps in the result adapter and either runs the query or,
 * when offline, only stores it and flags a network error. The clean button swaps the history
 * adapter back in.
 */
package com.sina.vdisk2.ui.search

import android.content.Intent
import android.provider.Settings
import android.view.KeyEvent
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProviders
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.view.keys
import com.jakewharton.rxbinding3.widget.textChanges
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.base.adapter.BaseDataBindingAdapter2
import com.sina.mail.lib.common.base.adapter.BaseDataBindingPagerAdapter
import com.sina.mail.lib.common.binding.ViewBindingAdapter
import com.sina.mail.lib.common.callback.Callback
import com.sina.mail.lib.common.ext.livedata.toFlowable
import com.sina.mail.lib.common.widget.recyclerview.divider.HorizontalDividerItemDecoration
import com.sina.vdisk2.VDiskApp
import com.sina.vdisk2.databinding.ActivityShareFileSearchBinding
import com.sina.vdisk2.databinding.ItemAdBinding
import com.sina.vdisk2.databinding.ItemClearAllBinding
import com.sina.vdisk2.databinding.ItemHotfileBinding
import com.sina.vdisk2.databinding.ItemHotfileTitleBinding
import com.sina.vdisk2.databinding.ItemSearchNotAllowedBinding
import com.sina.vdisk2.databinding.ItemSearchWordBinding
import com.sina.vdisk2.db.entity.SearchWord
import com.sina.vdisk2.rest.pojo.ShareFilePojo
import com.sina.vdisk2.ui.ad.AdSlot
import com.sina.vdisk2.utils.FileIconHelper
import com.sina.vdisk2.utils.toast.ToastUtils
import com.uber.autodispose.AutoDispose.autoDisposable
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_share_file_search.*

class SearchShareFileActivity : BaseActivity<ActivityShareFileSearchBinding>() {

    // Created on first access and scoped to this activity, so every adapter callback and
    // subscription shares one view model instance.
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(SearchShareFileViewModel::class.java)
    }

    // Assigned in initAdapter during initViews; reading it earlier throws
    // UninitializedPropertyAccessException.
    lateinit var adapter: BaseDataBindingPagerAdapter<Any, ViewDataBinding>
    // Assigned in initHistoryAdapter; row bind code reads itemCount from it, so it must be set
    // before any list is submitted.
    lateinit var historyAdapter: BaseDataBindingAdapter2<Any, ViewDataBinding>

    // The view type follows the item's runtime class: Int gives 100, String gives 101, AdSlot
    // gives 103 and anything else gives 102. So a ShareFilePojo lands on the hot-file layout.
    private fun initAdapter() {
        // View types: 100 search not allowed, 101 hot file title, 102 hot file, 103 ad
        adapter = BaseDataBindingPagerAdapter(onGetViewType = {
            val item = adapter.currentList!![it]
            when (item) {
                is Int-> 100
                is String -> 101
                is AdSlot -> 103
                else -> 102
            }
        }, typedLayoutId = { viewType ->
            when (viewType) {
                100 -> R.layout.item_search_not_allowed
                101 -> R.layout.item_hotfile_title
                103 -> R.layout.item_ad
                else -> R.layout.item_hotfile
            }
        }, onCreateBinding = { view, viewType ->
            when (viewType) {
                100 -> ItemSearchNotAllowedBinding.bind(view)
                101 -> ItemHotfileTitleBinding.bind(view)
                103 -> ItemAdBinding.bind(view)
                104 -> ItemSearchWordBinding.bind(view)
                else -> ItemHotfileBinding.bind(view)
            }


        }, onBind = { rowBinding, item, position ->
            when (rowBinding) {
                is ItemSearchNotAllowedBinding ->{
                    // The not-allowed row binds the whole view model, so its state comes from the
                    // view model rather than from the item.
                    rowBinding.viewModel = viewModel
                    rowBinding.executePendingBindings()
                }
                is ItemHotfileTitleBinding -> {
                    // A String item is a section title; the cast matches the String-to-101
                    // mapping.
                    rowBinding.title = item as String
                    rowBinding.executePendingBindings()
                }
                is ItemAdBinding -> {
                    val adSlot= item as AdSlot
                    rowBinding.adDescription = adSlot.adSlotId
                    rowBinding.adTitle = "YOUR_AD_APP_ID"
                    rowBinding.executePendingBindings()

                }
                is ItemHotfileBinding ->{
                    rowBinding.position = position
                    val pojo = item as ShareFilePojo
                    rowBinding.shareFile = pojo
                    // The file name is highlighted with the current query, so rows redraw with the
                    // keyword in effect when they are bound.
                    rowBinding.spanName = FileIconHelper.highlightKeyword(resources.getColor(R.color.vd_color),
                        pojo.name, viewModel.queryLiveData.value)
                    rowBinding.iconUrl =  FileIconHelper.getShareFileIcon(pojo)
                    rowBinding.onPositionClick = object : Callback<Int> {
                            override fun accept(index: Int) {
                                // Opens the shared file or folder by its copy reference; the !!
                                // throws if copyRef is null.
                                startActivity(ShareFileActivity.createIntent(this@SearchShareFileActivity,pojo.copyRef!!,pojo.isDir))
                            }
                        }
                    rowBinding.executePendingBindings()
                }
            }

        })


    }


    // History items are SearchWord rows, and a String item becomes the clear-all row (type 105).
    private fun initHistoryAdapter() {
        // View types: 104 search word, 105 clear all
        historyAdapter = BaseDataBindingAdapter2(onGetViewType = { position, item ->
            when (item) {
                is String -> 105
                else -> 104
            }
        }, typedLayoutId = {
            when (it) {
                105 -> R.layout.item_clear_all
                else -> R.layout.item_search_word
            }
        }, onCreateBinding = { view, viewType ->
            when (viewType) {
                105 -> ItemClearAllBinding.bind(view)
                else -> ItemSearchWordBinding.bind(view)
            }
        }, onBind = { rowBinding, item, position ->
            when (rowBinding) {
                is ItemClearAllBinding -> {
                    rowBinding.clearCallback = object : Callback<Any> {
                        override fun accept(o: Any) {
                            // Logs an analytics event before asking the view model to clear all
                            // saved words.
                            MobclickAgent.onEvent(this@SearchShareFileActivity,"find_resource_search_history_delete")
                            viewModel.clearHistory()
                        }
                    }
                    rowBinding.executePendingBindings()
                }
                is ItemSearchWordBinding -> {
                    rowBinding.searchWord = item as SearchWord
                    // Only the row at the last adapter position is marked checked. With a list of
                    // three words and no clear-all row, position 2 is checked.
                    rowBinding.setChecked(position == historyAdapter.itemCount - 1)
                    rowBinding.deleteHandler = object : Callback<SearchWord> {
                        override fun accept(searchWord: SearchWord) {
                            viewModel.deleteWord(searchWord)
                        }
                    }
                    rowBinding.clickHandler = object : Callback<SearchWord> {
                        override fun accept(searchWord: SearchWord) {
                            MobclickAgent.onEvent(this@SearchShareFileActivity,"find_resource_search_history")
                            // Fills the box with the chosen word, moves the cursor to its end and
                            // runs the search as if the user had typed it.
                            etFileSearch.setText(searchWord.word)
                            etFileSearch.setSelection(etFileSearch.text!!.length)
                            search(searchWord.word)
                        }

                    }
                    rowBinding.executePendingBindings()
                }
            }

        })
    }

    private fun initSearchBar() {
        // The clean button is shown while the box has any text and hidden when it is empty.
        etFileSearch.textChanges()
            .`as`(autoDisposable(autoDisposeOnDestroy))
            .subscribe {
                ViewBindingAdapter.setVisibleOrGone(btnFileSearchClean,it.isNotEmpty())
            }

        // Search when the enter key is released
        etFileSearch.keys { it.keyCode == KeyEvent.KEYCODE_ENTER && it.action == KeyEvent.ACTION_UP }
            .map { etFileSearch.text.toString().trim() }
            .`as`(autoDisposable(autoDisposeOnDestroy))
            .subscribe {
                // The trimmed text is checked, so whitespace-only input counts as empty. It shows
                // a hint and clears the box, which also hides the clean button through the
                // textChanges subscription.
                when {
                    it.isEmpty() -> {
                        ToastUtils.showToastRes(this, R.string.empty_keyword_tips)
                        etFileSearch.setText("")
                    }
                    else -> search(it)
                }
            }
        tvFileSearchCancel.clicks()
            .`as`(autoDisposable(autoDisposeOnDestroy))
            .subscribe {
                // Cancel behaves like the back button.
                onBackPressed()
            }
        btnFileSearchClean.clicks()
            .`as`(autoDisposable(autoDisposeOnDestroy))
            .subscribe {
                // Clearing the query returns to the history list; the result adapter keeps its
                // last list until a new one is submitted.
                rv_search_result.adapter = historyAdapter
                etFileSearch.setText("")
            }
    }


    // Adapters are built before attaching and subscribing, because the list subscriptions submit
    // straight into them.
    override fun initViews() {
        binding.setViewModel(viewModel)
        initSearchBar()
        initHistoryAdapter()
        initAdapter()
        // A vertical linear layout with 1-pixel dividers drawn in the divider colour.
        rv_search_result.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        rv_search_result.addItemDecoration(HorizontalDividerItemDecoration.HorizontalDividerBuilder(this)
                .also {
                    it.colorResId(R.color.dividerLine)
                    it.size(1)
                }
                .build())
        // History is shown first, before any search runs.
        rv_search_result.adapter = historyAdapter
        viewModel.loadingLiveData.toFlowable().doOnNext {
            when (it) {
                // While loading is true, a whole-page progress view is shown; any other value
                // dismisses it.
                true ->  showWholePageProgress(false)
                else -> dismissWholePageProgress()
            }
        }.`as`(autoDisposable(autoDisposeOnDestroy)).subscribe()

        // Loading is triggered before subscribing; the Flowable converted from LiveData is
        // expected to deliver the current value once subscribed.
        viewModel.loadHistory()
        viewModel.listLiveData.toFlowable().`as`(autoDisposable(autoDisposeOnDestroy))
            .subscribe {
                // listLiveData feeds only the history adapter.
                historyAdapter.submitList(it)
            }

        viewModel.resultLiveData.toFlowable()
            .`as`(autoDisposable(autoDisposeOnDestroy))
            .subscribe { adapter.submitList(it) }
        viewModel.noResultLiveData.toFlowable().doOnNext {
            // A true no-result flag makes the view model refresh its file list; false does
            // nothing.
            if (it) viewModel.refreshFileList()
        }.`as`(autoDisposable(autoDisposeOnDestroy))
            .subscribe()
        etFileSearch.requestFocus()
        binding.setSearchCallback(object : Callback<Any> {
            override fun accept(o: Any) {
                // Re-runs whatever query the view model holds. After an offline attempt stored the
                // text, this retries it.
                search(viewModel.queryLiveData.value)
            }

        })
        binding.setResultCallback(object : Callback<Any> {
            override fun accept(o: Any) {
                // Opens the system settings screen.
                val intent = Intent(Settings.ACTION_SETTINGS)
                startActivity(intent)

            }

        })

    }

    override val layoutId: Int = R.layout.activity_share_file_search

    private fun search(text: String?) {
        // The result adapter is attached before either branch, so the error or result state
        // replaces the history list.
        rv_search_result.adapter = adapter
        // Without a connection only the query is kept and the network error state is shown
        if (VDiskApp.getInstance().networkMonitor.isNetworkConnected) {
            // postValue updates asynchronously, so observers see the cleared error flag on a later
            // main-thread pass. A null text throws at the !! that follows.
            viewModel.networkErrorLiveData.postValue(false)
            viewModel.search(text!!)
        } else {
            // Offline, the query is stored so the retry callback and keyword highlighting can use
            // it later.
            viewModel.queryLiveData.postValue(text)
            viewModel.networkErrorLiveData.postValue(true)
        }
    }


}
