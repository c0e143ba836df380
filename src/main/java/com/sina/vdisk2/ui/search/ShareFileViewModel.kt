/*
 * Looks up a shared link and its owner, then feeds a paged list that combines the share, the
 * owner, error or empty markers and a feed of recommended shares with an optional ad slot.
 * searchFiles publishes the share to shareFile, fetches the owner, then switches to
 * pagedObservable. The single FileDataSource behind that observable reads shareFile, shareUser,
 * searching and loadError in loadInitial. Later pages come from listShares in loadAfter. The flags
 * operating, searching, loadError, networkError and loading report progress to the UI, and every
 * subscription here is bound to the view model's lifecycle through AutoDispose.
 */
package com.sina.vdisk2.ui.search

import android.text.TextUtils
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import androidx.paging.RxPagedListBuilder
import com.sina.mail.lib.common.base.BaseApp
import com.sina.mail.lib.common.base.viewmodel.BaseViewModel
import com.sina.mail.lib.common.ext.toGmtString
import com.sina.mail.lib.common.widget.toast.Toaster
import com.sina.vdisk2.error.ApiException
import com.sina.vdisk2.error.NetworkException
import com.sina.vdisk2.error.createGlobalRetryHandler
import com.sina.vdisk2.error.createResumeTransformer
import com.sina.vdisk2.rest.ApiManager
import com.sina.vdisk2.rest.pojo.ADShowPojo
import com.sina.vdisk2.rest.pojo.CopyFilePojo
import com.sina.vdisk2.rest.pojo.FileMetaPojo
import com.sina.vdisk2.rest.pojo.ShareFileCount
import com.sina.vdisk2.rest.pojo.ShareFilePojo
import com.sina.vdisk2.rest.pojo.ShareUserPojo
import com.sina.vdisk2.ui.ad.AdManager2
import com.sina.vdisk2.ui.ad.AdSlot
import com.sina.vdisk2.ui.auth.AuthManager
import com.sina.vdisk2.ui.file.FileManager
import com.sina.vdisk2.ui.main.TitleBarModel
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class ShareFileViewModel : BaseViewModel() {

    /**
     * 共享文件信息
     */
    val shareInfo = MutableLiveData<TitleBarModel>()

    /**
     * 文件共享信息
     */
    val shareFile = MutableLiveData<ShareFilePojo>()

    /**
     * 共享用户信息
     */
    val shareUser = MutableLiveData<ShareUserPojo>()

    /**
     * 操作未完成
     */
    val operating = MutableLiveData<Boolean>()

    /**
     * 搜索未完成
     */
    val searching = MutableLiveData<Boolean>()

    val errorFlag = MutableLiveData<Boolean>()

    /**
     * 分页加载数据
     */
    val pagedList = MutableLiveData<PagedList<Any>>()

    /**
     * Receives the share's directory entries when loadInitial finds a directory whose contents are
     * not empty.
     */
    val folderContents = MutableLiveData<ArrayList<ShareFilePojo>>()


    /**
     * Read by loadInitial, which puts marker 1 at the top of the list when this is true;
     * searchFiles sets it after a failed lookup that is not a network error.
     */
    private val loadError = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()
    /**
     * Set to true when the share lookup fails with NetworkException. The stream then switches to
     * Observable.never, so no paged list is posted.
     */
    val networkError = MutableLiveData<Boolean>()

    /**
     * Page size 20, prefetch 1, placeholders on. Every list it builds draws from the dataSource
     * that FileFactory returns, so its first page reflects the share, owner and error state
     * present when the list is built.
     */
    private var pagedObservable = RxPagedListBuilder(
        FileFactory(),
        PagedList.Config.Builder()
            .setPageSize(20)
            .setPrefetchDistance(1)
            .setEnablePlaceholders(true)
            .build()
    ).buildObservable()
    val dataSource = FileDataSource()

    /**
     * Seeds the flags with false, so reads such as searching.value!! in loadInitial find a value
     * once these posts have run.
     */
    init {
        loadError.postValue(false)
        searching.postValue(false)
        networkError.postValue(false)
    }

    /**
     * 搜索文件
     * @param link 微盘分享链接
     * @param password 链接访问密码
     */
    fun searchFiles(link: String, password: String?) {
        // A null or empty password uses getShareInfo; otherwise getShareLinkInfo is called with
        // the password.
        if (TextUtils.isEmpty(password)) {
            ApiManager.searchApi.getShareInfo(link)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(createGlobalRetryHandler())
                .compose(createResumeTransformer())
                .flatMap { shareFile ->
                    this@ShareFileViewModel.shareFile.postValue(shareFile)
                    // The owner lookup uses the share's sinaUid, and the stream switches to the
                    // paged list only after the owner arrives.
                    AuthManager.fetchShareUser(shareFile.sinaUid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapObservable { shareUser ->
                            this@ShareFileViewModel.shareUser.value = shareUser
                            operating.postValue(false)
                            searching.value = false
                            loadError.value = false
                            pagedObservable
                        }
                }
                .onErrorResumeNext { e: Throwable ->
                    operating.postValue(false)
                    searching.value = false
                    if (e is NetworkException) {
                        networkError.postValue(true)
                        Observable.never<PagedList<Any>>()
                    } else if (e is ApiException && e.code == 40401) {
                        this@ShareFileViewModel.shareUser.value = null
                        loadError.value = false
                        pagedObservable
                    } else {
                        loadError.value = true
                        pagedObservable
                    }
                }
                .doOnNext { list ->
                    pagedList.postValue(list)
                }
                .`as`(AutoDispose.autoDisposable<PagedList<Any>>(this@ShareFileViewModel))
                .subscribe()
        } else {
            // password is non-null here because isEmpty returned false for it.
            ApiManager.searchApi.getShareLinkInfo(link, password!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(createGlobalRetryHandler())
                .compose(createResumeTransformer())
                .flatMap { shareFile ->
                    this@ShareFileViewModel.shareFile.postValue(shareFile)
                    AuthManager.fetchShareUser(shareFile.sinaUid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapObservable { shareUser ->
                            this@ShareFileViewModel.shareUser.value = shareUser
                            operating.postValue(false)
                            searching.value = false
                            loadError.value = false
                            pagedObservable
                        }
                }
                .onErrorResumeNext { e: Throwable ->
                    operating.postValue(false)
                    searching.value = false
                    // Unlike the branch without a password, there is no 40401 case here: every
                    // error that is not a network error sets loadError.
                    if (e is NetworkException) {
                        networkError.postValue(true)
                        Observable.never<PagedList<Any>>()
                    } else {
                        e.printStackTrace()
                        loadError.value = true
                        pagedObservable
                    }
                }
                .doOnNext { list ->
                    pagedList.postValue(list)
                }
                .`as`(AutoDispose.autoDisposable<PagedList<Any>>(this@ShareFileViewModel))
                .subscribe()
        }
    }

    /**
     * Needs shareFile to be loaded. The cached path is parentDir, a slash and the share name:
     * parentDir "/docs" and name "a.txt" give "/docs/a.txt". Revision fields come from file, the
     * modified time is now as a GMT string, and the rest comes from the share.
     */
    fun copyFile(file: CopyFilePojo, parentDir: String) {
        val shareFile = shareFile.value!!
        val fileMeta = FileMetaPojo(
            "$parentDir/${shareFile.name}", shareFile.size, shareFile.bytes, shareFile.icon,
            shareFile.isDir, file.isDeleted, toGmtString(System.currentTimeMillis()), file.rev,
            file.revision, file.root, shareFile.thumbExists, shareFile.shareStatus,
            shareFile.copyRef, "", shareFile.link, "", shareFile.mimeType, shareFile.md5, shareFile.sha1, "", null
        )
        FileManager.cacheFileMetas(ArrayList<FileMetaPojo>().apply { add(fileMeta) })
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe()
    }

    /**
     * 关注、取关用户
     * @param isNew 是否关注
     */
    fun changeShareStatus(isNew: Boolean, block: () -> Unit) {
        // Needs shareUser to be loaded. Posting the same user again makes observers of shareUser
        // receive it again.
        val user = shareUser.value!!
        shareUser.postValue(user)
        operating.postValue(true)
        // "new" follows the owner and "delete" unfollows. block runs for each result on the main
        // thread. An error shows a toast and completes empty, and doFinally clears operating in
        // both cases.
        ApiManager.searchApi.followUsers(if (isNew) "new" else "delete", user.sinaUid)
            .subscribeOn(Schedulers.io())
            .compose(createGlobalRetryHandler())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(ActionConsumer(block))
            .onErrorResumeNext(ShareErrorHandler)
            .doFinally {
                operating.postValue(false)
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe()
    }

    /**
     * Each call to create returns the same dataSource instance.
     */
    inner class FileFactory : DataSource.Factory<Int, Any>() {

        override fun create(): DataSource<Int, Any> {
            return dataSource
        }
    }

    inner class FileDataSource : PageKeyedDataSource<Int, Any>() {

        /**
         * Given as the next key from loadInitial, so the first loadAfter receives key 1.
         */
        private val initialPage = 1

        override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Any>) {
            //nothing to do
        }

        /**
         * Builds the first page in this order: share, the searching flag (only for a directory
         * with contents), owner. Marker 1 goes in at index 0 on a load error or when nothing was
         * added. For example, an error with share and owner gives [1, share, owner], and no share,
         * no owner and no error gives [1].
         */
        override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, Any>) {
            val files = arrayListOf<Any>()
            shareFile.value?.also {
                //分享文件
                files.add(it)
                if (it.isDir) {
                    if (!it.contents.isNullOrEmpty()) {
                        //文件列表, 目录搜索中状态
                        files.add(searching.value!!)
                        // Stores the entry count as text: three entries give "3".
                        it.contentsTotal = "${it.contents.size}"
                        folderContents.postValue(it.contents)
                    } else {
                        it.contentsTotal = "0"
                    }
                }
            }
            shareUser.value?.also {
                //用户信息
                files.add(it)
            }
            if (loadError.value == true) {
                //加载错误
                files.add(0, 1)
            }
            if (files.isEmpty()) {
                //查询无数据
                files.add(0, 1)
            }
            // Previous key 0 is never loaded because loadBefore does nothing; next key 1 starts
            // the recommended feed.
            callback.onResult(files, 0, initialPage)
        }

        override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Any>) {
            // Key 1 fetches page 1 of listShares together with the ad check. InitialCombiner joins
            // them, and PageAppendConsumer passes next key 2.
            if (params.key == 1) {
                Observable.combineLatest(
                    ApiManager.searchApi.listShares(initialPage.toString()),
                    AdManager2.checkAdShow("50").toObservable(),
                    InitialCombiner
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(createGlobalRetryHandler())
                    .compose(createResumeTransformer())
                    .doOnNext(PageAppendConsumer(callback, params))
                    .onErrorResumeNext(InitialErrorHandler)
                    .`as`(AutoDispose.autoDisposable<ArrayList<Any>>(this@ShareFileViewModel))
                    .subscribe()
            } else {
                // loading is raised only for pages after the first, because the key-1 branch
                // never sets it.
                loading.postValue(true)
                // Pages after the first add the raw share data. On error, PageErrorHandler
                // completes the stream without calling callback, so that page gets no result.
                ApiManager.searchApi.listShares(params.key.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(createGlobalRetryHandler())
                    .doOnNext(PageResultConsumer(callback, params))
                    .onErrorResumeNext(PageErrorHandler)
                    .doFinally { loading.postValue(false) }
                    .`as`(AutoDispose.autoDisposable<ShareFileCount>(this@ShareFileViewModel))
                    .subscribe()
            }
        }
    }

    /**
     * Puts the header string first, then every item of result.data, which must be non-null. When
     * the ad is shown it goes in at index 2 if totalNum is above 0, else at index 1. For example,
     * data [a, b] with totalNum 2 gives [header, a, ad, b].
     */
    private object InitialCombiner : BiFunction<ShareFileCount, ADShowPojo, ArrayList<Any>> {
        override fun apply(result: ShareFileCount, adShow: ADShowPojo): ArrayList<Any> {
            val list = arrayListOf<Any>()
            list.add("相关推荐")

            var adIndex = 1
            if (result.totalNum > 0) {
                adIndex = 2
            }
            list.addAll(result.data!!)
            if (adShow.isShow) {
                list.add(adIndex, AdSlot("YOUR_AD_SLOT_ID"))
            }
            return list
        }

    }

    /**
     * Ignores the emitted value and only runs block.
     */
    private class ActionConsumer(private val block: () -> Unit) : Consumer<Any> {
        override fun accept(data: Any) {
            block()
        }

    }

    /**
     * Shows the error message, then never emits, so the key-1 callback is not called for this
     * load.
     */
    private object InitialErrorHandler : Function<Throwable, Observable<ArrayList<Any>>> {
        override fun apply(e: Throwable): Observable<ArrayList<Any>> {
            Toaster.makeText(BaseApp.app, "${e.message}", Toast.LENGTH_SHORT).show()
            return Observable.never<ArrayList<Any>>()
        }

    }

    /**
     * Completes empty after the toast, so doFinally in changeShareStatus still clears operating.
     */
    private object ShareErrorHandler : Function<Throwable, Observable<Any>> {
        override fun apply(e: Throwable): Observable<Any> {
            Toaster.makeText(BaseApp.app, "${e.message}", Toast.LENGTH_SHORT).show()
            return Observable.empty<Any>()
        }

    }

    /**
     * Hands on the combined list; the next key is params.key + 1, which is 2 after key 1.
     */
    private class PageAppendConsumer(
            private val callback: PageKeyedDataSource.LoadCallback<Int, Any>,
            private val params: PageKeyedDataSource.LoadParams<Int>
    ) : Consumer<ArrayList<Any>> {
        override fun accept(nodes: ArrayList<Any>) {
            callback.onResult(nodes, params.key + 1)
        }
    }

    /**
     * Shows the message, then completes empty, so PageResultConsumer is not called and doFinally
     * clears loading.
     */
    private object PageErrorHandler : Function<Throwable, Observable<ShareFileCount>> {
        override fun apply(e: Throwable): Observable<ShareFileCount> {
            Toaster.makeText(BaseApp.app, "${e.message}", Toast.LENGTH_SHORT).show()
            return Observable.empty<ShareFileCount>()
        }

    }

    /**
     * Copies result.data, which must be non-null, into a new list and asks for params.key + 1
     * next: key 3 leads to a request for page 4.
     */
    private class PageResultConsumer(
            private val callback: PageKeyedDataSource.LoadCallback<Int, Any>,
            private val params: PageKeyedDataSource.LoadParams<Int>
    ) : Consumer<ShareFileCount> {
        override fun accept(result: ShareFileCount) {
            val nodes = arrayListOf<Any>()
            nodes.addAll(result.data!!)
            callback.onResult(nodes, params.key + 1)
        }
    }

}
