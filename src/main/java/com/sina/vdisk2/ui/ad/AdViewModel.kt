/*
 * Wraps AdManager2's ad checks in a ViewModel so that their subscriptions are disposed with it
 * through autoDispose. loadAdConfig forwards each config it receives to adConfigLiveData for the
 * UI to observe.
 */
package com.sina.vdisk2.ui.ad

import androidx.lifecycle.MutableLiveData
import com.sina.mail.lib.common.base.viewmodel.BaseViewModel
import com.sina.mail.lib.common.utils.RxSchedulers
import com.sina.vdisk2.db.entity.AdConfig
import com.sina.vdisk2.error.createResumeTransformer
import com.uber.autodispose.autoDispose
import io.reactivex.disposables.Disposable

/**
 * Description 广告ViewModel
 */
class AdViewModel : BaseViewModel() {
    /**
     * Holds the latest config that loadAdConfig received.
     */
    val adConfigLiveData = MutableLiveData<AdConfig>()

    /**
     * 检查广告
     */
    fun checkAdShow(adSpot: String): Disposable = AdManager2.checkAdShow(adSpot)
            .compose(createResumeTransformer())
            .subscribeOn(RxSchedulers.io)
            .autoDispose(this)
            .subscribe()

    /**
     * 更新广告配置信息
     */
    fun loadAdConfig(adSpot: String): Disposable = AdManager2.loadAdConfig(adSpot)
            .doOnNext {
                // postValue is used because no observeOn is set, so the config may arrive on a
                // background thread.
                adConfigLiveData.postValue(it)
            }
            .autoDispose(this)
            .subscribe()

}
