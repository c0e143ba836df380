/*
 * Drives a cloud-disk file list screen through LiveData. In explore mode, each new folder path
 * reloads the locally stored listing of that folder, and each true loading flag starts a remote
 * refresh; search mode lists local matches and runs a remote search. Local query results are
 * filtered, sorted folders-first by time or name, and posted to fileListLive, with only the latest
 * query subscription kept alive. File operations are turned into Resource states and passed to
 * handleState, which clears the refreshing or loading flag and toasts errors. The pending move or
 * rename target, selected keys and queued upload paths can be written to and read back from a
 * Bundle.
 */
package com.sina.vdisk2.ui.file

import android.icu.text.Collator
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.BaseApp
import com.sina.mail.lib.common.base.Resource
import com.sina.mail.lib.common.base.viewmodel.BaseViewModel
import com.sina.mail.lib.common.ext.livedata.toFlowable
import com.sina.mail.lib.common.utils.RxSchedulers
import com.sina.mail.lib.common.utils.VLogger
import com.sina.mail.lib.common.widget.toast.Toaster
import com.sina.vdisk2.db.VDiskDb
import com.sina.vdisk2.db.entity.FileMeta
import com.sina.vdisk2.db.entity.VipStatus
import com.sina.vdisk2.error.ApiException
import com.sina.vdisk2.error.NetworkException
import com.sina.vdisk2.error.SimpleMsgException
import com.sina.vdisk2.error.apiErrorTransformer
import com.sina.vdisk2.error.globalErrorLogTransformer
import com.sina.vdisk2.ui.auth.AccountManager
import com.sina.vdisk2.ui.sync.download.DownloadManager
import com.sina.vdisk2.ui.sync.upload.UploadManager
import com.sina.vdisk2.utils.FileIconHelper
import com.sina.vdisk2.utils.VDiskFileManager
import com.sina.vdisk2.utils.toast.ToastUtils
import com.uber.autodispose.AutoDispose
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import org.reactivestreams.Publisher
import org.reactivestreams.Subscription
import java.util.Locale

/**
 * View model of a file list.
 *
 * @param mode [FileListOption.Mode]
 * @param filter [FileListOption.Filter]
 * @param excludePaths exclude the specific file paths
 * */
class FileViewModel(
    private val mode: FileListOption.Mode,
    private var filter: FileListOption.Filter,
    private val excludePaths: List<String>?
) : BaseViewModel() {

    /**
     * Shared transformer that runs an operation on the io scheduler and turns it into a Loading,
     * then Result or Error, Resource stream observed on the main thread.
     */
    private val normalTransformer = NormalStateTransformer
    /**
     * The active local query (folder listing or local search). loadFolder and searchLocal cancel
     * it before starting a new one, so only the newest query posts to fileListLive.
     */
    private var subscription: Subscription? = null
    /**
     * A true value asks for a remote refresh; in explore mode, subscribeExplore reacts to it.
     * handleState with isFolder=false sets it back to false, and that false value is filtered out,
     * so it does not loop.
     */
    private val loadingLive = MutableLiveData<Boolean>()
    /**
     * Progress flag for operations handled with isFolder=true. It is true on Loading and false on
     * Result, Error or Empty.
     */
    private val refreshingLive = MutableLiveData<Boolean>()
    private val emptyLive = MutableLiveData<Boolean>()
    /**
     * Folder being explored. In explore mode, each distinct value loads that folder and then
     * requests a remote refresh.
     */
    private val folderPath = MutableLiveData<String>()
    /**
     * Starts from the persisted sort order. setOrderBy changes it only in memory, and saveOrderBy
     * persists it.
     */
    private var orderBy = AccountManager.fileSortOrder
    /**
     * Item for the folder currently shown. isMatchFolder posts it when a query returns the
     * folder's own meta. createFolder uses it as the parent, and syncPathFromShowFolder reads its
     * parent path.
     */
    private val showFolderLive = MutableLiveData<FileModel>()
    private val fileListLive = MutableLiveData<List<FileModel>>()
    /**
     * The pathForMove, rootForMove and nameForMove fields hold the pending move or rename target
     * set by setMoveState. moveFile and renameFile read them once and then clear them.
     */
    private var pathForMove = ""
    private var rootForMove = ""
    private var nameForMove = ""
    /**
     * Primary keys of the files selected for a batch move.
     */
    private val selectedKeys = arrayListOf<Long>()
    /**
     * Local file paths queued by addLocalPaths until uploadLocalPaths hands them to the upload
     * queue.
     */
    private val localPathsForUpload = arrayListOf<String>()
    /**
     * Posted true by handleApiError for one specific API error code.
     */
    private val errorLive = MutableLiveData<Boolean>()

    /**
     * Locale-aware name collator for API 24 and above. It is lazy, so it is only created when
     * names are actually compared.
     */
    private val androidCollator: Collator by lazy {
        Collator.getInstance(Locale.CHINA)
    }

    /**
     * Collator from the java.text package, used below API 24, where the android.icu collator is
     * unavailable.
     */
    private val javaCollator: java.text.Collator by lazy {
        java.text.Collator.getInstance(Locale.CHINA)
    }

    /**
     * Explore mode subscribes at once, so the first posted folder path starts loading. Search mode
     * forces time order, which only triggers a reload if a folder path is already set. Other modes
     * do nothing until their methods are called.
     */
    init {
        when (mode) {
            FileListOption.Mode.EXPLORE -> {
                subscribeExplore()
            }
            FileListOption.Mode.SEARCH -> {
                setOrderBy(FileListOption.OrderBy.TIME)
            }
            else -> {
            }
        }
    }

    /**
     * Both merged streams ignore their elements and run only for side effects; they are disposed
     * together with the view model.
     */
    private fun subscribeExplore() {
        //a loading request refreshes from remote, a new path loads the folder
        Completable.mergeArray(
            loadingLive.toFlowable()
                .filter { loading -> loading }
                .doOnNext { refreshFromRemote() }
                .ignoreElements(),
            folderPath.toFlowable().distinctUntilChanged()
                .doOnNext { path ->
                    loadFolder(path)
                    // Posted after loadFolder, so a new path first shows the local cached listing
                    // and then asks for a remote refresh of the same folder.
                    loadingLive.postValue(true)
                }
                .ignoreElements()
        ).`as`(AutoDispose.autoDisposable<Any>(this)).subscribe()
    }

    //update folder from remote
    private fun refreshFromRemote() {
        // Falls back to the root "/" when no folder path has been set yet.
        val path = folderPath.value ?: "/"
        VLogger.getInstance().log("FileViewModel", "try to refresh '$path' from remote")
        // The refreshed data is not posted from here; only its outcome goes to handleState. No
        // Loading state is emitted, so refreshingLive is never touched.
        FileManager.refreshFile(path)
            .subscribeOn(RxSchedulers.ioScheduler)
            .map { Resource.success(it) }
            .compose(apiErrorTransformer())
            .compose(globalErrorLogTransformer())
            .onErrorReturn { Resource.error(it) }
            .observeOn(RxSchedulers.mainScheduler)
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(Consumer {
                // With isFolder=false, a Result or Error resets loadingLive to false. A
                // NetworkException toasts the connection-error text.
                handleState(it, false, BaseApp.getApp().getString(R.string.network_connection_error))
            })
    }

    /**
     * Reset after each use so a later move or rename cannot reuse a stale target.
     */
    private fun clearMoveState() {
        pathForMove = ""
        nameForMove = ""
        rootForMove = ""
    }

    private fun clearLocalPaths() {
        localPathsForUpload.clear()
    }

    /**
     * The getters return MutableLiveData, so the view can post to it as well as observe it. For
     * example, posting true to loadingLive starts a remote refresh in explore mode.
     */
    fun getRefreshingLive(): MutableLiveData<Boolean> = refreshingLive

    fun getEmptyLive(): MutableLiveData<Boolean> = emptyLive

    fun getFolderPath(): MutableLiveData<String> = folderPath

    fun getMode(): FileListOption.Mode = mode

    fun getOrderBy(): FileListOption.OrderBy = orderBy

    fun getLoadingLive(): MutableLiveData<Boolean> = loadingLive

    fun getFileListLive(): MutableLiveData<List<FileModel>> = fileListLive

    fun getShowFolderLive(): MutableLiveData<FileModel> = showFolderLive

    fun getErrorLive(): MutableLiveData<Boolean> = errorLive

    //change the folderPath by showFolderLive in explore mode
    //return true if the shown folder has a parent path to go to
    fun syncPathFromShowFolder(): Boolean {
        // Only explore mode navigates by path; other modes always return false.
        if (mode != FileListOption.Mode.EXPLORE) {
            return false
        }
        // If the shown folder "/a/b" has parentPath "/a", the method posts "/a" and returns true.
        // An empty parent path, or no shown folder, returns false and posts nothing.
        return showFolderLive.value?.meta?.parentPath?.takeIf { it.isNotEmpty() }?.let {
            folderPath.postValue(it)
            true
        } ?: false
    }

    /**
     * FileMeta.EMPTY maps to the FileModel.EMPTY sentinel, so loadFolder can recognise it later.
     */
    private fun createListItem(meta: FileMeta): FileModel {
        if (meta == FileMeta.EMPTY) {
            return FileModel.EMPTY
        }
        // For an account whose VIP status is EXPIRED, the size text is replaced by a to-be-deleted
        // label and the matching icon. Otherwise the size is shown, and the icon marks public
        // shares only, with -1 meaning no status icon.
        val stringStatus = if (AccountManager.getVipStatus(AccountManager.requireAccount()) ==
            VipStatus.EXPIRED
        ) {
            BaseApp.getApp().getString(R.string.to_be_delete)
        } else {
            meta.size
        }
        return FileModel(
            meta,
            FileIconHelper.getEntityIcon(meta),
            stringStatus,
            if (AccountManager.getVipStatus(AccountManager.requireAccount()) == VipStatus.EXPIRED) {
                R.drawable.ic_file_status_to_be_deleted
            } else {
                when (ShareStatus.from(meta.shareStatus)) {
                    ShareStatus.PUBLIC -> R.drawable.ic_file_status_public
                    else -> -1
                }
            },
            meta.parentPath.substringAfterLast("/"),
            VDiskFileManager.getLocalFileOf(meta)?.exists() ?: false,
            emptyList()
        )
    }

    /**
     * Maps one-to-one, without the folder, filter or exclude checks that loadFolder applies. It is
     * used for local search results.
     */
    private fun createListItems(metas: List<FileMeta>): MutableList<FileModel> {
        val items = mutableListOf<FileModel>()
        for (meta in metas) {
            items.add(createListItem(meta))
        }
        return items
    }

    /**
     * Exact path match only. A null excludePaths excludes nothing.
     */
    private fun isExcludedPath(meta: FileMeta): Boolean = excludePaths?.contains(meta.path) ?: false

    //load folder, observe updates, and update list livedata
    private fun loadFolder(path: String) {
        // Cancels the previous query so its later emissions cannot overwrite this folder's list.
        subscription?.cancel()
        // Every emission of the local query is filtered, converted and sorted again.
        FileManager.queryLocalFiles(path)
            .subscribeOn(RxSchedulers.ioScheduler)
            .doOnSubscribe { subscription = it }
            .map<List<FileModel>> { input ->
                val out = mutableListOf<FileModel>()
                for (meta in input) {
                    //exclude folder itself and not matching filter
                    if (meta.isMatchFolder(path) && !isExcludedPath(meta)) {
                        out.add(createListItem(meta))
                    }
                }
                //sort
                out.sortWith(comparator)
                out
            }
            .compose(globalErrorLogTransformer())
            .onErrorResumeNext(EmptyListOnError)
            .doOnNext { list ->
                VLogger.getInstance().log(
                    "FileViewModel",
                    "post [${list.joinToString { item -> item.meta.path }}](${list.size}) to view"
                )
                // A list holding only the EMPTY sentinel is not posted, so the view keeps its
                // previous list. A genuinely empty folder still posts an empty list.
                if (list.size != 1 || list[0] != FileModel.EMPTY) {
                    fileListLive.postValue(list)
                }
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe()
    }

    /**
     * Returns a Completable that does nothing until the caller subscribes. It fails at once if
     * either no local paths are queued or the target folder is empty.
     */
    fun uploadLocalPaths(folderPath: String): Completable {
        if (localPathsForUpload.isEmpty() || folderPath.isEmpty()) {
            return Completable.error(IllegalArgumentException("Empty path, localPathsForUpload = $localPathsForUpload, folderPath = $folderPath"))
        }
        // A single path uses the single-file task, and several paths use the batch task.
        val work = if (localPathsForUpload.size == 1) {
            UploadManager.addLocalFileTask(localPathsForUpload[0], folderPath)
        } else {
            UploadManager.addLocalFilesTask(localPathsForUpload, folderPath)
        }
        // Paths are cleared only on completion; on error they stay queued.
        return work.doOnComplete {
            //the paths are handed to the upload queue
            clearLocalPaths()
        }
    }

    /**
     * Folders always sort before files. TIME puts newer items first, because compareItemsDesc(o2,
     * o1) compares o2's time to o1's: with times 200 and 100, the item at 200 comes first. Equal
     * times fall back to collator name order. NAME uses collator order, and equal names fall back
     * to newer first.
     */
    private val comparator: Comparator<FileModel> = Comparator { o1, o2 ->
        // folder > file
        return@Comparator when {
            o1.meta.isFolder && !o2.meta.isFolder -> -1
            !o1.meta.isFolder && o2.meta.isFolder -> 1
            else -> {
                when (orderBy) {
                    FileListOption.OrderBy.TIME ->
                        if (o1.meta.modifiedTime != o2.meta.modifiedTime) {
                            compareItemsDesc(o2, o1)
                        } else {
                            compareItems(o1, o2)
                        }
                    FileListOption.OrderBy.NAME ->
                        if (o1.meta.filename != o2.meta.filename) {
                            compareItems(o1, o2)
                        } else {
                            compareItemsDesc(o2, o1)
                        }
                    else -> -1
                }
            }
        }
    }

    /**
     * Collator comparison of file names. The android.icu collator is only used on API 24 (N) and
     * above.
     */
    private fun compareItems(o1: FileModel, o2: FileModel): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            androidCollator.compare(
                o1.meta.filename,
                o2.meta.filename
            )
        } else {
            javaCollator.compare(o1.meta.filename, o2.meta.filename)
        }
    }

    /**
     * Plain ascending comparison of modified times; callers get a descending order by swapping the
     * arguments.
     */
    private fun compareItemsDesc(o1: FileModel, o2: FileModel): Int {
        return o1.meta.modifiedTime.compareTo(o2.meta.modifiedTime)
    }

    // the folder itself is posted as the shown folder, not listed
    private fun FileMeta.isMatchFolder(folder: String): Boolean {
        // Runs on the io thread inside loadFolder's map, which is why the shown folder is set with
        // postValue.
        if (path == folder) {
            showFolderLive.postValue(createListItem(this))
            return false
        }
        // The FOLDER filter keeps only folders; every other filter keeps everything.
        return when (filter) {
            FileListOption.Filter.FOLDER -> isFolder
            else -> true
        }
    }

    /**
     * Re-sorts by reloading the current folder. An unchanged order, or no folder path, does
     * nothing.
     */
    fun setOrderBy(oder: FileListOption.OrderBy) {
        if (orderBy != oder) {
            orderBy = oder
            folderPath.value?.let { loadFolder(it) }
        }
    }

    fun saveOrderBy(order: FileListOption.OrderBy) {
        AccountManager.fileSortOrder = order
    }

    /**
     * Throws outside search mode. It starts a local search whose results fill the list, and a
     * remote search from the root. The remote search's states go through handleState with
     * isFolder=true, so they drive refreshingLive.
     */
    fun search(keyword: String) {
        if (mode != FileListOption.Mode.SEARCH) {
            throw IllegalStateException("wrong FileListOption.Mode")
        }
        searchLocal(keyword, "/")
        FileManager.searchFiles(keyword, "/", "basic")
            .map { Resource.success(it) }
            .startWith(Resource.loading())
            .compose(globalErrorLogTransformer())
            .onErrorReturn { Resource.error(it) }
            .observeOn(RxSchedulers.mainScheduler)
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(Consumer {
                handleState(
                    it,
                    true,
                    BaseApp.getApp().getString(R.string.network_connection_error)
                )
            })
    }

    /**
     * Loading sets refreshingLive, and the outcome clears it. A network error toasts a
     * delete-specific tip.
     */
    fun deleteFile(meta: FileMeta) {
        FileManager.deleteFile(meta)
            .map { Resource.success(it) }
            .startWith(Resource.loading())
            .compose(globalErrorLogTransformer())
            .onErrorReturn { Resource.error(it) }
            .observeOn(RxSchedulers.mainScheduler)
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(Consumer {
                handleState(
                    it,
                    true,
                    FileIconHelper.getTipText(
                        R.string.api_net_error_tips,
                        R.string.delete
                    )
                )
            })
    }

    /**
     * An empty target folder means the move was cancelled, so only the pending target is cleared.
     */
    fun moveFile(folderPath: String) {
        if (folderPath.isEmpty()) {
            clearMoveState()
            return
        }
        // The pending target is copied before clearMoveState, so the request still uses it while
        // the fields are already empty for the next operation.
        val oldPath = pathForMove
        val oldName = nameForMove
        val root = rootForMove
        clearMoveState()
        FileManager.moveToFolder(
            path = oldPath,
            fileName = oldName,
            targetFolder = folderPath,
            key = root
        ).compose(normalTransformer)
            .`as`(AutoDispose.autoDisposable(this)).subscribe(Consumer {
                handleState(
                    it,
                    true,
                    FileIconHelper.getTipText(
                        R.string.api_net_error_tips,
                        R.string.move
                    )
                )
            })
    }

    // moves the selected files into the given folder
    fun moveSelectedFiles(folderPath: String) {
        // An empty target folder cancels the batch move and drops the selection.
        if (folderPath.isEmpty()) {
            selectedKeys.clear()
            return
        }
        // Starts from a dummy item so that loading the metas by key also runs on the io scheduler.
        Observable.just(0)
            .subscribeOn(RxSchedulers.ioScheduler)
            .flatMap {
                // The selection is cleared once the metas are loaded. All metas are moved as if
                // from the first meta's parent folder and root.
                FileManager.loadChildrenByPKeys(selectedKeys.toLongArray()).toObservable()
                    .flatMap { metas ->
                        selectedKeys.clear()
                        FileManager.moveFiles(
                            metas,
                            metas[0].parentPath,
                            folderPath,
                            metas[0].root
                        )
                    }
            }
            .map { Resource.success(it) }
            .startWith(Resource.loading())
            .compose(globalErrorLogTransformer())
            .onErrorReturn { Resource.error(it) }
            .observeOn(RxSchedulers.mainScheduler)
            .doOnComplete {
                refreshingLive.postValue(false)
                loadingLive.postValue(true)
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(Consumer {
                handleState(
                    it,
                    true,
                    FileIconHelper.getTipText(
                        R.string.api_net_error_tips,
                        R.string.move
                    )
                )
            })
    }

    /**
     * The source root defaults to "basic". On completion, setLoadingFlag(true) clears
     * refreshingLive.
     */
    fun deleteFiles(
        fileMetas: List<FileMeta>,
        pathFrom: String,
        rootFrom: String = "basic"
    ) {
        FileManager.deleteFiles(fileMetas, pathFrom, rootFrom)
            .map { Resource.success(it) }
            .startWith(Resource.loading())
            .compose(globalErrorLogTransformer())
            .onErrorReturn { Resource.error(it) }
            .observeOn(RxSchedulers.mainScheduler)
            .doOnComplete { setLoadingFlag(true) }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(Consumer {
                handleState(
                    it,
                    true,
                    FileIconHelper.getTipText(
                        R.string.api_net_error_tips,
                        R.string.delete
                    )
                )
            })
    }

    /**
     * A manual download is also saved to the gallery.
     */
    fun downloadFile(fileMeta: FileMeta, manual: Boolean = false) {
        DownloadManager.appendTaskAndToast(fileMeta, saveToGallery = manual)
    }

    /**
     * Each value emitted by appendTasks is formatted into the success toast.
     */
    fun downloadFiles(metas: List<FileMeta>) {
        DownloadManager.appendTasks(metas)
            .observeOn(RxSchedulers.mainScheduler)
            .doOnNext {
                Toaster.makeText(
                    BaseApp.getApp(),
                    String.format(BaseApp.getApp().getString(R.string.append_download_task_success_n), it),
                    Toast.LENGTH_SHORT
                ).show()
            }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe()
    }

    /**
     * Uses and clears the target stored by setMoveState, like moveFile, but with no empty-input
     * check. isDir is forwarded as newPath.
     */
    fun renameFile(newName: String, isDir: Boolean) {
        val oldPath = pathForMove
        val oldName = nameForMove
        val root = rootForMove
        clearMoveState()
        FileManager.renameFile(
            path = oldPath,
            oldName = oldName,
            newName = newName,
            key = root,
            newPath = isDir
        ).compose(normalTransformer).`as`(AutoDispose.autoDisposable(this))
            .subscribe(Consumer {
                handleState(
                    state = it,
                    true,
                    FileIconHelper.getTipText(R.string.api_net_error_tips, R.string.rename)
                )
            })
    }

    /**
     * Needs a shown folder as the parent; without one, nothing happens. On success, the new
     * folder's path is posted, which in explore mode loads it.
     */
    fun createFolder(name: String) {
        val folder = showFolderLive.value ?: return
        FileManager.createFolder(folder.meta, name).compose(normalTransformer)
            .doOnNext {
                //navigate user to newly created folder
                if (it is Resource.Result) {
                    (it.result as? FileMeta)?.takeIf { meta -> meta != FileMeta.EMPTY }?.let { meta ->
                        folderPath.postValue(meta.path)
                    }
                }
            }.`as`(AutoDispose.autoDisposable(this))
            .subscribe(Consumer {
                handleState(
                    state = it,
                    true,
                    FileIconHelper.getTipText(R.string.api_net_error_tips, R.string.create_folder)
                )
            })
    }

    /**
     * Appends without removing duplicates.
     */
    fun addLocalPaths(pathsForUpload: List<String>) {
        localPathsForUpload.addAll(pathsForUpload)
    }

    /**
     * Only runs for metas with fileExt. It copies the local file into the system gallery, using an
     * empty MIME type when none is known, and toasts the result.
     */
    fun onUploadFinished(meta: FileMeta) {
        val fileExt = meta.fileExt ?: return

        GalleryHelper().saveToSysGallery(
            VDiskFileManager.getLocalFileByName(fileExt.localName),
            fileExt.mimeType ?: ""
        ).observeOn(RxSchedulers.mainScheduler)
            .compose(globalErrorLogTransformer())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(
                { ToastUtils.showToastResApp(R.string.save_success) },
                { ToastUtils.showToastResApp(R.string.save_fail) }
            )
    }

    /**
     * Shares the subscription with loadFolder, so a search replaces any folder listing. Unlike
     * loadFolder, an error posts an empty list.
     */
    private fun searchLocal(keyword: String, root: String) {
        subscription?.cancel()
        //observe local search results
        FileManager.searchLocalFiles(
            word = keyword, path = root
        )
            .subscribeOn(RxSchedulers.ioScheduler)
            .doOnSubscribe { subscription = it }
            .map { metas ->
                val items = createListItems(metas)
                items.sortWith(comparator)
                items.toList()
            }
            .compose(globalErrorLogTransformer())
            .onErrorResumeNext(EmptyFolderOnError)
            .doOnNext { fileListLive.postValue(it) }
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe()
    }

    /* in the same fragment life cycle, the origin selected meta's position will not modify
     * even if the meta data modified, but in the different life cycle, we will do
     * */
    fun setSelectedKeys(files: List<FileMeta>) {
        // Replaces the whole selection. A meta without a pkey throws at the !! operator.
        selectedKeys.clear()
        selectedKeys.addAll(files.map {
            it.pkey!!
        })
    }

    /**
     * isFolder picks the flag: true drives refreshingLive, false only clears loadingLive. A
     * NetworkException toasts the given message when one is supplied. SimpleMsgException and
     * ApiException toast their own message, and other errors stay silent. Progress states are
     * ignored.
     */
    private fun handleState(state: Resource<*>, isFolder: Boolean, error: String?) {
        var simpleMsg = ""
        when (state) {
            is Resource.Loading -> {
                if (isFolder) refreshingLive.postValue(true)
            }

            is Resource.Result -> {
                setLoadingFlag(isFolder)
            }

            is Resource.Error -> {
                setLoadingFlag(isFolder)

                val exception = state.error
                when {
                    // show connection error with specific message passed
                    exception is NetworkException && error != null -> {
                        simpleMsg = error
                    }

                    exception is SimpleMsgException || exception is ApiException -> {
                        // The cast yields null for a SimpleMsgException, and handleApiError then
                        // returns at once.
                        handleApiError(exception as? ApiException)
                        simpleMsg = exception.message ?: ""
                    }
                }
                // do nothing for other case
                if (simpleMsg.isNotEmpty()) {
                    Toaster.makeText(BaseApp.getApp(), simpleMsg, Toast.LENGTH_SHORT).show()
                }
            }

            is Resource.Empty -> {
                setLoadingFlag(isFolder)
            }

            is Resource.Progress -> {
            }
        }
    }

    /**
     * Only one code posts errorLive; all other codes are ignored.
     */
    private fun handleApiError(exception: ApiException?) {
        exception ?: return
        when (exception.code) {
            40326 -> {
                errorLive.postValue(true)
            }
        }
    }

    /**
     * true clears refreshingLive, and false clears loadingLive. The false value is filtered out in
     * subscribeExplore, so it starts no refresh.
     */
    private fun setLoadingFlag(isFolder: Boolean) {
        if (isFolder) {
            refreshingLive.postValue(false)
        } else {
            loadingLive.postValue(false)
        }
    }

    /**
     * A null Bundle means there is nothing to restore. A missing order falls back to TIME, and an
     * unknown order name makes valueOf throw. Upload paths are appended to the current list, while
     * selected keys replace it.
     */
    fun restoreState(state: Bundle?) {
        state ?: return
        pathForMove = state.getString("pathForMove").orEmpty()
        nameForMove = state.getString("nameForMove").orEmpty()
        rootForMove = state.getString("rootForMove").orEmpty()
        folderPath.postValue(state.getString("targetPath"))
        setOrderBy(
            FileListOption.OrderBy.valueOf(
                state.getString("order") ?: FileListOption.OrderBy.TIME.name
            )
        )
        state.getStringArrayList("pathsForUpload")?.let {
            localPathsForUpload.addAll(it)
        }
        state.getLongArray("selected_pkeys")?.let {
            selectedKeys.clear()
            for (item in it) {
                selectedKeys.add(item)
            }
        }
    }

    /**
     * These keys must match the ones read in restoreState.
     */
    fun saveState(outPutState: Bundle) {
        outPutState.run {
            putString("pathForMove", pathForMove)
            putString("nameForMove", nameForMove)
            putString("rootForMove", rootForMove)
            putString("targetPath", folderPath.value)
            putString("order", orderBy.name)
            putLongArray("selected_pkeys", selectedKeys.toLongArray())
            putStringArrayList("pathsForUpload", localPathsForUpload)
        }
    }

    /**
     * Stores the target for the next moveFile or renameFile call.
     */
    fun setMoveState(path: String, name: String, root: String) {
        pathForMove = path
        nameForMove = name
        rootForMove = root
    }

    // mark the matching download task as recently used
    fun updateRecentTime(uid: String, path: String) {
        // Runs on the io thread. Only the first task returned for uid and path gets the current
        // time; when there is none, nothing is written.
        Completable.fromAction {
            val downloadedTasks =
                VDiskDb.INSTANCE.downloadTaskDao.getTasksByPath(
                    uid,
                    path
                )
            if (downloadedTasks.isNotEmpty()) {
                downloadedTasks[0].latestUsed = System.currentTimeMillis()
                VDiskDb.INSTANCE.downloadTaskDao.update(downloadedTasks[0])
            }
        }.subscribeOn(RxSchedulers.ioScheduler)
            .`as`(AutoDispose.autoDisposable<Any>(this)).subscribe()
    }

    /**
     * Passes the constructor arguments through. The unchecked cast returns a FileViewModel
     * whatever class is requested.
     */
    class Factory(
        private val mode: FileListOption.Mode,
        private val filter: FileListOption.Filter,
        private val excludePaths: List<String>
    ) :
        ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return FileViewModel(mode, filter, excludePaths) as T
        }
    }

    companion object {

        /**
         * Applies api error mapping before wrapping results. Loading is emitted first so the view
         * shows progress. Errors become Resource.error values, so the subscriber sees a state
         * instead of an onError, and everything is delivered on the main thread.
         */
        @JvmStatic
        val NormalStateTransformer = ObservableTransformer<Any, Resource<Any>> { upstream ->
            upstream.subscribeOn(RxSchedulers.ioScheduler)
                .compose(apiErrorTransformer())
                .map { Resource.success(it) }
                .startWith(Resource.loading())
                .compose(globalErrorLogTransformer())
                .onErrorReturn { Resource.error(it) }
                .observeOn(RxSchedulers.mainScheduler)
        }

        /**
         * Search failures show an empty list.
         */
        private val EmptyFolderOnError = Function<Throwable, Publisher<List<FileModel>>> {
            Flowable.just(emptyList())
        }

        /**
         * The single EMPTY sentinel that loadFolder recognises and does not post.
         */
        private val EmptyListOnError = Function<Throwable, Publisher<List<FileModel>>> {
            Flowable.just(listOf(FileModel.EMPTY))
        }
    }
}
