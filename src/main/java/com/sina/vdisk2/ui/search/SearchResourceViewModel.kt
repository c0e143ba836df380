/*
 * Supplies a paged list of shared files for the search screen, using the Android Paging library
 * fed by RxJava network calls. The view model builds a Flowable of PagedList from a factory that
 * hands out one keyed data source. That source fetches page 1 together with an ad check, then
 * fetches each further page by its number. Loading, load-more and network-error flags are exposed
 * as LiveData for the UI and posted from each request's stream callbacks, while AutoDispose ties
 * every request to the view model's lifecycle.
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
import com.sina.vdisk2.error.NetworkException
import com.sina.vdisk2.error.createGlobalRetryHandler
import com.sina.vdisk2.error.createResumeTransformer
import com.sina.vdisk2.rest.ApiManager
import com.sina.vdisk2.rest.pojo.ADShowPojo
import com.sina.vdisk2.rest.pojo.ShareFileCount
import com.sina.vdisk2.ui.ad.AdManager2
import com.sina.vdisk2.ui.ad.AdSlot
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ObservableSubscribeProxy
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

class SearchResourceViewModel : BaseViewModel() {

    /**
     * Page size is 20 and prefetch distance is 1, so the next page is requested only when the user
     * nears the last loaded item; BackpressureStrategy.LATEST keeps only the newest list if the
     * consumer lags.
     */
    val pagedList: Flowable<PagedList<Any>>
    /**
     * Starts true in init and is cleared by the doFinally of either loader, whether the request
     * succeeds or fails.
     */
    val loadingState: MutableLiveData<Boolean> = MutableLiveData()
    val loadingMoreState: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Set true only when the first page fails with a NetworkException; nothing in this class sets
     * it back to false.
     */
    val networkErrorState: MutableLiveData<Boolean> = MutableLiveData()

    val dataSource: FileDataSource

    init {
        pagedList = RxPagedListBuilder(
                FileFactory(),
                PagedList.Config.Builder()
                        .setPageSize(20)
                        .setPrefetchDistance(1)
                        .setEnablePlaceholders(true)
                        .build()
        ).buildFlowable(BackpressureStrategy.LATEST)
        // FileFactory.create returns this field, so the same instance is handed out every time the
        // paging library asks for a data source.
        dataSource = FileDataSource()

        loadingState.postValue(true)
        loadingMoreState.postValue(false)
    }

    inner class FileDataSource : PageKeyedDataSource<Int, Any>() {
        /**
         * Page keys are page numbers: the first load requests page 1 and passes 2 on as the next
         * key.
         */
        private val startPage = 1

        override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, Any>) {
            // zip waits for both the share list and the ad check, and if either one errors the
            // combined stream errors and no page is delivered.
            Observable.zip(ApiManager.searchApi.shareList(startPage.toString()),
                    AdManager2.checkAdShow("18").toObservable(),
                    BiFunction<ShareFileCount, ADShowPojo, ArrayList<Any>> { pojo, ad ->
                        val list = ArrayList<Any>()
                        // A header string always sits at index 0, ahead of the file entries.
                        list.add("热门文件")
                        list.addAll(pojo.data ?: arrayListOf())
                        // Example: 20 files give a 21-item list, and a shown ad lands at index 3,
                        // after the header and two files, for 22 items; with no files the list
                        // holds only the header, so the ad goes to index 1.
                        if (ad.isShow) {
                            // The ad goes in at position 3, or at the end of a shorter list
                            if (list.size >= 3) {
                                list.add(3, AdSlot("YOUR_AD_POSITION_ID"))
                            } else {
                                list.add(AdSlot("YOUR_AD_POSITION_ID"))
                            }
                        }
                        list
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(createGlobalRetryHandler())
                    .compose(createResumeTransformer())
                    .doOnNext { list -> callback.onResult(list, 0, startPage + 1) }
                    .onErrorResumeNext { error: Throwable ->
                        if (error is NetworkException) networkErrorState.postValue(true)
                        Toaster.makeText(BaseApp.app, error.message.toString(), Toast.LENGTH_SHORT).show()
                        // Errors are swallowed here. The callback gets no result for this page,
                        // and the chain completes so doFinally runs.
                        Observable.empty()
                    }
                    .doFinally { loadingState.postValue(false) }
                    .`as`<ObservableSubscribeProxy<ArrayList<Any>>>(AutoDispose.autoDisposable(this@SearchResourceViewModel))
                    .subscribe()
        }

        override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Any>) {

        }

        override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Any>) {
            // Cleared again in doFinally, whether this page succeeds or fails.
            loadingMoreState.postValue(true)

            // Unlike the first page, there is no ad and no resume transformer here, and errors
            // never set networkErrorState; they only show a toast.
            ApiManager
                    .searchApi
                    .shareList(params.key.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(createGlobalRetryHandler())
                    .doOnNext { pojo ->
                        val list = ArrayList<Any>()
                        list.addAll(pojo.data ?: arrayListOf())
                        // The next key is the current key plus one, so a request for page 2 hands
                        // on key 3.
                        callback.onResult(list, params.key + 1)
                    }
                    .onErrorResumeNext { error: Throwable ->
                        Toaster.makeText(BaseApp.app, error.message.toString(), Toast.LENGTH_SHORT).show()
                        // On error the callback is never called for this key, and the stream
                        // completes without emitting.
                        Observable.empty()
                    }
                    .doFinally {
                        // Also clears the first-page flag, in case it is still set.
                        loadingState.postValue(false)
                        loadingMoreState.postValue(false)
                    }
                    .`as`<ObservableSubscribeProxy<ShareFileCount>>(AutoDispose.autoDisposable(this@SearchResourceViewModel))
                    .subscribe()

        }
    }

    inner class FileFactory : DataSource.Factory<Int, Any>() {
        override fun create(): DataSource<Int, Any> {
            return dataSource
        }
    }

}
