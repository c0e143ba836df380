/*
 * Backs a shared-file search screen: search() asks the server whether searching is allowed, then
 * pages search results or falls back to a paged list of shared files, and both kinds of PagedList
 * are posted to resultLiveData. Two page-keyed data sources fetch numbered pages starting at 1.
 * The search source reads its URL and query from urlLiveData and queryLiveData, so those must hold
 * values before searchObservable builds a source. Search history is stored per account uid in the
 * local database and streamed into listLiveData. Every Rx subscription is bound to this view model
 * through autoDispose.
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
import com.sina.mail.lib.common.utils.VLogger
import com.sina.mail.lib.common.widget.toast.Toaster
import com.sina.vdisk2.db.VDiskDb
import com.sina.vdisk2.db.entity.SearchWord
import com.sina.vdisk2.error.NetworkException
import com.sina.vdisk2.error.createGlobalRetryHandler
import com.sina.vdisk2.error.createResumeTransformer
import com.sina.vdisk2.rest.ApiManager
import com.sina.vdisk2.rest.pojo.ADShowPojo
import com.sina.vdisk2.rest.pojo.ShareFilePojo
import com.sina.vdisk2.ui.ad.AdManager2
import com.sina.vdisk2.ui.ad.AdSlot
import com.sina.vdisk2.ui.auth.AccountManager
import com.uber.autodispose.autoDispose
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class SearchShareFileViewModel : BaseViewModel() {
    val TAG = "SearchShareFileViewModel"
    val urlLiveData = MutableLiveData<String>()
    val queryLiveData = MutableLiveData<String>()
    val noResultLiveData = MutableLiveData<Boolean>()
    val loadingLiveData = MutableLiveData<Boolean>()
    val pageLoadingLiveData = MutableLiveData<Boolean>()
    val listLiveData = MutableLiveData<List<Any>>()
    val resultLiveData = MutableLiveData<PagedList<Any>>()
    val networkErrorLiveData = MutableLiveData<Boolean>()
    /**
     * Holds the current fileFlowable subscription so refreshFileList can drop it before
     * subscribing again.
     */
    private var fileListDisposable: Disposable? = null

    /**
     * Pages of 20 items with a prefetch distance of 1 and placeholders on; LATEST backpressure
     * keeps only the newest PagedList when the observer falls behind.
     */
    private val fileFlowable = RxPagedListBuilder(
        FileFactory(),
        PagedList.Config.Builder()
            .setPageSize(20)
            .setPrefetchDistance(1)
            .setEnablePlaceholders(true)
            .build()
    ).buildFlowable(BackpressureStrategy.LATEST)
    /**
     * Uses the same paging config as fileFlowable. Each subscription makes SearchFactory build a
     * new SearchDataSource, so subscribing before urlLiveData and queryLiveData are set throws on
     * the !! in create.
     */
    val searchObservable = RxPagedListBuilder(
        SearchFactory(),
        PagedList.Config.Builder()
            .setPageSize(20)
            .setPrefetchDistance(1)
            .setEnablePlaceholders(true)
            .build()
    ).buildObservable()

    inner class FileFactory : DataSource.Factory<Int, Any>() {
        // Returns the single fileDataSource instance rather than a new source on each call.
        override fun create(): DataSource<Int, Any> = fileDataSource
    }

    inner class SearchFactory : DataSource.Factory<Int, Any>() {
        override fun create(): DataSource<Int, Any> {
            // search() sets both values just before it returns searchObservable from flatMap.
            val url = urlLiveData.value!!
            val query = queryLiveData.value!!
            return SearchDataSource(url, query)
        }
    }


    inner class SearchDataSource(private var url: String, var query: String) :
        PageKeyedDataSource<Int, Any>() {
        /**
         * The initial load requests page 1 and passes 2 as the next key; each later page passes
         * key + 1.
         */
        private val initialPage = 1

        override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Any>) {
            // pageLoadingLiveData frames each appended page: it is set true here and set false in
            // doFinally, whether the request succeeds or fails.
            pageLoadingLiveData.postValue(true)
            ApiManager.searchApi.searchShares(url, query, params.key.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(createGlobalRetryHandler())
                .compose(createResumeTransformer())
                .doOnNext {
                    val newData = ArrayList<Any>()
                    newData.addAll(it)
                    // Copies the response into a list of Any, the PagedList item type, and passes
                    // the next key; for example, key 3 yields 4.
                    callback.onResult(newData, params.key + 1)
                }
                .onErrorResumeNext(Function {
                    // An error reaching this point shows a toast and ends the stream empty, so
                    // callback is never called for that page.
                    Toaster.makeText(BaseApp.accessor.app, it.message.toString(), Toast.LENGTH_SHORT).show()
                    Observable.empty()
                })
                .doFinally {
                    pageLoadingLiveData.postValue(false)
                }
                .autoDispose(this@SearchShareFileViewModel)
                .subscribe()
        }

        override fun loadInitial(
            params: LoadInitialParams<Int>,
            callback: LoadInitialCallback<Int, Any>
        ) {
            val single = ApiManager.searchApi.searchShares(url, query, initialPage.toString())
            val adAction = AdManager2.checkAdShow("21").toObservable()
            // zip waits for one item from the page-1 search and one from the ad check, then builds
            // the first page from the pair.
            Observable.zip(
                single,
                adAction,
                BiFunction { t1: ArrayList<ShareFilePojo>, t2: ADShowPojo ->
                    if (t1.size == 0) {
                        // An empty first page sets noResultLiveData, but an ad slot may still be
                        // added below.
                        noResultLiveData.postValue(true)
                    }
                    val data = ArrayList<Any>()
                    data.addAll(t1)
                    if (t2.isShow) {
                        // With four or more results the ad is inserted at index 4. For example, 10
                        // results give results 0–3, the ad, then results 4–9. With 2 results the
                        // ad is appended at index 2.
                        if (data.size >= 4) {
                            data.add(4, AdSlot("YOUR_AD_POS_ID"))
                        } else {
                            data.add(AdSlot("YOUR_AD_POS_ID"))
                        }
                    }
                    return@BiFunction data
                }
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    //将搜索的文案记录到数据库
                    val searchWord = SearchWord(null, query, AccountManager.requireAccount().uid, 0)
                    // The query is recorded as a SearchWord for the current account on
                    // subscription, before any result arrives, so it is saved even if the request
                    // later fails.
                    VDiskDb.INSTANCE.searchWordDao.insert(searchWord)
                }
                .compose(createGlobalRetryHandler())
                .compose(createResumeTransformer())
                .doOnNext {
                    // The first page sits at position 0, and the next key is 2 because page 1 was
                    // just loaded.
                    callback.onResult(it, 0, initialPage + 1)
                }
                .doFinally {
                    // Clears the loading flag that search() set once the first page arrives or
                    // fails.
                    loadingLiveData.postValue(false)
                }
                .autoDispose(this@SearchShareFileViewModel)
                .subscribe()
        }

        /**
         * Pages only grow forward, so nothing is loaded before the first page.
         */
        override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Any>) {

        }
    }

    /**
     * Created once per view model and returned by every FileFactory.create call.
     */
    val fileDataSource = FileDataSource()

    inner class FileDataSource : PageKeyedDataSource<Int, Any>() {
        private val initialPage = 1

        override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Any>) {
            pageLoadingLiveData.postValue(true)
            // Follows the same flow as SearchDataSource.loadAfter, but takes its items from the
            // response's data field.
            ApiManager.searchApi.shareFiles(params.key.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(createGlobalRetryHandler())
                .compose(createResumeTransformer())
                .doOnNext {
                    val newData = ArrayList<Any>()
                    newData.addAll(it.data!!)
                    callback.onResult(newData, params.key + 1)
                }
                .onErrorResumeNext(Function {
                    Toaster.makeText(BaseApp.accessor.app, it.message.toString(), Toast.LENGTH_SHORT).show()
                    Observable.empty()
                })
                .doFinally {
                    pageLoadingLiveData.postValue(false)
                }
                .autoDispose(this@SearchShareFileViewModel)
                .subscribe()
        }

        override fun loadInitial(
            params: LoadInitialParams<Int>,
            callback: LoadInitialCallback<Int, Any>
        ) {
            // This first load has no error handler or doFinally, so loadingLiveData is cleared
            // only when a page arrives.
            ApiManager.searchApi.shareFiles(initialPage.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(createGlobalRetryHandler())
                .compose(createResumeTransformer())
                .doOnNext {
                    loadingLiveData.postValue(false)
                    val data = ArrayList<Any>()
                    // The first page starts with two extra items, the Int 0 and a header string,
                    // ahead of the shared files, so the list mixes item types.
                    data.add(0)
                    data.add("相关推荐")
                    data.addAll(it.data!!)
                    callback.onResult(data, 0, initialPage + 1)
                }
                .autoDispose(this@SearchShareFileViewModel)
                .subscribe()
        }

        override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Any>) {

        }
    }

    fun search(query: String) {
        // Set right away so the query is available before the asynchronous check; flatMap sets it
        // again.
        queryLiveData.value = query
        loadingLiveData.postValue(true)
        ApiManager.searchApi.isSearchAllowed()
            .compose(createGlobalRetryHandler())
            .compose(createResumeTransformer())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .filter {
                // When the server disallows search, the file list is shown instead and filter
                // drops the item, so flatMap never runs.
                if (!it.allowSearch) {
                    refreshFileList()
                }
                it.allowSearch
            }
            .flatMap {
                // Joins a fixed base with searchInterface minus its first character; for example,
                // "/s" becomes base + "s". The !! requires searchInterface to be present whenever
                // search is allowed.
                val url = "https://api.filestore.example/2/" + it.searchInterface!!.substring(1)
                urlLiveData.value = url
                queryLiveData.value = query
                // Each PagedList that searchObservable emits is posted to resultLiveData in the
                // next step.
                searchObservable
            }
            .doOnNext {
                resultLiveData.postValue(it)
            }
            .onErrorResumeNext(Function {
                it.printStackTrace()
                // A network failure raises networkErrorLiveData, and any other error falls back to
                // the shared file list.
                if (it is NetworkException) {
                    networkErrorLiveData.postValue(true)
                } else {
                    refreshFileList()
                }
                VLogger.getInstance().d(TAG, it.toString())
                Observable.empty()
            })
            .doFinally {
                loadingLiveData.postValue(false)
            }
            .autoDispose(this)
            .subscribe()
    }

    fun clearHistory() {
        AccountManager.curAccount
            .subscribeOn(Schedulers.io())
            .doOnSuccess {
                // Deletes this account's rows with the same second argument, 0, that loadHistory
                // passes and that the insert in loadInitial uses.
                VDiskDb.INSTANCE.searchWordDao.clearSearchWords(it.uid, 0)
            }
            .autoDispose(this)
            .subscribe()
    }

    fun loadHistory() {
        AccountManager.curAccount
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapPublisher { VDiskDb.INSTANCE.searchWordDao.observeSearchWords(it.uid, 0) }
            .doOnNext {
                // The DAO stream emits again whenever the history changes, so this list is rebuilt
                // each time; the "delete" marker is added only when at least one word exists.
                val list = ArrayList<Any>()
                list.addAll(it)
                if (it.isNotEmpty()) {
                    list.add("delete")
                }
                listLiveData.postValue(list)
            }
            .onErrorResumeNext(Function {
                refreshFileList()
                VLogger.getInstance().w(TAG, it.toString())
                // Replaces the failed stream with one that never ends, so doFinally runs only on
                // disposal.
                Flowable.never()
            })
            .doFinally {
                loadingLiveData.postValue(false)
            }
            .autoDispose(this)
            .subscribe()
    }

    fun deleteWord(word: SearchWord) {
        AccountManager.curAccount
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .doOnSuccess {
                // Runs on the io thread; the account value only gates the delete on a current
                // account being present.
                VDiskDb.INSTANCE.searchWordDao.delete(word)
            }.autoDispose(this)
            .subscribe()
    }

    fun refreshFileList() {
        // Each call replaces the previous subscription to fileFlowable, which posts to
        // resultLiveData.
        fileListDisposable?.dispose()
        fileListDisposable = fileFlowable.autoDispose(this)
            .subscribe {
                resultLiveData.postValue(it)
            }
    }
}
