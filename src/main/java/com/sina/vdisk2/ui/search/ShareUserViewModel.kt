/*
 * Backs a screen that lists one user's shares page by page and lets the viewer follow or unfollow
 * that user. The public LiveData fields are read-write views of private fields and carry the
 * title, keyword, total count and loading flags. pagedList is built from FileFactory, whose create
 * returns the single FileDataSource; that source fetches pages from searchApi.userShareList for
 * the id in uid. uid must hold a value before the first page is loaded or requestShare is called,
 * because both read it with !!.
 */
package com.sina.vdisk2.ui.search

import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import androidx.paging.RxPagedListBuilder
import com.sina.mail.lib.common.base.BaseApp
import com.sina.mail.lib.common.base.viewmodel.BaseViewModel
import com.sina.mail.lib.common.widget.toast.Toaster
import com.sina.vdisk2.error.createGlobalRetryHandler
import com.sina.vdisk2.error.createResumeTransformer
import com.sina.vdisk2.rest.ApiManager
import com.sina.vdisk2.ui.main.TitleBarModel
import com.uber.autodispose.AutoDispose
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ShareUserViewModel : BaseViewModel() {
    /**
     * Exposed to the screen as toolbarData.
     */
    private val callbackLiveData: MutableLiveData<TitleBarModel> = MutableLiveData<TitleBarModel>()
    private val titleLiveData: MutableLiveData<String> = MutableLiveData<String>()
    private val hintLiveData: MutableLiveData<String> = MutableLiveData<String>()
    private val uidLiveData: MutableLiveData<String> = MutableLiveData<String>()
    private val totalCountLiveData = MutableLiveData<Int>()
    private val footerVisibleLiveData = MutableLiveData<Boolean>()
    private val keywordLiveData = MutableLiveData<String>()
    /**
     * Starts as true so the screen shows loading before the first page arrives; loadInitial's
     * doFinally sets it to false.
     */
    private val loadingLiveData = MutableLiveData<Boolean>().apply {
        postValue(true)
    }
    private val loadingMoreLiveData = MutableLiveData<Boolean>()
    private val emptyLiveData = MutableLiveData<Boolean>()
    val toolbarData: MutableLiveData<TitleBarModel>
        get() = callbackLiveData

    /**
     * With BackpressureStrategy.LATEST, a slow subscriber receives only the newest PagedList.
     */
    val pagedList: Flowable<PagedList<Any>>
    private val dataSource: FileDataSource
    /**
     * Every create call returns the same dataSource instance rather than building a new one.
     */
    inner class FileFactory() : DataSource.Factory<Int, Any>() {
        override fun create(): DataSource<Int, Any> {
            return dataSource
        }
    }

    init {
        // Pages hold 20 items, and placeholders are on; with a prefetch distance of 1, loadAfter
        // is requested only when access comes within one item of the loaded end.
        val config = PagedList.Config.Builder()
                .setPageSize(20)
                .setPrefetchDistance(1)
                .setEnablePlaceholders(true)
                .build()
        pagedList = RxPagedListBuilder(FileFactory(), config).buildFlowable(BackpressureStrategy.LATEST)

        // Assigned after pagedList is built; the factory reads the field only when create runs.
        dataSource = FileDataSource()
    }

    val totalCount: MutableLiveData<Int>
        get() = totalCountLiveData

    val footerVisible: MutableLiveData<Boolean>
        get() = footerVisibleLiveData

    val hint: MutableLiveData<String>
        get() = hintLiveData


    val loadingMore: MutableLiveData<Boolean>
        get() = loadingMoreLiveData

    val keyword: MutableLiveData<String>
        get() = keywordLiveData

    val titleMediator: MutableLiveData<String>
        get() = titleLiveData

    val loading: MutableLiveData<Boolean>
        get() = loadingLiveData

    val uid: MutableLiveData<String>
        get() = uidLiveData

    val hasData: MutableLiveData<Boolean>
        get() = emptyLiveData

    /**
     * isFollow true sends method "new" and false sends "delete". singleOrError fails the Single if
     * the source ends with no item or emits more than one. The Single does nothing until
     * subscribed, and its result arrives on the main thread.
     */
    fun requestShare(isFollow:Boolean):Single<Any>{
        val method=if(isFollow) "new" else "delete"
        return ApiManager.searchApi.followUsers(method, uid.value!!).singleOrError()
            .subscribeOn(Schedulers.io())
            .compose(createGlobalRetryHandler())
            .observeOn(AndroidSchedulers.mainThread())
    }




    inner class FileDataSource : PageKeyedDataSource<Int, Any>() {

        /**
         * The first request asks for page 1 and hands on 2 as the next key.
         */
        private val startPage = 1

        override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, Any>) {

            ApiManager.searchApi.userShareList(startPage.toString(), uid.value!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(createGlobalRetryHandler())
                .compose(createResumeTransformer())
                .doOnSuccess {
                    // Position 0 holds the string "header", followed by the server items, so 20
                    // results give 21 items.
                    val temp = ArrayList<Any>()
                    temp.add("header")
                    totalCount.postValue(it.totalNum)
                    // A null data field throws here, and onErrorResumeNext below toasts that
                    // error; totalCount has already been posted by then.
                    temp.addAll(it.data!!)
                    // The arguments are the previous key 0 and the next key 2; a request for key 0
                    // gets no items, because loadBefore does nothing.
                    callback.onResult(temp, 0, startPage + 1)
                }
                .toMaybe().onErrorResumeNext { e: Throwable ->
                    // On failure the message is toasted and the chain completes empty, so
                    // callback is not called and no page is delivered.
                    Toaster.makeText(
                        BaseApp.accessor.app,
                        e.message.toString(),
                        Toast.LENGTH_SHORT
                    ).show()
                    Maybe.empty()
                }.doFinally {
                    // Runs on success, after an error, or when the subscription is disposed with
                    // the view model.
                    loading.postValue(false)
                }
                .`as`(AutoDispose.autoDisposable(this@ShareUserViewModel))
                .subscribe()
        }

        override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Any>) {

        }

        override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Any>) {
            // loadingMore is cleared by doFinally, on success or after an error.
            loadingMore.postValue(true)
            // params.key is the next key from the last result: after the initial load it is 2, and
            // this call then passes 3.
            ApiManager.searchApi.userShareList(params.key.toString(), uid.value!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(createGlobalRetryHandler())
                .compose(createResumeTransformer())
                .doOnSuccess {
                    // Later pages add only server items, with no header marker.
                    val temp = ArrayList<Any>()
                    temp.addAll(it.data!!)
                    callback.onResult(temp, params.key + 1)

                }
                .toMaybe().onErrorResumeNext { e: Throwable ->
                    Toaster.makeText(BaseApp.accessor.app, e.message.toString(), Toast.LENGTH_SHORT).show()

                    // The callback is not called, so no page is delivered for this key.
                    Maybe.empty()
                }.doFinally {
                    loadingMore.postValue(false)
                }
                .`as`(AutoDispose.autoDisposable(this@ShareUserViewModel))
                .subscribe()
        }
    }


}
