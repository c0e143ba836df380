/*
 * Exposes the current account's upload list to the UI as LiveData and forwards bulk pause, resume
 * and delete actions to UploadManager. Each public method takes the current account on the io
 * scheduler and acts with that user's uid. The subscription is disposed through autoDispose with
 * this view model as scope. loadUploadItems keeps watching both task streams, so uploadItems is
 * reposted whenever either list changes.
 */
package com.sina.vdisk2.ui.sync.upload

import androidx.lifecycle.MutableLiveData
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.BaseApp
import com.sina.mail.lib.common.base.viewmodel.BaseViewModel
import com.sina.mail.lib.common.utils.RxSchedulers
import com.sina.vdisk2.db.entity.UploadTask
import com.sina.vdisk2.db.entity.User
import com.sina.vdisk2.ui.auth.AccountManager
import com.sina.vdisk2.ui.sync.UploadStatusModel
import com.sina.vdisk2.utils.FileIconHelper
import com.uber.autodispose.autoDispose
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Flowable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class UploadViewModel : BaseViewModel() {

    /**
     * Holds a flat list that mixes Pair<String, String> headers (status text, action text) with
     * UploadStatusModel rows. The in-progress header comes first with its tasks, then the
     * completed header with its tasks. A section is left out when its list is empty.
     */
    val uploadItems = MutableLiveData<List<Any>>()

    fun resumeAllUploads() {
        AccountManager.curAccount
            .subscribeOn(RxSchedulers.ioScheduler)
            .doOnSuccess(ResumeConsumer)
            .autoDispose(this)
            .subscribe()
    }

    fun deleteCompletedUploads() {
        AccountManager.curAccount
            .subscribeOn(RxSchedulers.ioScheduler)
            .doOnSuccess(DeleteConsumer)
            .autoDispose(this)
            .subscribe()
    }

    /**
     * combineLatest emits only after both task streams have emitted once. After that it emits
     * again on every change to either stream.
     */
    fun loadUploadItems() {
        AccountManager.curAccount
            .subscribeOn(RxSchedulers.ioScheduler)
            .toFlowable()
            .flatMap(Function<User, Flowable<List<Any>>> { user ->
                Flowable.combineLatest(
                    UploadManager.observeAllTasks(user.uid),
                    UploadManager.observeFinishedTasks(user.uid),
                    BiFunction<List<UploadTask>, List<UploadTask>, List<Any>> { uploadingTasks, completedTasks ->
                        mutableListOf<Any>().also { items ->
                            if (uploadingTasks.isNotEmpty()) {
                                // The action text is continue_all only when every uploading task
                                // has status 2, and pause_all otherwise.
                                val isAllPause = uploadingTasks.all { it.status == 2 }
                                val actionText = BaseApp.INSTANCE.getString(if (isAllPause) R.string.continue_all else R.string.pause_all)
                                val statusText = BaseApp.INSTANCE.getString(R.string.uploading_tag, uploadingTasks.size)
                                for (task in uploadingTasks)
                                    items.add(startUploadTask(task))
                                // Inserting at index 0 after the loop puts the header above its
                                // rows, because the list was empty before this section.
                                items.add(0, statusText to actionText)
                            }
                            if (completedTasks.isNotEmpty()) {
                                val statusText = BaseApp.INSTANCE.getString(R.string.completed_tag, completedTasks.size)
                                val actionText = BaseApp.INSTANCE.getString(R.string.clear_finish_task)
                                items.add(statusText to actionText)
                                for (task in completedTasks) {
                                    items.add(startUploadTask(task))
                                }
                            }
                        }
                    })
            })
            .doOnNext(Consumer<List<Any>> {
                // postValue is needed because this runs on the io thread.
                uploadItems.postValue(it)
            })
            .ignoreElements()
            .onErrorResumeNext(ErrorSwallower)
            .autoDispose(this)
            .subscribe()
    }

    fun pauseAllUploads() {
        AccountManager.curAccount
            .subscribeOn(RxSchedulers.ioScheduler)
            .doOnSuccess(PauseConsumer)
            .autoDispose(this)
            .subscribe()
    }

    /**
     * A new model with the cached icon and filled texts is built on each call, so all rows are
     * rebuilt on every emission.
     */
    private fun startUploadTask(task: UploadTask) =
        UploadStatusModel(task, FileIconHelper.getCachedIcon(task)).also {
            it.updateTexts()
        }

    private object ErrorSwallower : Function<Throwable, CompletableSource> {
        override fun apply(t: Throwable) =
            t.printStackTrace().let { Completable.complete() }
    }

    /**
     * These consumers are stateless singletons, so one instance is shared by every call.
     */
    private object ResumeConsumer : Consumer<User> {
        override fun accept(t: User) {
            UploadManager.restartAllTasks(t.uid)
        }
    }

    private object PauseConsumer : Consumer<User>{
        override fun accept(t: User) {
            UploadManager.pauseAllTasks(t.uid)
        }
    }

    private object DeleteConsumer : Consumer<User> {
        override fun accept(t: User) {
            UploadManager.deleteAllCompleteTasks(t.uid)
        }
    }

}
