/*
 * Holds the about screen's state as LiveData and performs its network work. checkUpdate returns
 * the version-check stream on the main thread for the activity, while downloadApk streams the APK
 * for latestVersion into the download directory on IO threads, posting progress and finally the
 * target file. ApkWriter copies the body to disk and DownloadErrorHandler turns errors into a
 * toast and an empty stream. latestVersion must be set before downloadApk is called.
 */
package com.sina.vdisk2.ui.about

import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.sina.mail.lib.common.base.viewmodel.BaseViewModel
import com.sina.mail.lib.common.http.ProgressListener
import com.sina.mail.lib.common.utils.VLogger
import com.sina.mail.lib.common.widget.toast.Toaster
import com.sina.mail.lib.common.base.BaseApp
import com.sina.vdisk2.error.createGlobalRetryHandler
import com.sina.vdisk2.error.createResumeTransformer
import com.sina.vdisk2.rest.ApiManager
import com.sina.vdisk2.rest.pojo.Version
import com.sina.vdisk2.ui.main.TitleBarModel
import com.sina.vdisk2.utils.VDiskFileManager
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import okio.BufferedSink
import okio.Okio
import retrofit2.Response
import java.io.File
import java.io.IOException

class AboutViewModel : BaseViewModel() {
    val toolbarState = MutableLiveData<TitleBarModel>()
    val versionName = MutableLiveData<String>()
    val updateMessage = MutableLiveData<String>()
    val latestVersion = MutableLiveData<Version>()
    val apkFile = MutableLiveData<File>()
    val downloadProgress = MutableLiveData<Int>()

    fun checkUpdate(): Observable<Version> {
        return ApiManager.userApi.checkUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(createGlobalRetryHandler())
                .compose(createResumeTransformer())
    }

    fun downloadApk() {
        // File(...).name keeps only the last path segment, so verName "3.7.0" gives
        // vdisk_3.7.0.apk inside the download directory.
        val fileName = File("vdisk_${latestVersion.value!!.verName}.apk").name
        val file = VDiskFileManager.getDownloadFileByName(fileName)
        if (file.exists()) {
            file.delete()
        }

        // Computed in Long before converting: 5,242,880 of 10,485,760 bytes gives 524,288,000 /
        // 10,485,760 = 50; postValue allows calls from a background thread.
        val listener = ProgressListener { bytesRead: Long, contentLength: Long, _ ->
            downloadProgress.postValue((bytesRead * 100 / contentLength).toInt())
        }

        // Any exception ApkWriter does not catch goes to DownloadErrorHandler, and doFinally posts
        // the file on completion or error, which is what closes the activity's progress dialog.
        ApiManager.createContactUpAndDownApi(listener).fetchFileByUrl(latestVersion.value!!.downloadURL)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(createGlobalRetryHandler())
                .compose (createResumeTransformer())
                .doOnNext (ApkWriter(file))
                .onErrorResumeNext (DownloadErrorHandler)
                .doFinally {
                    apkFile.postValue(file)
                }
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe()
    }

    /**
     * Writing apk
     */
    internal class ApkWriter(private val file: File) : Consumer<Response<ResponseBody>> {
        /**
         * Copies the whole body through a buffered okio sink; on an IOException the partial file
         * is deleted so the activity skips installing it, and a failure while closing is only
         * printed.
         */
        override fun accept(response: Response<ResponseBody>) {
            var sink: BufferedSink? = null
            try {
                sink = Okio.buffer(Okio.sink(file))
                sink.writeAll(response.body()!!.source())
                sink.flush()
            } catch (e: IOException) {
                VLogger.instance.error("AboutViewModel-DownApk", e, true)
                file.delete()
            } finally {
                try {
                    sink?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

        }
    }

    object DownloadErrorHandler : Function<Throwable, ObservableSource<out Response<ResponseBody>>> {
        /**
         * Returning an empty stream lets the download complete normally, so doFinally still posts
         * the file.
         */
        override fun apply(t: Throwable): Observable<Response<ResponseBody>> {
            Toaster.makeText(BaseApp.instance, t.message.toString(), Toast.LENGTH_SHORT).show()
            VLogger.instance.error("AboutViewModel-DownApk", t, true)
            return Observable.empty()
        }
    }
}
