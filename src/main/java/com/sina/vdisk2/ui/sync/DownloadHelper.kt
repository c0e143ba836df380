/*
 * Gives callers one stream of Resource<File> for a remote file. A file already on disk is emitted
 * at once as success. Otherwise a task is queued with DownloadManager, and its status changes are
 * mapped to empty, progress, error or success resources. The local lookup runs on the io scheduler
 * and the mapper on the main scheduler. Every error in the chain reaches the retry handler, which
 * either follows an existing duplicate task or ends with a single error resource.
 */
package com.sina.vdisk2.ui.sync

import com.sina.mail.lib.common.base.Resource
import com.sina.mail.lib.common.utils.RxSchedulers
import com.sina.vdisk2.VDiskApp
import com.sina.vdisk2.db.entity.FileMeta
import com.sina.vdisk2.error.NetworkException
import com.sina.vdisk2.error.TaskDuplicateException
import com.sina.vdisk2.ui.sync.download.DownloadManager
import com.sina.vdisk2.utils.VDiskFileManager
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.io.File

object DownloadHelper {

    // Turns a task status into a resource: no task, failure (3), finished file (4) or progress
    private object StatusToResultMapper : Function<StatusModel, Resource<File>> {
        /**
         * The connectivity check runs on every status emission. Losing the network mid-download
         * throws NetworkException, which ends this stream and is turned into an error resource by
         * the retry handler.
         */
        override fun apply(t: StatusModel): Resource<File> {
            if (!VDiskApp.getInstance().networkMonitor.isNetworkConnected) {
                throw NetworkException()
            }
            // NoTask is handled before kind, so it never reaches the status switch.
            if (t == StatusModel.EMPTY) {
                return Resource.empty<File>()
            }
            return when (t.kind) {
                3 -> Resource.error<File>(RuntimeException("download fail"))
                // Kind 4 is expected only from a DownloadStatusModel, since the cast here requires
                // that subtype.
                4 -> Resource.success(VDiskFileManager.getDownloadFileOf((t as DownloadStatusModel).task))
                else -> Resource.progress<File>(t.doneBytes, t.totalBytes)
            }
        }
    }

    private fun observeTaskStatus(root: String, pathOrCopyRef: String): Observable<Resource<File>> {
        return DownloadManager.observeTaskStatus(root, pathOrCopyRef)
            .observeOn(RxSchedulers.mainScheduler)
            .map(StatusToResultMapper)
            .toObservable()
    }

    fun downloadFile(meta: FileMeta): Observable<Resource<File>> {
        return Observable.fromCallable<File> {
            if (meta.isFolder || meta.fileExt?.sha1 == null) {
                throw RuntimeException("FileMeta not file")
            }
            // fromCallable cannot emit null, so a File is always returned and the exists() check
            // in flatMap decides between success and download.
            VDiskFileManager.getLocalFileOf(meta) ?: File("")
        }
            .subscribeOn(RxSchedulers.io)
            .flatMap<Resource<File>> {
                if (it.exists()){
                    Observable.just<Resource<File>>(Resource.success(it))
                }else{
                    // andThen subscribes to the status only after the task is appended. If
                    // appending fails, nothing is observed here and the error goes to the retry
                    // handler.
                    DownloadManager.appendTask(meta)
                        .andThen(observeTaskStatus(meta.uid, meta.path))
                }
            }
            .onErrorResumeNext(createRetryHandler(meta.uid, meta.path))
    }

    // A duplicate task is followed instead of failing
    private fun createRetryHandler(root: String, pathOrCopyRef: String): Function<Throwable, ObservableSource<out Resource<File>>> {
        return Function {
            if (it is TaskDuplicateException) {
                observeTaskStatus(root, pathOrCopyRef)
            } else {
                Observable.just<Resource<File>>(Resource.error(it))
            }
        }
    }
}
