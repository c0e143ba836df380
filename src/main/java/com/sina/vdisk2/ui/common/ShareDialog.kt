/*
 * Shows a bottom sheet for sharing one file whose metadata row is found by pkey in the local
 * database, with the share channels in a horizontal list. Picking a channel first checks the
 * network. It then fetches a public or private share link, chosen by the radio group, or reuses
 * the one already cached on this instance. Next it formats the share text and sends it to the
 * clipboard, Weibo, WeChat chat or timeline, or the system share sheet. The lateinit binding is
 * set in onCreateView and read by every later callback, and each Rx subscription is disposed when
 * the fragment reaches ON_DESTROY.
 */
package com.sina.vdisk2.ui.common

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.ArrayRes
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.BaseApp
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.base.adapter.BaseDataBindingAdapter
import com.sina.mail.lib.common.callback.Callback
import com.sina.mail.lib.common.utils.RxSchedulers
import com.sina.mail.lib.common.widget.toast.Toaster
import com.sina.vdisk2.VDiskApp
import com.sina.vdisk2.databinding.DialogShareBinding
import com.sina.vdisk2.databinding.ItemShareBinding
import com.sina.vdisk2.db.VDiskDb
import com.sina.vdisk2.error.createGlobalRetryHandler
import com.sina.vdisk2.rest.ApiManager
import com.sina.vdisk2.rest.pojo.SharePrivatePojo
import com.sina.vdisk2.rest.pojo.SharePublicPojo
import com.sina.vdisk2.ui.auth.AccountManager
import com.sina.vdisk2.utils.FileIconHelper
import com.sina.vdisk2.utils.toast.ToastUtils
import com.sina.vdisk2.utils.toast.encodePath
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_share.*

class ShareDialog : BottomSheetDialogFragment() {
    
    companion object {
        /**
         * Requires a pkey, because onViewCreated throws when arguments are absent.
         */
        @JvmStatic
        fun show2(manager: FragmentManager, pkey: Long) {
            val argument = Bundle().apply {
                putLong("pkey", pkey)
            }
            // 移除掉所有的 ShareDialog
            manager.findFragmentByTag("ShareDialog")?.also {
                // commitNow removes the old fragment synchronously, so it is gone before show adds
                // the new instance under the same tag.
                manager.beginTransaction().remove(it).commitNow()
            }
            ShareDialog().apply {
                arguments = argument
            }.show(manager, "ShareDialog")
        }
    }
    
    // 分享相关的量
    private var shareTarget: Any? = null
    // Each pojo stays null until its first successful fetch and is reused afterwards, so several
    // channel picks on one dialog cost one request per share type.
    private var publicSharePojo: SharePublicPojo? = null
    private var privateSharePojo: SharePrivatePojo? = null
    
    // startActivity throws when no app accepts ACTION_SEND for text, and the catch turns that into
    // a toast instead of a crash.
    private fun shareByIntent(text: String) {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_SUBJECT, text)
            intent.putExtra(Intent.EXTRA_TEXT, text)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.type = "text/*"
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showToastResApp(R.string.share_app_not_found)
        }
    }
    
    // Names and icons come from two parallel resource arrays matched by adapter position, so both
    // arrays must have the same length and order. Each clickable item leads to shareSelected,
    // whose string shareContent compares with the channel name resources.
    private fun setupShareList() {
        val shareNames = resources.getStringArray(R.array.share_names)
        val shareIcons = obtainIconIds(resources, R.array.share_icons)
        rv_share.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        val shareAdapter =
            BaseDataBindingAdapter<String, ItemShareBinding>(
                layoutId = R.layout.item_share,
                onCreateBinding = { v -> ItemShareBinding.bind(v) },
                onBind = { binding, item, position ->
                    binding.text = item
                    binding.count = shareIcons[position]
                    binding.clickHandler =
                        object : Callback<String> {
                            // The string comes from the item layout's click binding, not from this
                            // adapter code.
                            override fun accept(t: String) {
                                shareSelected(t)
                            }
                            
                        }
                    binding.executePendingBindings()
                },
            )
        rv_share.adapter = shareAdapter
        shareAdapter.submitList(shareNames.toList())
    }
    
    private fun shareSelected(item: String) {
        // Runs before any progress or request, so an offline tap only shows a toast.
        if (!VDiskApp.getInstance().networkMonitor.isNetworkConnected) {
            ToastUtils.showToastResApp(R.string.network_connection_error)
            return
        }
        
        // The public branch passes type 0 to shareContent, and the private branch passes type 1.
        if (binding.rgShareType.checkedRadioButtonId == R.id.rb_public) {
            // 公开
            Observable.just(0)
                .subscribeOn(RxSchedulers.instance.ioScheduler)
                .flatMap {
                    if (publicSharePojo == null) {
                        // The public call sends the path through encodePath, while linkCommon in
                        // the private branch gets it unchanged. Both force-unwrap fileInfo, which
                        // is null until loadShareMeta has emitted.
                        ApiManager.fileOpsApi.sharePublic(binding.fileInfo!!.path!!.encodePath())
                    } else {
                        Observable.just(publicSharePojo)
                    }
                }
                .doOnSubscribe {
                    (activity as BaseActivity<*>).showWholePageProgress()
                }
                .compose(createGlobalRetryHandler())
                .observeOn(RxSchedulers.instance.mainScheduler)
                .doOnNext {
                    (activity as BaseActivity<*>).dismissWholePageProgress()
                    // Progress is dismissed here on success and in showError on failure.
                    publicSharePojo = it
                    shareContent(item, 0)
                }
                .onErrorResumeNext { error: Throwable ->
                    showError(error)
                    // Emitting empty after showError lets the stream complete, so the error does
                    // not reach subscribe, which has no error handler.
                    Observable.empty()
                }
                .`as`(AutoDispose.autoDisposable(autoDisposeOnDestroy))
                .subscribe()
            
        } else {
            // 私有
            Observable.just(0)
                .subscribeOn(RxSchedulers.instance.ioScheduler)
                .flatMap {
                    if (privateSharePojo == null) {
                        // Runs on the io scheduler and is skipped once privateSharePojo is cached.
                        ApiManager.fileOpsApi.linkCommon(binding.fileInfo!!.path)
                    } else {
                        Observable.just(privateSharePojo)
                    }
                }
                .doOnSubscribe {
                    (activity as BaseActivity<*>).showWholePageProgress()
                }
                .compose(createGlobalRetryHandler())
                .observeOn(RxSchedulers.instance.mainScheduler)
                .doOnNext {
                    (activity as BaseActivity<*>).dismissWholePageProgress()
                    // Caches the result, so the next pick in private mode skips the request.
                    privateSharePojo = it
                    shareContent(item, 1)
                }
                .onErrorResumeNext { error: Throwable ->
                    showError(error)
                    Observable.empty()
                }
                .`as`(AutoDispose.autoDisposable(autoDisposeOnDestroy))
                .subscribe()
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflates without a parent and assigns the lateinit binding, which onViewCreated and
        // onResume rely on.
        binding = DialogShareBinding.bind(inflater.inflate(R.layout.dialog_share, null))
        return binding.root
    }
    
    override fun onResume() {
        // Reapplies the icon data on every resume; until loadShareMeta emits, shareTarget is still
        // null.
        binding.shareData = shareTarget
        binding.executePendingBindings()
        super.onResume()
    }
    
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The public radio button is visible only while the renewal flag is true and is gone
        // otherwise, updating on each emission.
        AccountManager.subscribeRenewal {
            if (it) {
                binding.rbPublic.visibility = View.VISIBLE
            } else {
                binding.rbPublic.visibility = View.GONE
            }
        }.`as`(AutoDispose.autoDisposable(autoDisposeOnDestroy)).subscribe()
        arguments?.also {
            // If the Bundle has no pkey entry, getLong returns 0, and that id is observed.
            loadShareMeta(it.getLong("pkey"))
        } ?: throw IllegalArgumentException("must have pkey")
        // Runs after loadShareMeta subscribes, but the adapter's clicks work without the metadata;
        // a share tap before it arrives reaches the fileInfo force-unwrap.
        setupShareList()
    }
    
    private fun shareWeibo(text: String) {
        val message = WeiboMultiMessage()
        val textObject = TextObject()
        textObject.text = text
        message.textObject = textObject
        // With wbApi null the safe call skips sharing silently and shows no toast.
        VDiskApp.getInstance().wbApi?.shareMessage(requireActivity(), message, false)
    }
    
    // Copies every entry's resource id into an IntArray before recycling the TypedArray; entries
    // that are not resources become -1. A five-item array gives five ids.
    private fun obtainIconIds(resources: Resources, @ArrayRes arrayId: Int): IntArray {
        val arr = resources.obtainTypedArray(arrayId)
        return IntArray(arr.length()) {
            arr.getResourceId(it, -1)
        }.apply {
            arr.recycle()
        }
    } // 根据数组 resId 获取对应每个 index 的 id
    
    private fun shareToWeixin(text: String, scene: Int) {
        val iwxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WEIXIN_APP_ID", false)
        // Returns before building the request when WeChat is not installed.
        if (!iwxapi.isWXAppInstalled) {
            ToastUtils.showToastResApp(R.string.weixin_not_exist)
            return
        }
        
        // 初始化一个 WXTextObject 对象
        val textObj = WXTextObject()
        textObj.text = text
        
        // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        val msg = WXMediaMessage()
        msg.mediaObject = textObj
        msg.description = text
        
        // 构造一个Req
        val req = SendMessageToWX.Req()
        // The transaction is "text" followed by the current millisecond count, so two requests
        // sent in different milliseconds get different ids.
        req.transaction = "text".appendTimestamp()
        req.message = msg
        // The caller chooses the chat session or the timeline scene.
        req.scene = scene // 分享到朋友或朋友圈
        
        iwxapi.sendReq(req)
        
    }
    
    private fun loadShareMeta(pkey: Long) {
        // Every database emission rebinds icon, metadata and both click handlers, so the handlers
        // always capture the latest meta.
        VDiskDb.INSTANCE.fileMetaDao.observeFileMetaById(pkey)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { meta ->
                shareTarget = FileIconHelper.getEntityIcon(meta)
                binding.shareData = shareTarget
                binding.fileInfo = meta
                // A public click only closes the dialog.
                binding.setOnPublicClick {
                    dismissAllowingStateLoss()
                }
                binding.setOnPrivateClick {
                    MobclickAgent.onEvent(requireContext(), "vdisk_share_manage")
                    // Share management needs a path, so a row without one gets a toast.
                    if (meta.path == null) {
                        ToastUtils.showToastResApp(R.string.share_manage_fail)
                        return@setOnPrivateClick
                    }
                    startActivity(ShareManagementActivity.newIntent(requireContext(), pkey, meta.path!!))
                }
                binding.executePendingBindings()
            }.`as`(AutoDispose.autoDisposable(autoDisposeOnDestroy)).subscribe()
    }
    
    // Reading this before onCreateView has run throws UninitializedPropertyAccessException.
    lateinit var binding: DialogShareBinding
    
    private fun shareContent(item: String, type: Int) {
        
        // Public text fills one placeholder with the URL; private text fills two, URL then access
        // code.
        val content = if (type == 0) {
            getString(R.string.public_share_content).format(
                publicSharePojo?.url
            )
        } else {
            getString(R.string.private_share_content).format(
                privateSharePojo?.url,
                privateSharePojo?.accessCode
            )
        }
        
        // The channel is chosen by comparing the item with localized string resources, so the list
        // names must match those strings exactly; an unmatched item does nothing.
        if (item == getString(R.string.copy_link)) {
            MobclickAgent.onEvent(requireContext(), "vdisk_share_copy")
            val mClipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            mClipboard.setPrimaryClip(ClipData.newPlainText("vdisk", content))
            ToastUtils.showToastResApp(R.string.copy_success)
        } else if (item == getString(R.string.share_weibo)) {
            MobclickAgent.onEvent(requireContext(), "vdisk_share_weibo")
            shareWeibo(content)
        } else if (item == getString(R.string.share_weixin)) {
            MobclickAgent.onEvent(requireContext(), "vdisk_share_wechat")
            // The chat scene and the timeline scene below share one text.
            shareToWeixin(content, SendMessageToWX.Req.WXSceneSession)
        } else if (item == getString(R.string.share_moment)) {
            MobclickAgent.onEvent(requireContext(), "vdisk_share_wechatmoments")
            shareToWeixin(content, SendMessageToWX.Req.WXSceneTimeline)
        } else if (item == getString(R.string.share_more)) {
            MobclickAgent.onEvent(requireContext(), "vdisk_share_more")
            shareByIntent(content)
        }
        
    }
    
    // A null receiver gives the bare millisecond count, and otherwise the count is appended, so
    // "text" becomes "text" plus the digits.
    private fun String?.appendTimestamp(): String = if (this == null) {
        System.currentTimeMillis().toString()
    } else {
        "$this${System.currentTimeMillis()}"
    }
    
    private fun showError(it: Throwable) {
        // Falls back to toString when the throwable carries no message.
        Toaster.makeText(BaseApp.accessor.app, it.message ?: it.toString(), Toast.LENGTH_SHORT).show()
        (activity as BaseActivity<*>).dismissWholePageProgress()
    }
    
    private val rxPermissions by lazy {
        RxPermissions(this)
    }
    // Lazily built the first time it is read; the subscriptions that use it are disposed at the
    // fragment's ON_DESTROY.
    private val autoDisposeOnDestroy: AndroidLifecycleScopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
    }
    
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
