/*
 * Holds the share page's toolbar model and current file row, and wraps its two data sources: a
 * database stream of one FileMeta by pkey and the server call that sets public sharing. Both
 * streams deliver on the main thread.
 */
package com.sina.vdisk2.ui.common

import androidx.lifecycle.MutableLiveData
import com.sina.mail.lib.common.base.viewmodel.BaseViewModel
import com.sina.mail.lib.common.utils.RxSchedulers
import com.sina.vdisk2.db.VDiskDb
import com.sina.vdisk2.db.entity.FileMeta
import com.sina.vdisk2.error.createGlobalRetryHandler
import com.sina.vdisk2.rest.ApiManager
import com.sina.vdisk2.rest.pojo.SharePublicPojo
import com.sina.vdisk2.ui.main.TitleBarModel
import com.sina.vdisk2.utils.toast.UrlPathEncoder
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ShareManagementViewModel : BaseViewModel() {

    val toolbarData = MutableLiveData<TitleBarModel>()
    val fileData = MutableLiveData<FileMeta>()

    fun fetchFile(pkey: Long): Flowable<FileMeta> {
        return VDiskDb.INSTANCE.fileMetaDao.observeFileMetaById(pkey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Reads fileData.value with !!, so a row must have been posted first; the path is encoded with
     * UrlPathEncoder before the request.
     */
    fun sharePublic(public: Boolean): Observable<SharePublicPojo> {
        return ApiManager.fileOpsApi
                .sharePublic(UrlPathEncoder.encodePath(fileData.value!!.path), public)
                .subscribeOn(RxSchedulers.ioScheduler)
                .compose(createGlobalRetryHandler())
                .observeOn(RxSchedulers.ui)
    }


}
