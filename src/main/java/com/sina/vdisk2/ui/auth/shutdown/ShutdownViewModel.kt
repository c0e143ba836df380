/*
 * Holds the shared state and data access for the deletion screens: the title bar model, the
 * current account, the deletion request and the local logout.
 */
package com.sina.vdisk2.ui.auth.shutdown

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.sina.mail.lib.common.base.viewmodel.BaseViewModel
import com.sina.mail.lib.common.utils.RxSchedulers
import com.sina.vdisk2.db.entity.User
import com.sina.vdisk2.rest.pojo.ShutdownAccountPojo
import com.sina.vdisk2.ui.auth.AccountManager
import com.sina.vdisk2.ui.auth.AuthManager
import com.sina.vdisk2.ui.main.TitleBarModel
import com.uber.autodispose.autoDispose
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ShutdownViewModel : BaseViewModel() {


    val stateLiveData = MutableLiveData<TitleBarModel>()

    val accountLiveData = MutableLiveData<User>()


    /**
     * Runs the request on the IO scheduler and delivers the result on the main thread. Nothing
     * happens until the caller subscribes.
     */
    fun doShutdownAccount(): Single<ShutdownAccountPojo> {
        return AuthManager.requestShutdownAccount()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }



    /**
     * Queries the current account in the background and sets it on the main thread, where setValue
     * must be called. Errors are swallowed, so the LiveData keeps its previous value, which is
     * none on a first failure.
     */
    fun loadAccount(): LiveData<User> {
        AccountManager.curAccount
            .subscribeOn(RxSchedulers.ioScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { user -> accountLiveData.value = user }
            .autoDispose(this)
            .subscribe({ }, { })

        return accountLiveData
    }

    /**
     * Called from a background thread in the activity's goToLogin.
     */
    fun clearAuthSession() {
        AuthManager.logout()
    }

    companion object

}
