/*
 * Shows the user's subscriptions in a swipe-to-refresh list, with a single text row standing in
 * for an empty result. Loading is driven by the view model's refreshing flag: resuming the screen
 * or pulling to refresh sets it to true, and the observer here either calls loadSubscriptions for
 * a logged-in account or raises needLogin and clears the flag. Rows arrive through the data
 * LiveData and go straight to the adapter, which picks a layout by item type. initAdapter must run
 * before the data subscription in initViews, because adapter is lateinit.
 */
package com.sina.vdisk2.ui.search

import android.annotation.SuppressLint
import android.content.Intent
import android.provider.Settings
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.base.adapter.BaseDataBindingAdapter2
import com.sina.mail.lib.common.callback.Callback
import com.sina.mail.lib.common.ext.livedata.toFlowable
import com.sina.mail.lib.common.binding.OnViewClickListener
import com.sina.mail.lib.common.widget.recyclerview.divider.HorizontalDividerItemDecoration
import com.sina.vdisk2.VDiskApp
import com.sina.vdisk2.databinding.ActivityMySubscriptionsBinding
import com.sina.vdisk2.databinding.ItemEmptyTextBinding
import com.sina.vdisk2.databinding.ItemMySubscriptionsBinding
import com.sina.vdisk2.rest.pojo.SubscriptionsPojo
import com.sina.vdisk2.ui.main.TitleBarModel
import com.uber.autodispose.AutoDispose
import com.umeng.analytics.MobclickAgent
import java.text.SimpleDateFormat
import java.util.Locale

class MySubscriptionsActivity : BaseActivity<ActivityMySubscriptionsBinding>() {


    override val layoutId: Int
        get() = R.layout.activity_my_subscriptions

    /**
     * Assigned only in initAdapter, and reading it earlier throws. Items are Any because the list
     * mixes SubscriptionsPojo rows with a placeholder String.
     */
    lateinit var adapter: BaseDataBindingAdapter2<Any, ViewDataBinding>


    @SuppressLint("SimpleDateFormat")
    private val httpDateFormat = SimpleDateFormat("E, dd MMM yyyy HH:mm:ss ZZZ", Locale.US)

    /**
     * Formats the parsed share time for the "update time" label shown on each row.
     */
    private val displayDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)


    /**
     * Created lazily on first use; ViewModelProviders returns the same instance for this activity
     * across configuration changes.
     */
    private val viewModel: MySubscriptionsViewModel by lazy {
        ViewModelProviders.of(this)[MySubscriptionsViewModel::class.java]
    }


    private fun initToolbar() {
        // Because this uses postValue, the toolbar model reaches observers on a later main-thread
        // pass, not synchronously.
        viewModel.toolbarData.postValue(TitleBarModel(getString(R.string.my_subscribe), getString(R.string.go_back),
                isLeftVisible = true, leftClickConsumer = OnViewClickListener { v ->
            when (v.id) {
                // Only the left title view reacts; clicks from any other id fall through the when
                // and do nothing.
                R.id.tvTitleBarLeft -> onBackPressed()
            }
        }))
    }

    private fun initAdapter() {

        // The three lambdas must agree: String items get view type 0 (empty-text layout and
        // binding), everything else gets 1 (subscription layout and binding).
        adapter = BaseDataBindingAdapter2(
                onGetViewType = { _, item ->
                    when (item) {
                        is String -> 0
                        else -> 1
                    }
                },
                typedLayoutId = { viewType ->
                    when (viewType) {
                        0 -> R.layout.item_empty_text
                        else -> R.layout.item_my_subscriptions
                    }
                },
                onCreateBinding = { itemView, viewType ->
                    when (viewType) {
                        0 -> ItemEmptyTextBinding.bind(itemView)
                        else -> ItemMySubscriptionsBinding.bind(itemView)
                    }
                },
                onBind = { binding, data, position ->
                    if (binding is ItemMySubscriptionsBinding) {
                        val item = data as SubscriptionsPojo
                        binding.subscription = item
                        // count receives the adapter position, not a count value.
                        binding.count = position
                        if (item.shareInfo != null) {
                            val itemDate = httpDateFormat.parse(item.shareInfo?.shareTime)
                            val currentTime = System.currentTimeMillis()
                            // A share is highlighted when it is at most seven days old. 7 * 86400
                            // * 1000 = 604,800,000 ms, so a share from three days ago (259,200,000
                            // ms) is selected.
                            binding.selected = currentTime - itemDate.time <= 7 * 86400 * 1000
                            binding.name = String.format(getString(R.string.update_time, displayDateFormat.format(itemDate)))
                        } else {
                            binding.selected = false
                            binding.name = getString(R.string.no_share_file)
                        }

                        // The Int passed to onCountClicked is not used; the intent is built from
                        // the row's own SubscriptionsPojo fields.
                        binding.countListener = object : Callback<Any> {
                            fun onCountClicked(count: Int) {
                                MobclickAgent.onEvent(this@MySubscriptionsActivity, "find_resource_subscription_homepage")
                                startActivity(ShareUserActivity.createIntent(this@MySubscriptionsActivity, (data as SubscriptionsPojo).screenName, (data as SubscriptionsPojo).avatarLarge, (data as SubscriptionsPojo).sinaUid, (data as SubscriptionsPojo).countPublic!!.toInt()
                                        , (data as SubscriptionsPojo).following, (data as SubscriptionsPojo).memberStatus))
                            }

                            override fun accept(it: Any) {
                                onCountClicked((it as Number).toInt())

                            }
                        }
                        // Applies the new variables now rather than on the next frame, so a
                        // recycled row does not briefly show the previous item.
                        binding.executePendingBindings()
                    } else if (binding is ItemEmptyTextBinding) {
                        // Placeholder rows carry their message as the String item itself.
                        binding.text = data as String
                        binding.executePendingBindings()
                    }
                })

    }


    override fun initViews() {
        super.initViews()
        initToolbar()
        binding.viewModel = viewModel

        binding.executePendingBindings()

        // The refresh spinner is tinted with the primary colour.
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.srl_subscriptions)
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)

        /**
         * adapter init
         */
        initAdapter()


        /**
         * list changes,submit list for adapter
         */
        viewModel.data.toFlowable()
                .doOnNext {
                    // Each emission replaces the adapter's whole list with the latest list posted
                    // by the view model.
                    adapter.submitList(it)
                }
                .`as`(AutoDispose.autoDisposable(autoDisposeOnDestroy))
                .subscribe()

        findViewById<RecyclerView>(R.id.rv_subscriptions).layoutManager = LinearLayoutManager(this)





        findViewById<RecyclerView>(R.id.rv_subscriptions).addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.dividerLine)
                .size(1)
                .build())

        findViewById<RecyclerView>(R.id.rv_subscriptions).adapter = adapter


        // The login check lives here, so every path that sets refreshing to true goes through it;
        // false values are ignored.
        viewModel.refreshing.toFlowable()
                .doOnNext {
                    if (it) {
                        if (VDiskApp.getInstance().accountManager.isLoggedIn()) {
                            viewModel.loadSubscriptions()
                            viewModel.needLogin.postValue(false)
                        } else {
                            viewModel.needLogin.postValue(true)
                            // With no request started, nothing else would reset the flag, so it is
                            // cleared here to stop the spinner.
                            viewModel.refreshing.postValue(false)
                        }
                    }
                }
                .`as`(AutoDispose.autoDisposable(autoDisposeOnDestroy))
                .subscribe()




        // A pull only raises the flag; the refreshing observer above decides whether to load.
        binding.refreshCallback = object : Callback<Any> {
            override fun accept(it: Any) {
                viewModel.refreshing.postValue(true)
            }
        }

        binding.loadMoreCallback = object : Callback<Any> {
            override fun accept(it: Any) {
                // This callback opens the system Settings screen.
                startActivity(Intent(Settings.ACTION_SETTINGS))
            }
        }


    }

    override fun onResume() {
        super.onResume()
        // Each return to the screen triggers a fresh login check and reload.
        viewModel.refreshing.postValue(true)

    }


}
