/*
 * Drives the contacts backup screen: it loads the server's latest contact backup record into
 * LiveData for the UI, exposes a download stream, and uploads a local contact file. Requests come
 * from ApiManager through RxJava, and results are posted to the LiveData fields or passed to a
 * ProgressListener. autoDispose(this) scopes each subscription to this view model. Upload errors
 * become a short toast instead of reaching the subscriber.
 */
package com.sina.vdisk2.ui.backup

import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.sina.mail.lib.common.base.BaseApp
import com.sina.mail.lib.common.base.viewmodel.BaseViewModel
import com.sina.mail.lib.common.http.ProgressListener
import com.sina.mail.lib.common.http.wrapWithProgress
import com.sina.mail.lib.common.widget.toast.Toaster
import com.sina.vdisk2.error.createGlobalRetryHandler
import com.sina.vdisk2.error.globalErrorLogTransformer
import com.sina.vdisk2.rest.ApiManager
import com.sina.vdisk2.rest.pojo.ContactVersion
import com.sina.vdisk2.ui.main.TitleBarModel
import com.uber.autodispose.autoDispose
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response

class BackupContactsViewModel : BaseViewModel() {

    /**
     * 当前备份的联系人数目
     */
    val countText = MutableLiveData<String>()
    /**
     * 最后一次更新时间
     */
    val modifiedText = MutableLiveData<String>()
    /**
     * 联系人数目
     */
    val countValue = MutableLiveData<Int>()

    /**
     * 联系人状态
     */
    val statusText = MutableLiveData<String>()


    val mainUiState = MutableLiveData<TitleBarModel>()

    /**
     * 查询当前备份的联系人数目、最后一次更新时间
     */
    fun loadContactVersions() {
        // Set synchronously so observers see 0 before the request answers; the later updates run
        // inside stream callbacks and use postValue.
        countValue.value = 0
        // Only the first ContactVersion of the list is used, and its extInfo carries the count as
        // text: "25" gives countText "25条" and countValue 25. An empty list leaves all three
        // fields unchanged.
        ApiManager.userApi
                .contactVersions
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(createGlobalRetryHandler())
                .compose(globalErrorLogTransformer())
                .doOnNext {
                    if (it.isNotEmpty()) {
                        countText.postValue(it[0].extInfo + "条")
                        countValue.postValue(it[0].extInfo.toInt())
                        modifiedText.postValue(formatDate(it[0].modified))
                    }
                }
                .onErrorResumeNext(Function<Throwable, ObservableSource<out List<ContactVersion>>> {
                    // Errors thrown inside doOnNext also land here, such as a non-numeric extInfo
                    // failing toInt() or formatDate throwing after countText was posted. The count
                    // is reset to 0 and modifiedText keeps its old value. Returning empty
                    // completes the stream without an error.
                    countText.postValue("0条")
                    countValue.postValue(0)
                    Observable.empty()
                })
                .autoDispose(this)
                .subscribe()
    }
    /**
     * 将时间字符串格式化为 yyyy-MM-dd HH:mm:ss
     */
    private fun formatDate(timeMillis: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        // Date(String) is the deprecated parsing constructor, so the argument must be date text
        // that Date.parse accepts. An unparseable string throws IllegalArgumentException, which
        // loadContactVersions turns into the zero-count fallback.
        val date = Date(timeMillis)
        return sdf.format(date)
    }

    /**
     * Returns a cold stream that sends no request until the caller subscribes. The callback is
     * handed to createContactUpAndDownApi when the API is built. Because of observeOn(io), the
     * caller receives the Response off the main thread.
     */
    fun getProgressDownload(callback: ProgressListener): Observable<Response<ResponseBody>> {
        return ApiManager.createContactUpAndDownApi(callback)
                .download()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(createGlobalRetryHandler())
                .compose(globalErrorLogTransformer())
    }

    /** 如果上下文场景中有文件上传进度条显示, 则传入callback进行上传进度回调 */
    fun uploadContacts(file: File, callback: ProgressListener,extInfo:String) {

        // The whole file becomes the request body and is wrapped below so the callback sees upload
        // progress.
        val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)

        val map = HashMap<String, String>()
        // These form fields go with the file; overwrite is always sent as "true".
        map["ext_info"] = extInfo
        map["overwrite"] = "true"

        ApiManager.contactUpAndDownApi
                .uploadContactFile(map, wrapWithProgress(requestBody, callback))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(UploadCompleteConsumer<Any>(callback))
                .onErrorResumeNext(ErrorToastHandler.instance)
                .autoDispose(this)
                .subscribe()
    }

    /**
     * Signals completion by calling the callback with (0, 0, true) for each emitted response.
     */
    private class UploadCompleteConsumer<T>(private val callback: ProgressListener) : Consumer<Any> {

        override fun accept(t: Any) = callback.onProgress(0, 0, true)
    }

    private class ErrorToastHandler<T, R> : Function<Throwable, ObservableSource<out Any>> {

        override fun apply(throwable: Throwable): Observable<Any> {
            // Shows the throwable's message as a toast on the app context and swallows the error.
            // A null message shows as "null" because of toString().
            Toaster.makeText(BaseApp.getInstance(), throwable.message.toString(), Toast.LENGTH_SHORT).show()
            return Observable.empty()
        }

        companion object {

            /**
             * One stateless instance is shared by every upload.
             */
            val instance = ErrorToastHandler<Any, Any>()

        }
    }


}
