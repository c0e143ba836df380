package com.sina.vdisk2.ui.ad

import com.sina.mail.lib.common.utils.RxSchedulers
import com.sina.vdisk2.db.VDiskDb
import com.sina.vdisk2.db.entity.AdConfig
import com.sina.vdisk2.error.NotLoginException
import com.sina.vdisk2.rest.ApiManager
import com.sina.vdisk2.rest.pojo.ADShowPojo
import com.sina.vdisk2.ui.auth.AccountManager
import io.reactivex.Flowable
import io.reactivex.Single

object AdManager2 {

    /**
     * Emits AdConfig.EMPTY if no account is logged in, no row exists for the spot, or the query
     * fails. Otherwise it emits the first stored row.
     */
    fun loadAdConfig(adSpot: String): Flowable<AdConfig> {
        return AccountManager.curAccount
            .subscribeOn(RxSchedulers.io)
            .flatMapPublisher {
                VDiskDb.INSTANCE.adConfigDao.observeAdConfig(it.uid, adSpot)
            }
            .distinctUntilChanged()
            .map { if (it.isEmpty()) AdConfig.EMPTY else it.first() }
            .onErrorResumeNext(Flowable.just(AdConfig.EMPTY))
    }

    fun checkAdShow(advertId: String): Single<ADShowPojo> {
        // A failed request turns into isShow = false and is still saved below, so after an error
        // the stored config for this advert reads false.
        return ApiManager.adApi.isShow(advertId)
            .onErrorResumeNext(Single.just(ADShowPojo(isShow = false, advertId = advertId)))
            .doOnSuccess {
                // Without a logged-in account the result is still emitted, just not stored.
                try {
                    VDiskDb.INSTANCE.adConfigDao.insert(
                        AdConfig(
                            null,
                            AccountManager.requireAccount().uid,
                            it.advertId,
                            it.isShow
                        )
                    )
                } catch (e: NotLoginException) {
                    // no account logged in, nothing to record
                }
            }
    }
}
