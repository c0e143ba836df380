/*
 * Shows one user's shared files as a list: a header row with a follow toggle, then one row per
 * shared file. createIntent packs the user's details into extras, and initViews copies them into
 * ShareUserViewModel LiveData before it builds the list. Posting true to viewModel.loading starts
 * a reload, which swaps in a new subscription to viewModel.pagedList and feeds its lists to the
 * adapter. The header's follow callback calls requestFollow, which stores the new state in
 * footerVisible. onBackPressed returns that state to the caller under IS_FOLLOW.
 */
package com.sina.vdisk2.ui.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.widget.Toast
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sina.VDisk.R
import com.sina.mail.lib.common.binding.OnViewClickListener
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.base.adapter.BaseDataBindingPagerAdapter
import com.sina.mail.lib.common.ext.livedata.toFlowable
import com.sina.mail.lib.common.callback.Callback
import com.sina.mail.lib.common.widget.toast.Toaster
import com.sina.mail.lib.common.widget.recyclerview.divider.HorizontalDividerItemDecoration
import com.sina.vdisk2.VDiskApp
import com.sina.vdisk2.databinding.ActivityShareUserBinding
import com.sina.vdisk2.databinding.ItemHotfileBinding
import com.sina.vdisk2.databinding.ItemShareuserHeaderBinding
import com.sina.vdisk2.rest.pojo.ShareFilePojo
import com.sina.vdisk2.ui.main.TitleBarModel
import com.sina.vdisk2.utils.FileIconHelper
import com.sina.vdisk2.utils.toast.ToastUtils
import com.uber.autodispose.AutoDispose
import com.umeng.analytics.MobclickAgent
import io.reactivex.Maybe
import io.reactivex.disposables.Disposable

class ShareUserActivity : BaseActivity<ActivityShareUserBinding>(){

    /**
     * Assigned only in initBinding, so the loading stream and requestFollow must not use it before
     * initBinding has run.
     */
    lateinit var adapter:BaseDataBindingPagerAdapter<Any, ViewDataBinding>

    /**
     * The single live pagedList subscription; it is disposed before each reload so two lists never
     * feed the adapter at once.
     */
    private var pagedListDisposable: Disposable? = null

    /**
     * ViewModelProviders keeps the same instance across configuration changes for this activity.
     */
    private val viewModel: ShareUserViewModel by lazy {
        ViewModelProviders.of(this).get(ShareUserViewModel::class.java)
    }

    override val layoutId: Int
        get() = R.layout.activity_share_user

    override fun initViews() {
        super.initViews()
        viewModel.run {
            titleMediator.value = intent.getStringExtra(KEY_NAME)
            // Missing extras give 0 for totalCount and false for footerVisible; the string extras
            // may be null.
            totalCount.value = intent.getIntExtra(KEY_COUNT, 0)
            footerVisible.value = intent.getBooleanExtra(KEY_FOLLOWING, false)
            uid.value = intent.getStringExtra(KEY_UID)
            hint.value = intent.getStringExtra(KEY_ICON)
            keyword.value = intent.getStringExtra(KEY_MEMBERSTATUS)
        }
        binding.viewModel = viewModel
        // Must run after titleMediator is set above, because the title bar text is formatted from
        // viewModel.titleMediator.value.
        updateTitleBar()
        initRecyclerView()
        binding.root.findViewById<SwipeRefreshLayout>(R.id.srl_user_share).setColorSchemeResources(R.color.colorPrimary)
        binding.root.findViewById<RecyclerView>(R.id.rv_share_files).adapter = initBinding()
        // On each refresh, load the shared files when online, otherwise show the network error state
        viewModel.loading.toFlowable().doOnNext { refreshing ->
            if (refreshing) {
                if (VDiskApp.getInstance().networkMonitor.isNetworkConnected) {
                    viewModel.hasData.postValue(false)
                    pagedListDisposable?.dispose()
                    // AutoDispose ties the subscription to the activity's lifecycle scope, in
                    // addition to the manual dispose above.
                    pagedListDisposable = viewModel.pagedList.`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe { list ->
                        adapter.submitList(list)
                    }
                } else {
                    // Offline: hasData is posted true and loading is cleared, which ends the
                    // refresh without making a request.
                    viewModel.hasData.postValue(true)
                    viewModel.loading.postValue(false)
                }
            }
        }.`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe()
        // Posted after the subscription above exists, so the first load is handled by it; later
        // loads come from pull-to-refresh.
        viewModel.loading.postValue(true)
        binding.refreshListener = Callback<Any> {
            viewModel.loading.postValue(true)
        }
        binding.retryListener = Callback<Any> {
            // Retry opens the system settings screen so the user can turn the network on, not a
            // new request.
            val intentSetting = Intent(Settings.ACTION_SETTINGS)
            startActivity(intentSetting)
        }
    }

    private fun initRecyclerView() {
        binding.root.findViewById<RecyclerView>(R.id.rv_share_files).run {
            layoutManager = LinearLayoutManager(this@ShareUserActivity)
        }

        binding.root.findViewById<RecyclerView>(R.id.rv_share_files).addItemDecoration(
            HorizontalDividerItemDecoration.Builder(this).apply {
                showLastDivider()
                colorResId(R.color.dividerLine)
                size(1)
            }.build()
        )
    }

    private fun updateTitleBar() {
        // titleText is formatted from titleMediator, so it shows whatever that holds at this
        // moment; later changes to titleMediator don't update the bar.
        viewModel.toolbarData.postValue(
            TitleBarModel(
                titleText = String.format(getString(R.string.share_user_title), viewModel.titleMediator.value),
                leftText = getString(R.string.go_back),
                isLeftVisible = true,
                leftClickConsumer = OnViewClickListener { v ->
                    when (v.id) {
                        // Only the left view is handled, and it goes through onBackPressed so the
                        // follow result is still returned.
                        R.id.tvTitleBarLeft -> onBackPressed()
                    }
                }
            )
        )
    }


    private fun initBinding(): BaseDataBindingPagerAdapter<Any, ViewDataBinding> {
        // Position 0 is always the header (type 0) and every other position is a file row (type
        // 1). For example, a list of three entries gives a header at 0 and file rows at 1 and 2.
        adapter = BaseDataBindingPagerAdapter(
            onGetViewType = { position ->
                if (position == 0)
                    0
                else
                    1
            },
            typedLayoutId = { itemType ->
                when (itemType) {
                    0 -> R.layout.item_shareuser_header
                    else -> R.layout.item_hotfile
                }
            },
            onCreateBinding = { view, itemType ->
                when (itemType) {
                    0 -> ItemShareuserHeaderBinding.bind(view)
                    else -> ItemHotfileBinding.bind(view)
                }
            },
            onBind = { view, item, itemType ->

                when (view) {
                    is ItemShareuserHeaderBinding -> {
                        val binding = view
                        // The header reads the view model directly; its list item is never used.
                        binding.viewModel = viewModel
                        binding.followCallback = object : Callback<Any> {
                            override fun accept(t: Any) {
                                t.apply {
                                    // The callback's value is cast to Boolean and treated as the
                                    // requested follow state.
                                    onToggle(this as Boolean)
                                }
                            }

                            private fun onToggle(toggle: Boolean) {
                                requestFollow(toggle)
                            }
                        }
                        view.executePendingBindings()
                    }
                    is ItemHotfileBinding -> {
                        val binding = view
                        // itemType is 1 for every file row, so every file row gets 1 here.
                        binding.position = itemType
                        val pojo = item as ShareFilePojo
                        binding.shareFile = pojo
                        binding.iconUrl = FileIconHelper.getShareFileIcon(pojo)
                        binding.onPositionClick = object : Callback<Any> {
                            override fun accept(t: Any) {
                                itemClick(t as Int)
                            }

                            private fun itemClick(position: Int) {
                                startActivity(ShareFileActivity.createIntent(
                                    this@ShareUserActivity, (item as ShareFilePojo).copyRef!!,(item as ShareFilePojo).isDir))
                            }
                        }
                        view.executePendingBindings()
                    }
                }
            }
        )
        return adapter
    }

    override fun onBackPressed() {
        Intent().apply {
            // The result is set before super.onBackPressed() finishes the activity, so the caller
            // receives the current follow state with RESULT_OK.
            putExtra(IS_FOLLOW, viewModel.footerVisible.value)
            setResult(Activity.RESULT_OK, this)
        }
        super.onBackPressed()
    }

    private fun requestFollow(isFollow: Boolean) {
        if (isFollow) {
            // The analytics event name depends on the direction of the toggle.
            MobclickAgent.onEvent(this@ShareUserActivity, "homepage_subscription_add")
        } else {
            MobclickAgent.onEvent(this@ShareUserActivity, "homepage_subscription_cancel")
        }
        showWholePageProgress()
        // On success the new state is stored in footerVisible, and the header at position 0 is
        // rebound so the toggle shows it.
        viewModel.requestShare(isFollow).doOnSuccess {
            viewModel.footerVisible.value = isFollow
            adapter.notifyItemChanged(0)
            dismissWholePageProgress()
            (if (isFollow) getString(R.string.follow_success) else getString(R.string.unfollow_success)).run {
                ToastUtils.showTitleToast(this@ShareUserActivity, this)
            }
        }.toMaybe().onErrorResumeNext { e: Throwable ->
            Toaster.makeText(this@ShareUserActivity, e.message.toString(), Toast.LENGTH_SHORT).show()
            Maybe.empty()
        }.doFinally{
            // Runs on both success and error, so the progress overlay is dismissed even when the
            // request fails.
            dismissWholePageProgress()
        }.`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe()

    }
    companion object {
        /**
         * Private extra keys; only createIntent writes them and only initViews reads them.
         */
        private const val KEY_NAME = "key_name"
        private const val KEY_ICON = "key_icon"
        private const val KEY_UID = "key_uid"
        private const val KEY_COUNT = "key_count"
        private const val KEY_FOLLOWING = "key_following"
        private const val KEY_MEMBERSTATUS = "key_memberStatus"

        /**
         * Public so the launching screen can read the follow state from the result intent.
         */
        const val IS_FOLLOW = "is_follow"

        /**
         * The only shown way to build the launch intent; allCount becomes totalCount, isFollowing
         * becomes footerVisible, and memberStatus becomes keyword.
         */
        fun createIntent(context: Context,
                         name: String?,
                         icon: String?,
                         uid:String?,
                         allCount:Int,
                         isFollowing:Boolean,
                         memberStatus:String?): Intent {
            return Intent(context, ShareUserActivity::class.java).apply {
                putExtra(KEY_NAME, name)
                putExtra(KEY_ICON, icon)
                putExtra(KEY_UID, uid)
                putExtra(KEY_COUNT, allCount)
                putExtra(KEY_FOLLOWING, isFollowing)
                putExtra(KEY_MEMBERSTATUS, memberStatus)
            }
        }
    }
}
