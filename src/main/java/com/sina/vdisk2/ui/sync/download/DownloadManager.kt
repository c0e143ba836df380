/*
 * Keeps a per-account download queue in the database and runs it one task at a time. The append
 * methods pass through the synchronized enqueueTask, which picks a priority, and then call
 * startLoop. runLoop then repeatedly takes the next pending task on the single scheduler and marks
 * it downloading. It stores the task in taskHolder and, after refreshUrl, runs runDownload, which
 * streams into a temp file that is renamed on completion. Pause, delete and cut-in calls stop a
 * running download only by changing the status of the object held in taskHolder, which runDownload
 * rechecks after every chunk; the loop ends on an empty queue or network loss, and the listener
 * started in init restarts it.
 */
package com.sina.vdisk2.ui.sync.download

import android.annotation.SuppressLint
import android.net.Uri
import android.text.TextUtils
import com.sina.VDisk.R
import com.sina.mail.lib.common.ext.gmtToSimple
import com.sina.mail.lib.common.utils.RxSchedulers
import com.sina.mail.lib.common.utils.VLogger
import com.sina.vdisk2.VDiskApp
import com.sina.vdisk2.db.DownloadStatus
import com.sina.vdisk2.db.VDiskDb
import com.sina.vdisk2.db.entity.DownloadTask
import com.sina.vdisk2.db.entity.FileMeta
import com.sina.vdisk2.error.InitTaskFailException
import com.sina.vdisk2.error.TaskDuplicateException
import com.sina.vdisk2.ui.auth.AccountManager
import com.sina.vdisk2.ui.file.GalleryHelper
import com.sina.vdisk2.ui.sync.DownloadStatusModel
import com.sina.vdisk2.ui.sync.StatusModel
import com.sina.vdisk2.ui.sync.SyncService
import com.sina.vdisk2.utils.VDiskFileManager
import com.sina.vdisk2.utils.toast.MimeTypeHelper
import com.sina.vdisk2.utils.toast.ToastUtils
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.IOException
import java.net.SocketException
import java.net.UnknownHostException
import okio.BufferedSink
import okio.Okio
import okio.Source
import retrofit2.HttpException

/**
 * 任务状态：0 等待  1 下载中  2 暂停  3 失败  4 完成
 * 入队结果：0 成功  1 重复  2 失败
 */
object DownloadManager {
    /**
     * True from the moment the emitter in runLoop starts until resetLoopState runs; while set,
     * further runLoop calls for the same account return at once and calls for another account
     * throw.
     */
    private var looping = false
    /**
     * Account whose queue is running, null when idle; used only to refuse starting a loop for a
     * different account.
     */
    private var loopingAccount: String? = null

    /**
     * Sorts for display: a task with status 1 (downloading) goes first, then ascending priority,
     * so a cut-in task given head priority minus one, e.g. 4 against a head of 5, is listed ahead
     * of it.
     */
    private val comparator by lazy {
        Comparator<DownloadTask> { o1, o2 ->
            when {
                o1.status == 1 -> -1
                o2.status == 1 -> 1
                else -> (o1.priority - o2.priority).toInt()
            }
        }
    }
    /**
     * Keeps per-task flags for saving a finished image or video to the system gallery; set in
     * appendTask, read in updateMediaIndex and cleared in deleteTask.
     */
    private val sysGalleryRepo by lazy { GalleryHelper() }

    /**
     * Subscribing here means the network listener exists as soon as the object is first used, so a
     * queue stopped by a network loss restarts once connectivity returns.
     */
    init {
        observeNetworkChanges()
    }

    /**
     * Metered networks count as available for downloads only when allowed.
     */
    fun setAllowMeteredDownload(allow: Boolean) {
        VDiskApp.getInstance().networkMonitor.updateAvailability(allow)
    }

    /**
     * Issues the download and share-link requests; created lazily on first use.
     */
    private val repo by lazy { DownloadRequester() }
    /**
     * Single shared slot for the task being downloaded. It holds the same object runDownload works
     * on, so status changes made through it from other threads are what stop a download.
     */
    private val taskHolder = TaskHolder()

    //检测网络变化，网络恢复时启动下载队列
    @SuppressLint("CheckResult")
    private fun observeNetworkChanges() {
        // Only true availability events pass; each one starts the queue for the current account,
        // if there is one.
        VDiskApp.getInstance().networkMonitor.obNetAvailableChange.filter {
            VLogger.instance.d("obNetAvailableChange ", "obNetAvailableChange $it")
            it
        }.flatMapMaybe { AccountManager.curAccount }.subscribe { account ->
            VLogger.instance.i("DownloadM", "start loop by net available")
            startLoop(account.uid)
        }
    }

    /**
     * Synchronized wrapper so the loop thread and the io threads started by UI calls read and
     * change the working task consistently.
     */
    private class TaskHolder {
        private var task: DownloadTask? = null

        @Synchronized
        fun getTask(): DownloadTask? {
            return task
        }

        @Synchronized
        fun setTask(task: DownloadTask?) {
            this.task = task
        }

        /**
         * Changes the held task only when its status differs, persisting when asked; returns null
         * when nothing is held, so callers may invoke it unconditionally.
         */
        @Synchronized
        fun updateStatus(status: Int, persist: Boolean): Unit? {
            return getTask()?.let {
                if (it.status != status) {
                    it.status = status
                    if (persist) {
                        VDiskDb.INSTANCE.downloadTaskDao.update(it)
                    }
                }
            }
        }
    }

    /**
     * SyncService.start() is invoked for every task the loop emits, not once per loop.
     */
    private fun startLoop(account: String) {
        runLoop(account) { SyncService.start() }
    }

    /**
     * 暂停某个账号的所有下载任务
     */
    @SuppressLint("CheckResult")
    fun pauseAllTasks(account: String) {
        // Marks every unfinished task of the account paused (2) in one batch update. The held
        // working task is a separate object from the ones loaded here, so it is set to 2 as well,
        // which is what makes runDownload stop.
        Completable.fromAction {
            val taskDao = VDiskDb.INSTANCE.downloadTaskDao
            val unfinishedTasks = VDiskDb.INSTANCE.downloadTaskDao.getUnfinishedTasks(account)
            unfinishedTasks.forEach { it.status = 2 }
            taskDao.update(*unfinishedTasks.toTypedArray())
            taskHolder.updateStatus(2, true)
        }.subscribeOn(RxSchedulers.io).subscribe()
    }


    /**
     * 获得某个账号排序后的任务观察者
     */
    fun observeSortedTasks(account: String): Flowable<List<DownloadTask>> =
        VDiskDb.INSTANCE.downloadTaskDao.observePendingTasks(account).distinctUntilChanged()
            .map { taskList -> taskList.sortedWith(comparator) }

    /**
     * 获取该账号未完成的任务数量观察者
     */
    fun observeTaskCount(account: String): Flowable<Long> =
        VDiskDb.INSTANCE.downloadTaskDao.observeUnfinishedCount(account).distinctUntilChanged()

    /**
     * 获取该账号未完成任务的观察者
     */
    fun observeActiveTasks(account: String): Flowable<List<DownloadTask>> =
        VDiskDb.INSTANCE.downloadTaskDao.observeUnfinishedTasks(account).distinctUntilChanged()

    /**
     * 获取该账号下载已完成任务的观察者
     */
    fun observeAllTasks(account: String): Flowable<List<DownloadTask>> =
        VDiskDb.INSTANCE.downloadTaskDao.observeCompletedTasks(account).distinctUntilChanged()

    /**
     * 获取某个文件下载状态的观察者
     */
    fun observeTaskStatus(account: String, path: String): Flowable<StatusModel> =
        VDiskDb.INSTANCE.downloadTaskDao.observeTasksByPath(account, path).subscribeOn(RxSchedulers.io)
            .distinctUntilChanged()
            .map<StatusModel> { taskList ->
                if (taskList.isNotEmpty()) {
                    // Only the first task for the path is reported; an empty list maps to
                    // StatusModel.EMPTY.
                    DownloadStatusModel(taskList[0], "")
                } else {
                    StatusModel.EMPTY
                }
            }

    /**
     * 尝试复用sha1相同的已下载本地文件
     */
    private fun reuseLocalFile(task: DownloadTask): Boolean {
        // Looks for a finished task of the same account with the same sha1. If its file still
        // exists, this task is marked complete and pointed at that same file instead of
        // downloading, so several tasks can share one local file; deleteTask therefore removes the
        // file only when no completed task with that sha1 remains.
        val completeTasks = VDiskDb.INSTANCE.downloadTaskDao.getCompletedTasksBySha1(task.uid, task.sha1)
        if (completeTasks.isNotEmpty()) {
            val completeTask = completeTasks[0]
            val localFile = VDiskFileManager.getDownloadFileOf(completeTask)
            if (localFile.exists()) {
                task.downloadBytes = task.bytes
                task.status = 4
                task.localName = localFile.name
                // The temp file is no longer needed once the task uses the existing file.
                VDiskFileManager.deleteTempFile(task)
                VDiskDb.INSTANCE.downloadTaskDao.update(task)
                updateLocalFileName(task.uid, task.pathOrCopyRef, localFile.name)
                updateMediaIndex(task)
                return true
            }
        }
        return false
    }

    /**
     * 分享来源的任务，directUrl过期则重新拉取
     */
    private fun refreshUrl(task: DownloadTask): Observable<DownloadTask> {
        // Sources 1 and 2 are share tasks without and with an access code, as set in
        // appendShareTask. A missing or non-numeric Expires parameter yields 0, which always
        // counts as expired, so the URL is fetched again; otherwise the value is compared directly
        // with System.currentTimeMillis().
        if (task.downloadSource == 1 || task.downloadSource == 2) {
            val uri = Uri.parse(task.directUrl)
            val expires = uri.getQueryParameter("Expires")
            val expiresL = if (expires != null && TextUtils.isDigitsOnly(expires)) expires.toLong() else 0L
            if (expiresL <= System.currentTimeMillis()) {
                var path = task.pathOrCopyRef
                var password: String? = null
                // Share tasks with an access code store pathOrCopyRef as copyRef&@&code; e.g.
                // "abc&@&1234" is split back into path "abc" and password "1234" for the request.
                if (path.contains("&@&")) {
                    val accessCode = path.split("&@&")
                    path = accessCode[0]
                    password = accessCode[1]
                }
                return repo.reqShareFileWitCopyRef(path, password).map {
                    // A null URL is stored as empty, and the refreshed task is persisted before it
                    // is passed on to runDownload.
                    task.directUrl = it.url ?: ""
                    VDiskDb.INSTANCE.downloadTaskDao.update(task)
                    task
                }
            }
        }
        // Non-share tasks and unexpired URLs pass through unchanged and synchronously.
        return Observable.just(task)
    }

    /**
     * 从home界面添加下载任务
     * @cutInFirst，是否插到队列头
     */
    fun appendTask(filem: FileMeta, cutInFirst: Boolean = false, saveToGallery: Boolean = false): Completable {
        VLogger.instance.i("DownloadM", "UI append DTask{${filem.filename}} from home, cutInFirst = $cutInFirst")
        // All database work runs on the io scheduler. An existing task for the same path is reused
        // so that enqueueTask can re-queue or reprioritise it rather than insert a second row.
        return Completable.fromCallable {
            val fileExt = filem.fileExt
            val taskDao = VDiskDb.INSTANCE.downloadTaskDao
            // Folders and files without fileExt cannot be downloaded; buildTask relies on fileExt
            // being non-null.
            if (filem.isFolder || fileExt == null) {
                throw InitTaskFailException()
            }
            var task = taskDao.getTaskByPath(filem.uid, filem.path)
            if (task == null) {
                task = buildTask(filem)
            }
            val taskResult = enqueueTask(task, cutInFirst)
            // Result 0 starts the loop, 1 becomes TaskDuplicateException, anything else
            // InitTaskFailException; the gallery flag is written only for a successful enqueue.
            when (taskResult) {
                0 -> {
                    if (saveToGallery) {
                        sysGalleryRepo.writeChannelFlag(task.uid, task.pathOrCopyRef)
                    }
                    startLoop(filem.uid)
                }
                1 -> throw TaskDuplicateException()
                else -> {
                    throw InitTaskFailException()
                }
            }
        }.subscribeOn(RxSchedulers.io)
    }

    /**
     * 添加下载任务并提示结果
     */
    fun appendTaskAndToast(filem: FileMeta, cutInFirst: Boolean = false, saveToGallery: Boolean = false): Disposable {
        // The returned Disposable lets the caller drop the toast callbacks.
        return subscribeWithToast(appendTask(filem, cutInFirst, saveToGallery))
    }

    /**
     * 添加一组下载任务，返回成功加入的数量
     */
    fun appendTasks(fileList: List<FileMeta>): Observable<Int> {
        VLogger.instance.i("DownloadM", "UI append DTasks from home ")
        val taskDao = VDiskDb.INSTANCE.downloadTaskDao
        var loopCount = 0
        // Unlike appendTask, folders and duplicates are skipped silently and nothing cuts in. An
        // enqueue failure throws and aborts the rest of the batch, leaving tasks already enqueued
        // in place. The emitted count covers only results of 0, e.g. three files of which one is a
        // duplicate give 2.
        return Observable.fromCallable {
            for (filem in fileList) {
                val fileExt = filem.fileExt
                if (filem.isFolder || fileExt == null) {
                    // 不进行单个提示了
                    continue
                }
                var task = taskDao.getTaskByPath(filem.uid, filem.path)
                if (task == null) {
                    task = buildTask(filem)
                }
                val taskResult = enqueueTask(task, false)
                when (taskResult) {
                    0 -> {
                        loopCount++
                        startLoop(filem.uid)
                    }
                    1 -> {
                        VLogger.instance.d("DownloadM", "TaskDuplicate 忽略")
                    }
                    else -> {
                        throw InitTaskFailException()
                    }
                }
            }
            loopCount
        }.subscribeOn(RxSchedulers.io)

    }

    /**
     * 构建下载任务
     */
    private fun buildTask(filem: FileMeta) = DownloadTask(
        uid = filem.uid,
        pathOrCopyRef = filem.path,
        root = filem.root,
        directUrl = "",
        localName = VDiskFileManager.getNamedDownloadFile(filem).name,
        tempName = VDiskFileManager.createTempFile().name,
        displayName = filem.filename,
        size = filem.size,
        bytes = filem.bytes,
        icon = filem.icon,
        md5 = filem.fileExt!!.md5 ?: "",
        sha1 = filem.fileExt!!.sha1 ?: "",
        mimeType = filem.fileExt!!.mimeType ?: "",
        modifiedTime = filem.modifiedTime,
        createTime = System.currentTimeMillis()
    )

    /**
     * 从分享添加下载任务，已添加过的任务重新入队
     */
    fun appendShareTask(account: String, copyref: String, pwd: String? = null, cutInFirst: Boolean = false): Completable {
        // The lookup and any re-enqueue of a known task run on the calling thread; only a new task
        // goes through the network request.
        val taskDao = VDiskDb.INSTANCE.downloadTaskDao
        var task = taskDao.getTaskByPath(account, copyref)
        // A known task is handled like appendTask: 0 starts the loop, 1 is a duplicate, anything
        // else a failure.
        if (task != null) {
            val taskResult = enqueueTask(task, cutInFirst)
            if (taskResult == 0) {
                startLoop(account)
                return Completable.complete()
            } else if (taskResult != 1) {
                return Completable.error(InitTaskFailException())
            } else {
                return Completable.error(TaskDuplicateException())
            }
        }
        // The access code is replaced by *** in the log; a null or empty code is logged as is.
        val maskedCode = if (pwd == null || pwd.isEmpty()) pwd else "***"
        VLogger.instance.i("DownloadM", "UI append DTask{} from share, copyRef = $copyref, accessCode = $maskedCode, cutInFirst = $cutInFirst")
        // 分享获取新任务，无提取码来源为1，有提取码为2
        var path = copyref
        var sourceType = 1
        if (!(pwd == null || pwd.isEmpty())) {
            // path is what gets stored as pathOrCopyRef; the code goes after &@& so refreshUrl can
            // split it back out.
            path += "&@&$pwd"
            sourceType = 2
        }
        // The request uses the bare copyRef and password, and the share response supplies the
        // name, size, hashes and direct URL of the new task. Exceptions thrown in map become the
        // Completable's error; no scheduler is set here.
        return repo.reqShareFileWitCopyRef(copyref, pwd)
            .map {
                if (task == null) {
                    task = DownloadTask(
                        uid = account,
                        pathOrCopyRef = path,
                        root = it.root ?: "",
                        directUrl = it.url ?: "",
                        localName = VDiskFileManager.getWrappedDownloadFile(it.name ?: "").name,
                        tempName = VDiskFileManager.createTempFile().name,
                        displayName = it.name ?: "",
                        size = it.size ?: "",
                        bytes = it.bytes,
                        icon = it.icon ?: "",
                        md5 = it.md5 ?: "",
                        sha1 = it.sha1 ?: "",
                        mimeType = it.mimeType ?: "",
                        modifiedTime = it.modified?.let { gmtToSimple(it) } ?: "",
                        createTime = System.currentTimeMillis(),
                        downloadSource = sourceType
                    )
                }
                // A known task returned earlier, so this is always the task just built.
                val taskResult = enqueueTask(task!!, cutInFirst)
                when (taskResult) {
                    0 -> {
                        startLoop(account)
                    }
                    1 -> {
                        throw TaskDuplicateException()
                    }
                    else -> {
                        throw InitTaskFailException()
                    }
                }
            }.ignoreElements()
    }

    /**
     * 将暂停或失败的下载任务置为等待状态并启动队列
     */
    @SuppressLint("CheckResult")
    fun startTask(task: DownloadTask) {
        VLogger.instance.i("DownloadM", "UI start DTask{${task.localName}}")
        Completable.fromAction {
            // The working task is matched by sha1, so any task with the same content as the one
            // downloading counts as already working and is left alone.
            val workingTask = taskHolder.getTask()
            if (workingTask?.sha1 != task.sha1) {
                val taskDao = VDiskDb.INSTANCE.downloadTaskDao
                if (task.status == 2 || task.status == 3) {
                    // Only a copy is set to 0 and written, so the caller's object keeps its old
                    // status. Waiting tasks skip the update but still trigger startLoop.
                    val startTask = task.copy()
                    startTask.status = 0
                    var rows = taskDao.update(startTask)
                    VLogger.instance.i("DownloadM", "DTask{${startTask.localName}} start result = $rows")
                }
                startLoop(task.uid)
            } else {
                // 正在下载中
                VLogger.instance.i("DownloadM", "DTask{${task.localName}} already working")
            }
        }.subscribeOn(RxSchedulers.io).subscribe()
    }

    /**
     * 强制将下载任务暂停，下载线程会停止
     */
    @SuppressLint("CheckResult")
    fun pauseTask(task: DownloadTask) {
        VLogger.instance.i("DownloadM", "UI pause DTask{${task.localName}}")
        // A copy is paused so the caller's object is not modified; a working task is stopped
        // through taskHolder instead.
        Completable.fromAction { pauseTaskLocal(task.copy()) }.subscribeOn(RxSchedulers.io).subscribe()
    }

    /**
     * 强制将下载任务删除，下载线程会停止
     */
    @SuppressLint("CheckResult")
    fun deleteTask(task: DownloadTask, deleteFile: Boolean) {
        VLogger.instance.i("DownloadM", "UI delete DTask{${task.localName}}")
        Completable.fromAction {
            val taskDao = VDiskDb.INSTANCE.downloadTaskDao
            // Pausing first makes a running download see status 2 and stop before the row and
            // files go. The caller's object itself may be set to 2 here, which still passes the
            // status != 4 check below.
            pauseTaskLocal(task)
            taskDao.delete(task)
            // Unfinished image or video tasks lose their gallery flag, so the flag does not
            // outlive the task.
            if (task.status != 4) {
                if (MimeTypeHelper.isImage(task.mimeType) || MimeTypeHelper.isVideo(task.mimeType)) {
                    sysGalleryRepo.clearChannelFlag(task.uid, task.pathOrCopyRef)
                }
            }
            val fileMetaDao = VDiskDb.INSTANCE.fileMetaDao
            val localFileMeta = fileMetaDao.getFileMeta(task.uid, task.pathOrCopyRef)
            localFileMeta?.let {
                // The file meta no longer points at a local copy.
                it.fileExt?.localName = ""
                fileMetaDao.update(it)
            }
            VDiskFileManager.deleteTempFile(task)
            if (deleteFile) {
                // This task's row is already deleted, so this only finds other completed tasks
                // sharing the file through reuseLocalFile; if any remain, the file is kept for
                // them.
                val completeTasks = taskDao.getCompletedTasksBySha1(task.uid, task.sha1)
                if (completeTasks.isEmpty()) {
                    VDiskFileManager.deleteDownloadFile(task)
                }
            }
            VLogger.instance.i("DownloadM", "DTask{${task.localName}} deleted")
        }.subscribeOn(RxSchedulers.io).subscribe()
    }


    /**
     * 重新开始全部未完成任务
     */
    @SuppressLint("CheckResult")
    fun resumeAllTasks(account: String) {
        // Every unfinished task, paused and failed included, goes back to waiting (0); the loop
        // starts only when there was at least one.
        Completable.fromAction {
            val taskDao = VDiskDb.INSTANCE.downloadTaskDao
            val unfinishedTasks = taskDao.getUnfinishedTasks(account)
            if (unfinishedTasks.isNotEmpty()) {
                unfinishedTasks.forEach { it.status = 0 }
                taskDao.update(*unfinishedTasks.toTypedArray())
                startLoop(account)
            }
        }.subscribeOn(RxSchedulers.io).subscribe()
    }

    /**
     * 删除全部下载完成的任务，可选同时删除文件
     */
    @SuppressLint("CheckResult")
    fun deleteCompletedTasks(account: String, deleteFile: Boolean) {
        VLogger.instance.i("DownloadM", "UI delete  all completeTask s")
        Completable.fromAction {
            val taskDao = VDiskDb.INSTANCE.downloadTaskDao
            // Files are removed here without the sha1 check used in deleteTask, and all rows go in
            // one batch delete after the file work.
            val completeTasks = taskDao.getCompletedTasks(account)
            for (task in completeTasks) {
                val filemDao = VDiskDb.INSTANCE.fileMetaDao
                val localFileMeta = filemDao.getFileMeta(task.uid, task.pathOrCopyRef)
                localFileMeta?.let {
                    it.fileExt?.localName = ""
                    filemDao.update(it)
                }
                VDiskFileManager.deleteTempFile(task)
                if (deleteFile) {
                    VDiskFileManager.deleteDownloadFile(task)
                }
            }
            taskDao.delete(*completeTasks.toTypedArray())
        }.subscribeOn(RxSchedulers.io).subscribe()

    }

    /**
     * 将任务加入队列
     *
     * cutInFirst 为 true 时插到队列头，否则新任务放到队尾
     */
    @Synchronized
    private fun enqueueTask(newTask: DownloadTask, cutInFirst: Boolean): Int {
        // Synchronized on the manager object so that two enqueues cannot compute priorities from
        // the same head and tail. Returns 0 on success, 1 for a duplicate or nothing to change,
        // and 2 when the database write affects no row.
        val taskDao = VDiskDb.INSTANCE.downloadTaskDao
        val oldTask = taskDao.getTaskByPath(newTask.uid, newTask.pathOrCopyRef)
        // Example: a waiting task added again without cut-in returns 1 here; with cut-in it goes
        // on to be moved ahead.
        if (oldTask != null && (oldTask.status == 4 || !cutInFirst)) {
            // 已完成或不插队的已有任务视为重复
            return 1
        }
        // 已有任务就在队列头时
        val headTask = taskDao.getNextPendingTask(newTask.uid)
        // When the existing task is already the head, only a failed head (3) needs work, and it is
        // reset to waiting in place.
        if (headTask != null && headTask.pkey == oldTask?.pkey) {
            if (headTask.status == 1 || !cutInFirst) {
                return 1
            }
            if (headTask.status == 3) {
                headTask.status = 0
                return if (taskDao.update(headTask) > 0) 0 else 2
            }
        }
        // 插队的任务优先级取头部-1，否则取末尾+1
        var taskResult: Long? = null
        // Lower priority values run first. headTaskPriority is the current head's value and
        // lastTaskPriority the tail's; when either is null the task gets 0.
        val headTaskPriority = headTask?.priority
        val lastTaskPriority = taskDao.getTopPriority(newTask.uid)
        if (oldTask == null && cutInFirst) {
            // E.g. a head priority of 5 gives the new task 4. The old head then goes back to
            // waiting through queueTask, which stops it if it is the one downloading.
            newTask.priority = headTaskPriority?.minus(1) ?: 0
            taskResult = taskDao.insert(newTask)
            headTask?.let { queueTask(it) }
        } else if (oldTask != null && cutInFirst) {
            var newPriority = false
            // A task with status 1 that is not the head matches no branch; taskResult stays null
            // and the call reports 1.
            when (oldTask.status) {
                // 改优先级
                0 -> {
                    // Priority is only lowered when this task currently sorts after the head. A
                    // task already at or before the head keeps its value and leaves the head
                    // untouched.
                    newPriority = headTaskPriority != null && headTaskPriority < oldTask.priority
                    if (newPriority) {
                        oldTask.priority = headTaskPriority!!.minus(1)
                    }
                    taskResult = taskDao.update(oldTask).toLong()
                }
                // 重置状态+改优先级
                2, 3 -> {
                    oldTask.status = 0
                    // Example: a head priority of 3 and this task's 7 give it 2; a task already at
                    // 2 keeps its value.
                    newPriority = headTaskPriority != null && headTaskPriority < oldTask.priority
                    if (newPriority) {
                        oldTask.priority = headTaskPriority!!.minus(1)
                    }
                    taskResult = taskDao.update(oldTask).toLong()
                }
            }
            // The head is requeued only when this task actually moved ahead of it.
            if (newPriority) {
                // 原来的头部任务回到等待
                headTask?.let { queueTask(it) }
            }
        } else if (oldTask == null && !cutInFirst) {
            // 新任务放末尾
            newTask.priority = lastTaskPriority?.plus(1) ?: 0
            // E.g. a tail priority of 9 puts the new task at 10.
            taskResult = taskDao.insert(newTask)
        } else {
            // 重置状态
            if (oldTask != null && (oldTask.status == 2 || oldTask.status == 3)) {
                oldTask.status = 0
                taskResult = taskDao.update(oldTask).toLong()
            }
        }
        // Null means no write happened and is reported as 1. insert returns a row id and update a
        // row count; either above zero counts as success.
        if (taskResult == null) {
            return 1
        }
        return if (taskResult > 0) {
            0
        } else {
            2
        }
    }

    @Synchronized
    private fun pauseTaskLocal(task: DownloadTask): Boolean {
        // Returns false when nothing was paused. The working task is matched by sha1 and paused
        // through taskHolder, which changes and persists the held object rather than the argument;
        // any other task is paused only from waiting or downloading.
        val oldStatus = task.status
        if (taskHolder.getTask()?.sha1 == task.sha1) {
            // 如果正在下载，更新状态使下载停止
            taskHolder.updateStatus(2, true)
            VLogger.instance.i("DownloadM", "WorkingDTask{${taskHolder.getTask()?.localName}} paused")
        } else if (task.status == 0 || task.status == 1) {
            task.status = 2
            val row = VDiskDb.INSTANCE.downloadTaskDao.update(task)
            VLogger.instance.i("DownloadM", "DTask{${task.localName}} pause from ${DownloadStatus.toStatusText(oldStatus)}, result = $row")
        } else {
            VLogger.instance.i("DownloadM", "DTask{${task.localName}} no need pause from ${DownloadStatus.toStatusText(oldStatus)}")
            return false
        }
        return true
    }

    @Synchronized
    private fun queueTask(task: DownloadTask): Boolean {
        // Puts a task back to waiting without pausing it: the working task through taskHolder,
        // other tasks only if they are marked downloading (1). enqueueTask uses this to move the
        // old head aside for a cut-in task.
        val oldStatus = task.status
        if (taskHolder.getTask()?.sha1 == task.sha1) {
            taskHolder.updateStatus(0, true)
            VLogger.instance.i("DownloadM", "WorkingDTask{${taskHolder.getTask()?.localName}} to waiting")
        } else if (task.status == 1) {
            task.status = 0
            VDiskDb.INSTANCE.downloadTaskDao.update(task)
            VLogger.instance.i("DownloadM", "DTask{${task.localName}} to waiting from ${DownloadStatus.toStatusText(oldStatus)}")
        } else {
            VLogger.instance.i("DownloadM", "DTask{${task.localName}} ignore for ${DownloadStatus.toStatusText(oldStatus)}")
            return false
        }
        return true
    }

    /**
     * 返回正在工作中的当前任务
     */
    private fun currentTask(): DownloadTask? {
        // Null when nothing is held or the held task is no longer status 1; runDownload takes that
        // as the signal to stop, and the temp file stays on disk.
        val task = taskHolder.getTask()
        if (task == null || task.status != 1) {
            return null
        }
        return task
    }

    // 下载完成后，重命名临时文件并更新数据
    private fun finishDownload(task: DownloadTask, temp: File, target: File) {
        // The download counts as finished only after the rename, and downloadBytes comes from the
        // target file's length rather than the progress counter.
        temp.renameTo(target)
        task.downloadBytes = target.length()
        task.status = 4
        VDiskDb.INSTANCE.downloadTaskDao.update(task)
        updateLocalFileName(task.uid, task.pathOrCopyRef, target.name)
        updateMediaIndex(task)
    }

    /**
     * 需要保存到相册的任务，写入相册后清除标记
     */
    @SuppressLint("CheckResult")
    private fun updateMediaIndex(task: DownloadTask) {
        // doOnEvent fires on success and error alike, so the gallery flag is cleared either way;
        // an error becomes false instead of reaching subscribe.
        if (sysGalleryRepo.readChannelFlag(task.uid, task.pathOrCopyRef)) {
            sysGalleryRepo.saveToSysGallery(VDiskFileManager.getDownloadFileOf(task), task.mimeType)
                .subscribeOn(RxSchedulers.io)
                .doOnEvent { _, _ -> sysGalleryRepo.clearChannelFlag(task.uid, task.pathOrCopyRef) }
                .onErrorReturnItem(false)
                .subscribe()
        }
    }

    /**
     * filem表记录文件本地名称 覆盖更新
     */
    private fun updateLocalFileName(account: String, path: String, localName: String) {
        // Only rows already in the file meta table are updated; a path without a meta row is
        // skipped.
        val fileMetaDao = VDiskDb.INSTANCE.fileMetaDao
        val filem = fileMetaDao.getFileMeta(account, path)
        filem?.let {
            it.fileExt?.localName = localName
            fileMetaDao.update(it)
        }
    }

    /**
     * 循环中执行文件下载
     */
    private fun runDownload() {
        // Runs on the loop thread and blocks until the task finishes, stops or fails. Early
        // returns leave the task's status unchanged, and the finally block closes both streams.
        var task = currentTask() ?: return
        if (reuseLocalFile(task)) {
            return
        }
        var source: Source? = null
        var sink: BufferedSink? = null
        try {
            val response = repo.executeDownload(task)
            // HTTP errors and a missing body reach the generic catch branch and mark the task
            // failed (3).
            if (!response.isSuccessful) {
                throw HttpException(response)
            }
            val body = response.body() ?: throw HttpException(response)
            source = body.source()
            // Without a network the task is left as is, and runLoop's own network check then ends
            // the loop.
            if (!VDiskApp.getInstance().networkMonitor.hasNetwork) {
                VLogger.instance.i("DownloadM", "DTask{${task.localName}} stop saving because net unavailable 1")
                return
            }
            // 设置文件
            val taskDao = VDiskDb.INSTANCE.downloadTaskDao
            val tempFile = VDiskFileManager.getTempFileOf(task)
            if (!tempFile.exists()) {
                tempFile.createNewFile()
            }
            val targetFile = VDiskFileManager.getDownloadFileOf(task)
            // A stale target is removed so that the later rename of the temp file can take its
            // place.
            if (targetFile.exists()) {
                targetFile.delete()
            }
            // 每秒写一次进度
            var mileage = tempFile.length() // 当前展示的里程
            var lastFeedbackTime = System.currentTimeMillis()
            VLogger.instance.i("DownloadM", "Start save DTask{${task.localName}}, $mileage - ${task.bytes}")
            source = body.source()
            sink = Okio.buffer(Okio.appendingSink(tempFile))
            var readCount = source.read(sink.buffer(), 8192)
            while (readCount > 0) {
                // Rechecked for every chunk: a pause, requeue or failure set through taskHolder
                // makes currentTask null and ends the download here.
                task = currentTask() ?: return
                if (!VDiskApp.getInstance().networkMonitor.hasNetwork) {
                    VLogger.instance.i("DownloadM", "DTask{${task.localName}} stop saving because net unavailable 2")
                    return
                }
                mileage += readCount
                // Progress is written at most about once per second rather than for every chunk.
                if (System.currentTimeMillis() - lastFeedbackTime > 1000) {
                    task.downloadBytes = mileage
                    taskDao.update(task)
                    lastFeedbackTime = System.currentTimeMillis()
                }
                // The next chunk is read before the buffered one is emitted to the file; the flush
                // below writes whatever remains.
                readCount = source.read(sink.buffer(), 8192)
                sink.emit()
            }
            task = currentTask() ?: return
            if (!VDiskApp.getInstance().networkMonitor.hasNetwork) {
                VLogger.instance.i("DownloadM", "DTask{${task.localName}} stop saving because net unavailable 3")
                return
            }
            // 完成了才把临时文件移过去
            sink.flush()
            finishDownload(task, tempFile, targetFile)
            VLogger.instance.i("DownloadM", "Save ${targetFile.name} success")
        } catch (e: Exception) {
            // task is the held object, so its status reflects a pause made from another thread. A
            // socket or host error while still downloading waits one second and returns without
            // marking failure, so the task keeps status 1.
            if (e is UnknownHostException || e is SocketException) {
                if (task.status == 1) {
                    VLogger.instance.i("DownloadM", "DTask{${task.localName}} retry after 1s for SocketException")
                    try {
                        Thread.sleep(1000)
                    } catch (e1: Exception) {
                        // do nothing
                    }
                } else if (task.status == 2) {
                    VLogger.instance.i("DownloadM", "DTask{${task.localName}} canceled and throw SocketException")
                }
            } else if (e is IOException && task.status == 2) {
                // An I/O error on a paused task is treated as part of its cancellation and only
                // logged.
                VLogger.instance.i("DownloadM", "DTask{${task.localName}} canceled and throw IOException")
            } else {
                // 其他异常标记任务失败
                taskHolder.updateStatus(3, true)
                VLogger.instance.e("DownloadM", e)
            }
        } catch (e: OutOfMemoryError) {
            // 内存不足时标记任务失败
            taskHolder.updateStatus(3, true)
            VLogger.instance.e("DownloadM", e)
        } finally {
            // Close errors are ignored; a return inside try still reaches this block.
            try {
                source?.close()
                sink?.close()
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    /**
     * 订阅添加任务的结果并吐司提示
     */
    private fun subscribeWithToast(completable: Completable): Disposable {
        // Results are shown on the main scheduler, and the success toast appears only when the
        // Completable completes.
        return completable
            .observeOn(RxSchedulers.main)
            .subscribe({
                ToastUtils.showToastResApp(R.string.append_download_task_success)
            }, {
                showToastError(it)
            })
    }

    /**
     * 异常处理
     */
    fun showToastError(e: Throwable) {
        // Any other error, including HTTP and network failures, falls back to the generic
        // download-failed message.
        if (e is TaskDuplicateException) {
            ToastUtils.showToastResApp(R.string.download_task_duplicate)
        } else if (e is InitTaskFailException) {
            ToastUtils.showToastResApp(R.string.append_download_task_fail)
        } else {
            ToastUtils.showToastResApp(R.string.download_failed)
        }
    }

    /**
     * 重置队列状态，清空当前任务
     */
    private fun resetLoopState() {
        // Called on both completion and error of the loop, so a later startLoop can run again.
        looping = false
        taskHolder.setTask(null)
        loopingAccount = null
    }

    /**
     * 开始一个下载队列，从指定账号依次取出待下载任务执行
     */
    @SuppressLint("CheckResult")
    private fun runLoop(account: String, onTaskEmitted: () -> Unit) {
        // Example: while a loop for account A runs, startLoop(A) logs and returns, but
        // startLoop(B) throws IllegalStateException, which inside appendTask becomes that
        // Completable's error.
        if (looping) {
            if (loopingAccount != null && loopingAccount != account) {
                throw IllegalStateException("下载队列执行中，不能切换帐号，需要先停止队列")
            }
            VLogger.instance.i("DownloadM", "already looping")
            return
        }
        // 无网络时不启动
        if (!VDiskApp.getInstance().networkMonitor.hasNetwork) {
            return
        }
        val taskDao = VDiskDb.INSTANCE.downloadTaskDao
        Observable.create<DownloadTask> { emitter ->
            looping = true
            loopingAccount = account
            // Runs on the single scheduler; each pass takes the head task, marks it downloading
            // and emits it, until the network is lost, the queue is empty or the emitter is
            // disposed.
            while (!emitter.isDisposed) {
                // 检查网络
                if (!VDiskApp.getInstance().networkMonitor.hasNetwork) {
                    VLogger.instance.i("DownloadM", "stop loop because net unavailable")
                    break
                }
                // 从头部取任务更新状态
                val task = taskDao.getNextPendingTask(account) ?: break
                // Marked 1 before emission so that currentTask in runDownload accepts it.
                if (task.status != 1) {
                    task.status = 1
                    taskDao.update(task)
                }
                VLogger.instance.i("DownloadM", "Emitter DTask{${task.localName}}")
                onTaskEmitted()
                emitter.onNext(task)
            }
            if (!emitter.isDisposed) {
                emitter.onComplete()
            }
        }.subscribeOn(RxSchedulers.single).flatMap {
            // The emitted object becomes the held task, so status changes made through taskHolder
            // act on what runDownload uses. When refreshUrl returns Observable.just, the download
            // runs inside onNext, so the loop waits for it before fetching the next task.
            taskHolder.setTask(it)
            refreshUrl(it)
        }.map {
            runDownload()
            ""
        }.ignoreElements().subscribe({
            // Completion and error both clear the loop state; an error also marks the held task
            // failed (3).
            resetLoopState()
        }, {
            it.printStackTrace()
            taskHolder.updateStatus(3, true)
            resetLoopState()
            VLogger.instance.e("DownloadM", it)
        })
    }
}
