/*
 * Backs the main title bar, publishing its model, a newer app version, the downloaded APK and the
 * download percentage through LiveData. Local paths are collected with addLocalPaths, then handed
 * to UploadManager by uploadLocalPaths, which clears them only once the upload completes.
 * checkVersion fetches the server's version and posts it when its code is high enough, and the UI
 * can then pass it to downloadApk. Both requests are bound to this view model by AutoDispose, and
 * their errors are turned into an empty stream, so subscribe() never receives one.
 */
package com.sina.vdisk2.ui.main

import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.sina.mail.lib.common.base.BaseApp
import com.sina.mail.lib.common.base.viewmodel.BaseViewModel
import com.sina.mail.lib.common.http.ProgressListener
import com.sina.mail.lib.common.utils.VLogger
import com.sina.mail.lib.common.widget.toast.Toaster
import com.sina.vdisk2.error.createGlobalRetryHandler
import com.sina.vdisk2.error.createResumeTransformer
import com.sina.vdisk2.rest.ApiManager
import com.sina.vdisk2.rest.pojo.Version
import com.sina.vdisk2.ui.sync.upload.UploadManager
import com.sina.vdisk2.utils.VDiskFileManager
import com.uber.autodispose.AutoDispose
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import okhttp3.ResponseBody
import okio.BufferedSink
import okio.Okio
import retrofit2.Response

class TitleViewModel :  BaseViewModel() {

    val titleBarModel = MutableLiveData<TitleBarModel>()
    val versionLiveData = MutableLiveData<Version>()
    val apkFile = MutableLiveData<File>()
    val progress = MutableLiveData<Int>()

    /**
     * Paths build up across calls without de-duplication and stay in place after a failed upload,
     * so a retry sends the same list.
     */
    private val localPathsForUpload = ArrayList<String>()

    fun addLocalPaths(paths: List<String>) {
        localPathsForUpload += paths
    }

    fun clearLocalPaths() {
        localPathsForUpload.clear()
    }

    fun uploadLocalPaths(folderPath: String): Completable {
        // An empty list or an empty folder fails at once, with both values in the message, and
        // UploadManager is not called.
        if (localPathsForUpload.isEmpty() || folderPath.isEmpty()) {
            return Completable.error(IllegalArgumentException("Empty path, localPathsForUpload = $localPathsForUpload, folderPath = $folderPath"))
        }

        // A single path goes through the one-file task and two or more through the batch task;
        // either way the list is cleared only on completion.
        val rv = if (localPathsForUpload.size == 1) {
            UploadManager.addLocalFileTask(localPathsForUpload[0], folderPath)
        } else {
            UploadManager.addLocalFilesTask(localPathsForUpload, folderPath)
        }.doOnComplete { clearLocalPaths() }

        return rv
    }

    fun checkVersion() {
        ApiManager.userApi.checkVersion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(createGlobalRetryHandler())
            .compose(createResumeTransformer())
            .doOnNext {
                // A missing verCode counts as 0. Only a code above 677 is posted, so 678 is posted
                // but 677 is not.
                if ((it.verCode?.toInt() ?: 0) > 677) {
                    versionLiveData.postValue(it)
                }
            }
            .onErrorResumeNext(CheckVersionErrorHandler)
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe()
    }


    /**
     * Prints the error and ends the stream empty, so a failed check simply shows nothing.
     */
    private object CheckVersionErrorHandler: Function<Throwable, ObservableSource<out Version>> {
        override fun apply(t: Throwable): ObservableSource<out Version> {
            t.printStackTrace()
            return Observable.empty()
        }
    }


    fun downloadApk(version: Version) {
        // Any leftover file with this version's name is deleted first, so the download starts from
        // an empty file.
        val apk = VDiskFileManager.getDownloadFileByName("vdisk_${version.verName}.apk")
        if (apk.exists()) {
            apk.delete()
        }

        val downloadListener = object : ProgressListener {
            override fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean) {
                // Multiplies before dividing to keep whole-number precision, e.g. 512 of 2048
                // bytes gives 25; an unknown length of 0 or less posts nothing.
                if (contentLength > 0) {
                    progress.postValue(((bytesRead * 100) / contentLength).toInt())
                }
            }
        }

        // Both the request and the disk write run on the io scheduler, which is why every LiveData
        // update here uses postValue.
        ApiManager.createContactUpAndDownApi(downloadListener)
            .fetchFileByUrl(version.downloadURL)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .compose(createGlobalRetryHandler())
            .compose(createResumeTransformer())
            .doOnNext {
                var sink: BufferedSink? = null
                // An IOException is logged and rethrown so it reaches DownloadErrorHandler, and
                // the finally block closes the sink whether or not the write succeeded.
                try {
                    sink = Okio.buffer(Okio.sink(apk))
                    sink!!.writeAll(it.body()!!.source())
                    sink.flush()

                } catch (e: IOException) {
                    VLogger.instance.e("TitleViewModel-DownApk", e, true)
                    throw e
                } finally {
                    try {
                        sink?.close()
                    } catch (e: IOException) {
                        // A failure while closing is only printed and does not fail the download.
                        e.printStackTrace()
                    }
                }
            }
            .doOnComplete {
                // The file is posted only after doOnNext has written it and the stream has
                // completed, so observers never see a partial APK.
                apkFile.postValue(apk)
            }
            .onErrorResumeNext(DownloadErrorHandler)
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe()

    }



    /**
     * Shows the error message as a toast, logs it and ends empty, so apkFile is not posted after a
     * failed download.
     */
    private object DownloadErrorHandler: Function<Throwable, ObservableSource<out Response<ResponseBody>>> {
        override fun apply(t: Throwable): ObservableSource<out Response<ResponseBody>> {
            Toaster.makeText(BaseApp.app, t.message.toString(), Toast.LENGTH_SHORT).show()
            VLogger.instance.e("TitleViewModel-DownApk", t, true)
            return Observable.empty()
        }
    }

}
