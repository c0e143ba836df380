/*
 * Feeds the download screen from DownloadManager and the database for whichever account
 * AccountManager currently reports. Each action first resolves the account on the io scheduler,
 * then calls DownloadManager with its uid. Every subscription is bound to this ViewModel through
 * AutoDispose, so it is dropped when the ViewModel is cleared. Task lists reach the UI only
 * through tasksLiveData.
 */
package com.sina.vdisk2.ui.sync.download

import androidx.lifecycle.MutableLiveData
import com.sina.mail.lib.common.base.viewmodel.BaseViewModel
import com.sina.mail.lib.common.utils.RxSchedulers
import com.sina.vdisk2.db.VDiskDb
import com.sina.vdisk2.db.entity.DownloadTask
import com.sina.vdisk2.ui.auth.AccountManager
import com.sina.vdisk2.ui.sync.DownloadStatusModel
import com.sina.vdisk2.utils.FileIconHelper
import com.uber.autodispose.AutoDispose
import io.reactivex.Completable
import io.reactivex.functions.Action
import io.reactivex.Flowable

class DownloadViewModel : BaseViewModel() {
    /**
     * The first list holds the active tasks and the second holds all tasks, both as status models.
     */
    val tasksLiveData = MutableLiveData<Pair<List<DownloadStatusModel>, List<DownloadStatusModel>>>()

    fun loadDownloadTasks() {
        AccountManager.curAccount.subscribeOn(RxSchedulers.io)
            .flatMapPublisher {
                it.uid.run {
                    // combineLatest emits nothing until both sources have emitted once, then
                    // re-emits on every change of either, always pairing the latest of each.
                    Flowable.combineLatest(
                            DownloadManager.observeActiveTasks(this),
                            DownloadManager.observeAllTasks(this)
                    ) { t1, t2 ->
                        Pair(t1.toStatusModels(),t2.toStatusModels())
                    }
                }
            }
            .doOnNext {
                // postValue is used because this runs off the main thread.
                tasksLiveData.postValue(it)
            }
            .ignoreElements()
            .onErrorResumeNext {
                it.printStackTrace()
                Completable.complete()
            }
            .`as`(AutoDispose.autoDisposable<Any>(this))
            .subscribe()
    }

    private fun List<DownloadTask>.toStatusModels():List<DownloadStatusModel>{
        val result = mutableListOf<DownloadStatusModel>()
        this.forEach {
            // updateTexts runs on each model right after it is built, before the list is posted.
            result += DownloadStatusModel(it, FileIconHelper.getRecordIcon(it)).apply {
                updateTexts()
            }
        }
        return result
    }

    fun pauseAllDownloads() {
        AccountManager.curAccount.subscribeOn(RxSchedulers.io)
            .doOnSuccess {
                DownloadManager.pauseAllTasks(it.uid)
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe()
    }

    fun insertTask(task: DownloadTask) {
        Completable.fromAction(Action {
            // Writes straight to the DAO on the io scheduler instead of going through
            // DownloadManager.
            VDiskDb.INSTANCE.downloadTaskDao.insert(task)
        })
            .subscribeOn(RxSchedulers.io)
            .`as`(AutoDispose.autoDisposable<Any>(this))
            .subscribe()
    }

    fun deleteAllDownloads(removeLocalFile: Boolean) {
        AccountManager.curAccount.subscribeOn(RxSchedulers.io)
            .doOnSuccess {
                // Passes the current uid and the flag to deleteCompletedTasks, which decides what
                // is removed.
                DownloadManager.deleteCompletedTasks(it.uid, removeLocalFile)
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe()
    }

    fun cancelAllDownloads() {
        AccountManager.curAccount.subscribeOn(RxSchedulers.io)
            .doOnSuccess {
                DownloadManager.resumeAllTasks(it.uid)
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe()
    }
}
