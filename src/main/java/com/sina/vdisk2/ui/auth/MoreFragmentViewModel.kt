/*
 * Backs the account screen's profile, storage bar, menu items and daily sign-in widget with
 * LiveData fed by Rx chains. On creation it sets defaults, then starts two independent loads: the
 * share-user lookup decides weiboEnabled and rebuilds the items, and the user query fills the
 * profile and then, for VIP users, fetches check-in status. Sign-in state moves among 0, 1 and 2,
 * or -1 for non-VIP users, and each change also sets the note text and colours. onSignClick
 * dispatches on that state to a plain check-in or a Weibo post; both share signInProgress as a
 * reentry guard and end by refetching account info.
 */
package com.sina.vdisk2.ui.auth

import android.util.Log
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.BaseApp
import com.sina.mail.lib.common.base.viewmodel.BaseViewModel
import com.sina.mail.lib.common.widget.toast.Toaster
import com.sina.vdisk2.VDiskApp
import com.sina.vdisk2.db.entity.User
import com.sina.vdisk2.db.entity.VipStatus
import com.sina.vdisk2.error.globalErrorEvent
import com.sina.vdisk2.error.globalErrorResume
import com.sina.vdisk2.rest.ApiManager
import com.sina.vdisk2.rest.pojo.AccountInfo
import com.sina.vdisk2.rest.pojo.CheckInInfo
import com.sina.vdisk2.rest.pojo.FriendshipPojo
import com.sina.vdisk2.rest.pojo.ShareUserPojo
import com.sina.vdisk2.utils.toast.ToastUtils
import com.uber.autodispose.AutoDispose
import com.umeng.analytics.MobclickAgent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

class MoreFragmentViewModel : BaseViewModel() {
    private val logTag = "MoreFragmentViewModel"

    val userInfo = MutableLiveData<User>()
    val storageText = MutableLiveData<String>()
    val usagePercent = MutableLiveData<Int>()
    val userName = MutableLiveData<String>()
    /**
     * Filled with postValue by refreshItems, so it may be updated from any thread.
     */
    var items = MutableLiveData<ArrayList<MoreItemData>>()
    val vipIcon = MutableLiveData<Int>()
    val payIcon = MutableLiveData<Int>()
    // 0:未签到, 1:微博签到, 2:已签到
    val signState = MutableLiveData<Int>()
    val signNoteRes = MutableLiveData<Int>()
    val weiboEnabled = MutableLiveData<Boolean>()
    val vip = MutableLiveData<Boolean>()
    val signBgColor = MutableLiveData<Int>()
    val signTextColor = MutableLiveData<Int>()
    // (size, star)
    val weiboStats = MutableLiveData<IntArray>()
    val signInProgress = MutableLiveData<Boolean>()
    /**
     * Set to true only by onSignClick in state 1; nothing in this class resets it.
     */
    val weiboSignPending = MutableLiveData<Boolean>()

    /**
     * Defaults come first because loadCheckInStatus and updateSignState read vip and weiboEnabled
     * with !!. signInProgress is posted, so its value stays null until the main looper delivers
     * it; the == true guards treat null as idle.
     */
    init {
        signInProgress.postValue(false)
        vip.value = false
        weiboEnabled.value = false
        signNoteRes.value = R.string.sign_note
        refreshItems()
        signBgColor.value = VDiskApp.getInstance().resources.getColor(R.color.bgSwipeItem)
        signTextColor.value = VDiskApp.getInstance().resources.getColor(R.color.c_999999)
        // The two loads have no ordering between them, so when check-in status arrives
        // weiboEnabled may still hold the false default.
        loadWeiboAccount()
        loadUserInfo()
    }

    private fun loadUserInfo() {
        AuthManager.queryUserEntity()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable<User>(this))
                .subscribe(Consumer<User> { u ->
                    userInfo.value = u
                    // vip, which gates the check-in fetch, comes from AccountManager, while both
                    // icons below test memberStatus == "1" directly.
                    vip.value = AccountManager.getVipStatus(u) == VipStatus.VISIBLE
                    vipIcon.value = if (u.memberStatus == "1") {
                        R.drawable.ic_vip_on
                    } else {
                        R.drawable.ic_vip_off
                    }

                    payIcon.value = if (u.memberStatus == "1") {
                        R.drawable.ic_vip_pay
                    } else {
                        R.drawable.ic_vip_no_pay
                    }

                    // A null or empty screenName falls back to the vdisk_user template filled with
                    // the uid.
                    userName.value = if (u.screenName.isNullOrEmpty()) {
                        String.format(VDiskApp.getInstance().getString(R.string.vdisk_user), u.uid)
                    } else {
                        u.screenName.toString()
                    }

                    val percent = u.consumed.toDouble() / u.quota.toDouble() * 100
                    // Any nonzero share under 1% shows as 1: 5 of 1000 gives 0.5, shown as 1.
                    // Larger values are truncated, so 999 of 1000 gives 99. With quota and
                    // consumed both 0 the ratio is NaN, and toInt() yields 0.
                    usagePercent.value = if (percent > 0 && percent < 1) 1 else percent.toInt()
                    // formatQuota reads userInfo, which was set at the top of this callback.
                    storageText.value = SettingsMenu.formatQuota(userInfo.value)

                    // Called only after vip is set, because loadCheckInStatus branches on it.
                    loadCheckInStatus()
                }, Consumer<Throwable> { e ->
                    e.printStackTrace()
                    // Failures are only logged, and every profile LiveData keeps its previous
                    // value.
                    Log.e(logTag, e.message, e)
                })
    }

    private fun loadWeiboAccount() {
        // Whether this fetch succeeds decides weiboEnabled. Any error, after the global handlers,
        // sets it to false and completes empty, so the subscriber never sees an error. The items
        // are rebuilt after either outcome.
        AuthManager.fetchShareUser().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(globalErrorEvent())
                .compose(globalErrorResume())
                .doOnNext(Consumer<ShareUserPojo> { share ->
                    weiboEnabled.value = true
                    refreshItems()
                    Log.e(logTag, share.toString())
                })
                .onErrorResumeNext(Function<Throwable, ObservableSource<out ShareUserPojo>> {
                    weiboEnabled.value = false
                    refreshItems()
                    Observable.empty<ShareUserPojo>()
                })
                .`as`(AutoDispose.autoDisposable<ShareUserPojo>(this))
                .subscribe()
    }

    private fun loadCheckInStatus() {
        // The !! is covered by the false default set in init.
        if (vip.value!!) {
            SettingsMenu.fetchCheckInInfo().toObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(globalErrorEvent())
                    .compose(globalErrorResume())
                    .doOnNext(Consumer<CheckInInfo> { info ->
                        updateSignState(info)
                    })
                    .onErrorResumeNext(CheckInErrorLogger)
                    .`as`(AutoDispose.autoDisposable<CheckInInfo>(this))
                    .subscribe()
        } else {
            // -1 is outside the 0–2 states, so onSignClick ignores taps from non-VIP users.
            signState.value = -1
            signBgColor.value = VDiskApp.getInstance().resources.getColor(R.color.bg_title)
            signTextColor.value = VDiskApp.getInstance().resources.getColor(R.color.c_999999)
        }
    }

    private fun buildWeiboMessage(): String {
        // Joins the begin, middle and end fragments with commas, filling the first two with
        // weiboStats[0] (size) and weiboStats[1] (star). If weiboStats was never set, both format
        // arguments are null.
        return StringBuilder().append(String.format(BaseApp.app.getString(R.string.weibo_msg_begin), weiboStats.value?.get(0))).append(",")
                .append(String.format(BaseApp.app.getString(R.string.weibo_msg_middle), weiboStats.value?.get(1))).append(",")
                .append(BaseApp.app.getString(R.string.weibo_msg_end))
                .toString()
    }

    private fun signIn() {
        // Returns early while a request is outstanding; doFinally clears the flag.
        if (signInProgress.value == true) return
        MobclickAgent.onEvent(BaseApp.app.applicationContext, "more_sign")
        signInProgress.postValue(true)

        SettingsMenu.fetchCheckInStatus().toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(globalErrorEvent())
                .compose(globalErrorResume())
                .doOnNext(Consumer<CheckInInfo> { info ->
                    if (info.dataIntList != null && info.dataIntList!!.isNotEmpty()) {
                        ToastUtils.showSpaceToastApp(info.dataIntList?.get(0).toString(), 1)
                        if (weiboEnabled.value!!) {
                            signState.value = 1
                            signNoteRes.value = R.string.sign_note_weibo
                            signBgColor.value = VDiskApp.getInstance().resources.getColor(R.color.yellow_FFBB00)
                            signTextColor.value = VDiskApp.getInstance().resources.getColor(R.color.bgWindow)
                            weiboStats.value = intArrayOf(info.dataIntList!![0], info.dataIntList!![1])
                        } else {
                            signState.value = 2
                            signNoteRes.value = R.string.signed_note
                            signBgColor.value = VDiskApp.getInstance().resources.getColor(R.color.bg_title)
                            signTextColor.value = VDiskApp.getInstance().resources.getColor(R.color.c_999999)
                        }
                    } else {
                        // An empty or null list only shows a toast and leaves the sign state
                        // unchanged.
                        ToastUtils.showToastResApp(R.string.checkin_failed)
                    }
                })
                .onErrorResumeNext(CheckInErrorToast)
                .flatMap(CheckInAccountMapper)
                .doFinally(Action { signInProgress.postValue(false) })
                .`as`(AutoDispose.autoDisposable<AccountInfo>(this))
                .subscribe()
    }

    fun onSignClick() {
        val state = signState.value
        if (state == null) return
        // State 0 starts the check-in and state 1 raises weiboSignPending for the view. States 2
        // and -1, like null, do nothing.
        when (state) {
            0 -> signIn()
            1 -> weiboSignPending.value = true
        }
    }

    /**
     * Returns a cold chain: nothing runs until the caller subscribes, and it is not bound to this
     * ViewModel's AutoDispose scope.
     */
    fun fetchFriendship(): Observable<FriendshipPojo> {
        return ApiManager.wbApi.createFriendship()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(globalErrorEvent())
                .compose(globalErrorResume())
    }

    /**
     * The posted text comes from buildWeiboMessage, so it uses whatever stats signIn or
     * updateSignState last stored.
     */
    fun signInWeibo() {
        if (signInProgress.value == true) return
        MobclickAgent.onEvent(BaseApp.app.applicationContext, "more_sign_weibo")
        signInProgress.postValue(true)

        SettingsMenu.checkInWithMessage(buildWeiboMessage()).toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(globalErrorEvent())
                .compose(globalErrorResume())
                .doOnNext(Consumer<CheckInInfo> { info ->
                    if (info.errcode == null || info.errcode != 0 || info.dataInt == null) {
                        ToastUtils.showToastResApp(R.string.weibo_post_failed)
                    } else {
                        ToastUtils.showSpaceToastApp(info.dataInt.toString(), 2)
                        signState.value = 2
                        signNoteRes.value = R.string.signed_note
                        signBgColor.value = VDiskApp.getInstance().resources.getColor(R.color.bg_title)
                        signTextColor.value = VDiskApp.getInstance().resources.getColor(R.color.c_999999)
                    }
                })
                .onErrorResumeNext(WeiboErrorToast)
                .flatMap(WeiboAccountMapper)
                .doFinally(Action { signInProgress.postValue(false) })
                .`as`(AutoDispose.autoDisposable<AccountInfo>(this))
                .subscribe()
    }

    fun logout() {
        AuthManager.logout()
    }

    fun refreshItems() {
        items.postValue(SettingsMenu.buildItems())
    }

    private fun updateSignState(info: CheckInInfo) {
        Log.e(logTag, info.toString())
        // Only an explicit false means not signed in. A null dataBoolean falls through to the signed-in
        // branch.
        if (info.dataBoolean == false) {
            signState.value = 0
            signNoteRes.value = R.string.sign_note
            signBgColor.value = VDiskApp.getInstance().resources.getColor(R.color.green_29C74E)
            signTextColor.value = VDiskApp.getInstance().resources.getColor(R.color.bgWindow)
        } else {
            // With no dataObject, the sign state keeps its previous values.
            if (info.dataObject != null) {
                // Any sent Weibo means fully signed. Otherwise the state is 1 when Weibo is linked
                // and 2 when it is not, and both cases store size and star for buildWeiboMessage.
                if (info.dataObject!!.sentWeiboSize > 0) {
                    signState.value = 2
                    signNoteRes.value = R.string.signed_note
                    signBgColor.value = VDiskApp.getInstance().resources.getColor(R.color.bgSwipeItem)
                    signTextColor.value = VDiskApp.getInstance().resources.getColor(R.color.c_999999)
                } else {
                    if (weiboEnabled.value!!) {
                        signState.value = 1
                        signNoteRes.value = R.string.sign_note_weibo
                        signBgColor.value = VDiskApp.getInstance().resources.getColor(R.color.yellow_FFBB00)
                        signTextColor.value = VDiskApp.getInstance().resources.getColor(R.color.bgWindow)
                    } else {
                        signState.value = 2
                        signNoteRes.value = R.string.signed_note
                        signBgColor.value = VDiskApp.getInstance().resources.getColor(R.color.bgSwipeItem)
                        signTextColor.value = VDiskApp.getInstance().resources.getColor(R.color.c_999999)
                    }
                    weiboStats.value = intArrayOf(info.dataObject!!.size.toInt(), info.dataObject!!.star.toInt())
                }
            }
        }
    }

    /**
     * Toasts the throwable's message, which shows the text "null" when the message is null. It
     * then completes empty, so signIn's flatMap and subscriber see no error.
     */
    private object CheckInErrorToast : Function<Throwable, ObservableSource<out CheckInInfo>> {
        override fun apply(t: Throwable): Observable<CheckInInfo> {
            Toaster.makeText(BaseApp.app, t.message.toString(), Toast.LENGTH_SHORT).show()
            return Observable.empty()
        }
    }

    /**
     * Ignores the check-in result and returns a fresh account-info fetch.
     */
    private object CheckInAccountMapper : Function<CheckInInfo, Observable<AccountInfo>> {
        override fun apply(info: CheckInInfo): Observable<AccountInfo> {
            return AuthManager.fetchAccountInfo().toObservable()
        }
    }

    private object WeiboErrorToast : Function<Throwable, ObservableSource<out CheckInInfo>> {
        override fun apply(t: Throwable): Observable<CheckInInfo> {
            Toaster.makeText(BaseApp.app, t.message.toString(), Toast.LENGTH_SHORT).show()
            return Observable.empty()
        }
    }

    /**
     * Same as CheckInAccountMapper, used by signInWeibo.
     */
    private object WeiboAccountMapper : Function<CheckInInfo, Observable<AccountInfo>> {
        override fun apply(info: CheckInInfo): Observable<AccountInfo> {
            return AuthManager.fetchAccountInfo().toObservable()
        }
    }

    /**
     * Used by loadCheckInStatus: it only prints the stack trace and completes empty, so no toast
     * is shown.
     */
    private object CheckInErrorLogger : Function<Throwable, ObservableSource<out CheckInInfo>> {
        override fun apply(t: Throwable): Observable<CheckInInfo> {
            t.printStackTrace()
            return Observable.empty()
        }
    }
}
