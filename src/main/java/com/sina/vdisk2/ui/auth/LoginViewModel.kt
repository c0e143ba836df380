/*
 * Offers credential login as a Single whose network work runs on the io scheduler and whose result
 * is delivered on the main thread.
 */
package com.sina.vdisk2.ui.auth

import com.sina.mail.lib.common.base.viewmodel.BaseViewModel
import com.sina.vdisk2.rest.pojo.SAuthEntry
import com.sina.vdisk2.rest.pojo.SinaMailBaseResp

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LoginViewModel : BaseViewModel(){

    /**
     * Only schedulers are added here. The request runs when the caller subscribes.
     */
    fun login(username: String, password: String): Single<SinaMailBaseResp<SAuthEntry>> {
        return AuthManager.loginWithCredentials(username, password)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
