/*
 * Keeps a persisted upload queue per account and runs it on one loop that takes the next pending
 * task from the database, computes its SHA-1 once, and uploads it. A file of up to 4 MiB goes in a
 * single request; a larger file goes as server-planned segments whose rows are stored, so an
 * interrupted upload resumes from its unfinished segments. The public methods change task rows on
 * the io scheduler and then start the loop, or pause, delete or cancel work. The fields looping,
 * activeAccount, workingTask and currentCall are shared by these actions, the loop thread and the
 * network observer, and resetState clears them when the loop ends. Losing the network cancels the
 * current request and stops the loop; regaining it restarts the loop for the current account.
 */
package com.sina.vdisk2.ui.sync.upload

import com.sina.mail.lib.common.utils.DigestUtil
import com.sina.mail.lib.common.utils.FileDirProvider
import com.sina.mail.lib.common.utils.RxSchedulers
import com.sina.mail.lib.common.utils.VLogger
import com.sina.vdisk2.VDiskApp
import com.sina.vdisk2.db.VDiskDb
import com.sina.vdisk2.db.dao.UploadTaskDao
import com.sina.vdisk2.db.entity.FileMeta
import com.sina.vdisk2.db.entity.UploadSegment
import com.sina.vdisk2.db.entity.UploadTask
import com.sina.vdisk2.error.ApiException
import com.sina.vdisk2.error.EmptyFileException
import com.sina.vdisk2.error.FileMetaNotFountException
import com.sina.vdisk2.error.FileNotFountException
import com.sina.vdisk2.error.IllegalPathException
import com.sina.vdisk2.error.InitTaskFailException
import com.sina.vdisk2.error.TaskCanceledException
import com.sina.vdisk2.error.TaskDuplicateException
import com.sina.vdisk2.error.VException
import com.sina.vdisk2.rest.ApiManager
import com.sina.vdisk2.rest.pojo.BaseApiError
import com.sina.vdisk2.rest.pojo.FileMetaPojo
import com.sina.vdisk2.rest.pojo.SegmentsPojo
import com.sina.vdisk2.ui.auth.AccountManager
import com.sina.vdisk2.ui.file.FileManager
import com.sina.vdisk2.ui.sync.SyncService
import com.sina.vdisk2.utils.toast.mimeType
import com.google.gson.JsonElement
import com.sina.mail.lib.common.ext.appendSuffix
import com.sina.mail.lib.common.ext.joinWith
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import retrofit2.Call
import java.io.File
import java.io.IOException
import java.net.SocketException

object UploadManager {
    private const val TAG = "UploadM"

    // task status values
    private const val PENDING = 0
    private const val WORKING = 1
    private const val PAUSE = 2
    private const val ERROR = 3
    private const val COMPLETE = 4

    // segment status values
    private const val SEGMENT_PENDING = 1
    private const val SEGMENT_ERROR = 3
    private const val SEGMENT_COMPLETE = 4

    // results of initTask
    private const val ADD_SUCCESS = 0
    private const val ADD_FAIL = 2

    // 4 MiB
    private const val SMALL_FILE_UPLOAD_MAX_SIZE = 4194304L
    /**
     * This is also the segment size used to count segments and compute their byte ranges, so a
     * file past the single-request limit splits into at least two segments.
     */
    private const val UPLOAD_SEGMENT_MAX_SIZE = 4194304L

    private val comparatorLazy = lazy {
        TaskOrderComparator
    }
    /**
     * Used only to sort the finished and pending lists.
     */
    private val comparator by comparatorLazy
    private val repoLazy = lazy {
        UploadRepo()
    }
    /**
     * The loop sets this when it starts and resetState clears it; runUploadLoop checks it so that
     * a second loop is not started.
     */
    @Volatile
    private var looping = false
    private val repo by repoLazy
    /**
     * The uid the running loop reads tasks for; a start request for another uid throws while the
     * loop runs.
     */
    @Volatile
    private var activeAccount: String? = null
    /**
     * The request in flight for the current upload, handed over by UploadRepo callbacks. Pausing,
     * deleting and network loss cancel it to interrupt a blocked upload. It is cleared before each
     * task and in resetState.
     */
    @Volatile
    private var currentCall: Call<*>? = null

    /**
     * Subscribes to network changes on first access to the object, so the loop can be interrupted
     * or restarted from then on.
     */
    init {
        observeNetwork()
    }

    /**
     * Holds the very instance the loop is uploading, so a status set through it is seen by the
     * loop's exception handling.
     */
    private var workingTask = WorkingTaskHolder()

    fun countTasks(uid: String): Flowable<Long> {
        return VDiskDb.INSTANCE.uploadTaskDao.observeUnfinishedCount(uid)
    }

    /**
     * Unlike the finished and pending lists, this list keeps the DAO's order and is not re-sorted.
     */
    fun observeAllTasks(uid: String): Flowable<List<UploadTask>> {
        return VDiskDb.INSTANCE.uploadTaskDao.observeUnfinishedTasks(uid)
                .distinctUntilChanged()
    }

    /**
     * distinctUntilChanged drops a list equal to the previous one before it is sorted with
     * TaskOrderComparator.
     */
    fun observeFinishedTasks(uid: String): Flowable<List<UploadTask>> {
        return VDiskDb.INSTANCE.uploadTaskDao.observeCompletedTasks(uid)
                .distinctUntilChanged()
                .map { tasks ->
                    tasks.sortedWith(comparator)
                }
    }

    fun observePendingTasks(uid: String): Flowable<List<UploadTask>> {
        return VDiskDb.INSTANCE.uploadTaskDao.observePendingTasks(uid)
                .distinctUntilChanged()
                .map { tasks ->
                    tasks.sortedWith(comparator)
                }
    }

    /**
     * Sets PAUSE on every unfinished task not already paused in one batch update, then pauses the
     * working task and cancels its request.
     */
    fun pauseAllTasks(uid: String) {
        Completable.fromAction {
            val dao = VDiskDb.INSTANCE.uploadTaskDao
            val tasks = dao.getUnfinishedTasks(uid).filterNot { task->
                task.status == PAUSE
            }

            tasks.forEach { task ->
                task.status = PAUSE
            }

            dao.update(*tasks.toTypedArray())


            // Sets PAUSE on the loop's own instance too, so when the cancelled call throws, the
            // loop logs the exception instead of marking the task ERROR.
            workingTask.updateStatus(PAUSE, dao)

            currentCall?.let {call->
                if (!call.isCanceled) {
                    call.cancel()
                }
            }

        }.subscribeOn(RxSchedulers.ioScheduler)
                .subscribe()
    }

    fun startTask(task: UploadTask) {
        VLogger.instance.info(TAG, "UI start Task{${task.filename}}")
        Completable.fromAction {

            // The match is by pkey. Any task is accepted while nothing is uploading, since the
            // working pkey is then null.
            if (workingTask.task?.pkey != task.pkey) {

                val dao = VDiskDb.INSTANCE.uploadTaskDao

                // Only paused or failed tasks are reset to PENDING, on a copy so the caller's
                // object stays unchanged; the loop is started in every case.
                if (task.status == PAUSE || task.status == ERROR) {
                    val t = task.copy().apply {
                        status = PENDING
                    }

                    val result = dao.update(t)

                    VLogger.instance.info(TAG, "Task{${t.filename}} start, result = $result")
                }
                // Returns at once if a loop is already running for this uid and throws for another
                // uid; the subscriber's error handler logs that exception.
                startLoop(task.uid)
            } else {
                VLogger.instance.info(TAG, "Task{${task.filename}} already working")
            }
        }.subscribeOn(RxSchedulers.ioScheduler)
                .subscribe({}, { e -> VLogger.instance.error(TAG, e) })
    }

    fun pauseTask(task: UploadTask) {
        VLogger.instance.info(TAG, "UI pause Task{${task.filename}}")
        Completable.fromAction {
            val dao = VDiskDb.INSTANCE.uploadTaskDao

            // With pause true, the working task is set to PAUSE in memory and in the database and
            // its call is cancelled; any other task is read fresh from the database.
            val t = getTask(task.pkey!!, dao, true)

            t?.let {
                // For the working task getTask has already set PAUSE, so this branch only updates
                // tasks that are not being uploaded.
                if (t.status == PENDING || t.status == WORKING) {
                    t.status = PAUSE
                    dao.update(t)

                    VLogger.instance.info(TAG, "Task{${task.filename}} paused")
                } else {
                    VLogger.instance.info(TAG, "Task{${task.filename}} no need pause, status = ${t.status}")
                }
            }
        }.subscribeOn(RxSchedulers.ioScheduler)
                .subscribe()
    }

    fun restartAllTasks(uid: String) {
        Completable.fromAction {
            val dao = VDiskDb.INSTANCE.uploadTaskDao

            // Only paused or failed tasks are reset to PENDING; tasks already PENDING or WORKING
            // keep their status.
            val tasks = dao.getUnfinishedTasks(uid).filter { task ->
                task.status != PENDING && task.status != WORKING
            }

            tasks.forEach { task ->
                task.status = PENDING
            }

            dao.update(*tasks.toTypedArray())

            startLoop(uid)
        }.subscribeOn(RxSchedulers.ioScheduler)
                .subscribe()
    }

    fun deleteTask(task: UploadTask) {
        VLogger.instance.info(TAG, "UI delete Task{${task.filename}}")
        Completable.fromAction {
            val dao = VDiskDb.INSTANCE.uploadTaskDao

            // With pause false the working task is paused in memory only and its call cancelled,
            // with no PAUSE write, since the row is deleted just below.
            val t = getTask(task.pkey!!, dao, false)

            t?.let {
                // Segment rows are keyed by uid and uploadId; a task with an empty uploadId has no
                // segment rows.
                if (t.uploadId.isNotEmpty()) {
                    VDiskDb.INSTANCE.uploadSegmentDao.deleteSegments(t.uid, t.uploadId)
                }
                dao.delete(t)
                // Only a file under the upload temp directory is removed.
                deleteTempFile(t.localPath)
                VLogger.instance.info(TAG, "Task{${task.filename}} deleted")
            }

        }.subscribeOn(RxSchedulers.ioScheduler)
                .subscribe()
    }

    fun deleteAllCompleteTasks(uid: String) {
        VLogger.instance.info(TAG, "UI delete all complete Tasks}")
        Completable.fromAction {
            val dao = VDiskDb.INSTANCE.uploadTaskDao
            dao.getCompletedTasks(uid)?.also { tasks->
                if (tasks.isNotEmpty()) {
                    tasks.forEach {task ->
                        deleteTempFile(task.localPath)
                        if (task.uploadId.isNotEmpty()) {
                            VDiskDb.INSTANCE.uploadSegmentDao.deleteSegments(task.uid, task.uploadId)
                        }
                    }
                    dao.deleteTasks(tasks)
                }
            }
        }.subscribeOn(RxSchedulers.ioScheduler)
                .subscribe()
    }

    /**
     * Validation errors from addUploadTask become this Completable's error, delivered on the main
     * scheduler. If curAccount emits no account, it completes without adding a task.
     */
    fun addLocalFileTask(localFilePath: String, remoteDir: String): Completable {
        return AccountManager.curAccount
                .subscribeOn(RxSchedulers.ioScheduler)
                .map { account ->
                    addUploadTask(account.uid, remoteDir, localFilePath)
                }
                .observeOn(RxSchedulers.mainScheduler)
                .ignoreElement()
    }

    fun addLocalFilesTask(localFilePaths: List<String>, remoteDir: String): Completable {
        return AccountManager.curAccount
                .subscribeOn(RxSchedulers.ioScheduler)
                .map { account ->
                    localFilePaths.forEach { localPath ->
                        try {
                            // A failure for one path is swallowed so that the remaining paths are
                            // still added; the caller cannot tell which paths failed.
                            addUploadTask(account.uid, remoteDir, localPath)
                        } catch (ignore: Exception) {

                        }
                    }
                }
                .observeOn(RxSchedulers.mainScheduler)
                .ignoreElement()
    }

    /**
     * Synchronized so that pause and delete requests change the working task one at a time. For
     * the working task it returns the loop's own instance after marking it PAUSE and cancelling
     * the call. Otherwise it returns the database row, which may be null.
     */
    @Synchronized
    private fun getTask(id: Long, dao: UploadTaskDao, pause: Boolean): UploadTask? {
        val pkey = workingTask.task?.pkey
        return if (pkey == null || pkey != id) {
            dao.getById(id)
        } else {
            workingTask.updateStatus(PAUSE, if (pause) dao else null)

            currentCall?.let { call ->
                if (!call.isCanceled) {
                    call.cancel()
                }
            }

            VLogger.instance.info(TAG, "WorkingTask{${workingTask.task?.filename}} paused")

            workingTask.task
        }
    }

    private fun startLoop(uid: String) {
        runUploadLoop(uid) {
            // Runs before each task is handed on to be uploaded.
            SyncService.start()
        }
    }

    private fun runUploadLoop(uid: String, onEach: () -> Unit) {
        // A running loop picks up newly pending tasks by itself, so a second start for the same
        // uid just returns. A different uid throws, because the loop only reads tasks for
        // activeAccount.
        if (looping) {
            if (activeAccount != null && activeAccount != uid) {
                throw RuntimeException("上传队列执行中，不能切换帐号，需要先停止队列")
            }
            return
        }

        // No loop starts without a network; observeNetwork starts one when the connection returns.
        if (!VDiskApp.getInstance().networkMonitor.hasNetwork) {
            return
        }

        val dao = VDiskDb.INSTANCE.uploadTaskDao
        // onNext runs the map steps below synchronously on this thread. The next pending-task
        // query therefore runs only after the previous upload has finished, failed or been
        // cancelled.
        Observable.create<UploadTask> { emitter ->
            looping = true
            activeAccount = uid
            // The loop stops when the subscription is disposed, the network drops, or no pending
            // task is left; onComplete then leads to resetState.
            while (true) {
                if (emitter.isDisposed) {
                    break
                } else if (!VDiskApp.getInstance().networkMonitor.hasNetwork) {
                    VLogger.instance.info(TAG, "Stop loop because net unavailable")
                    break
                } else {
                    dao.getNextPendingTask(uid)?.also { task ->

                        var needUpdate = false

                        if (task.status != WORKING) {
                            task.status = WORKING
                            needUpdate = true
                        }

                        // The SHA-1 is computed once, on first pickup, and stored.
                        if (task.sha1.isEmpty()) {
                            task.sha1 = DigestUtil.digest(File(task.localPath), DigestUtil.Algorithm.SHA1)
                            needUpdate = true
                        }

                        if (needUpdate) {
                            dao.update(task)
                        }

                        VLogger.instance.info(TAG, "Task{${task.filename}} emitted")
                        onEach()
                        emitter.onNext(task)
                    } ?: break
                }
            }
            if (!emitter.isDisposed) {
                emitter.onComplete()
            }
        }.subscribeOn(RxSchedulers.singleThreadScheduler2)
                .map { uploadTask ->
                    workingTask.task = uploadTask
                    // Drops the previous task's call before this task's requests register their
                    // own.
                    currentCall = null
                    var result: FileMetaPojo? = null
                    try {
                        // A file of exactly 4194304 bytes still uses the single request because
                        // the test is <=; one more byte switches to segments.
                        result = if (uploadTask.bytes <= SMALL_FILE_UPLOAD_MAX_SIZE) {
                            smallUpload(uploadTask)
                        } else {
                            segmentUpload(uploadTask)
                        }

                        uploadTask.status = COMPLETE
                        uploadTask.uploadBytes = uploadTask.bytes
                        // The stored path and filename are replaced by the path in the server's
                        // response.
                        uploadTask.path = result.path
                        uploadTask.filename = result.path.substringAfterLast("/")
                        dao.update(uploadTask)
                        deleteTempFile(uploadTask.localPath)

                    } catch (e: Exception) {
                        // Exceptions are sorted by the task's in-memory status. A SocketException
                        // while still WORKING waits one second and leaves the task WORKING. Errors
                        // after a pause or cancel are only logged. Anything else sets ERROR with
                        // the API code, or 0, and saves it. No exception leaves this block, so the
                        // loop goes on to the next task.
                        if (e is SocketException) {
                            if (uploadTask.status == WORKING) {
                                VLogger.instance.info(TAG, "Task{${uploadTask.filename}} retry after 1s for SocketException")
                                try {
                                    Thread.sleep(1000)
                                } catch (e: Exception) {
                                }
                            } else if (uploadTask.status == PAUSE) {
                                VLogger.instance.info(TAG, "Task{${uploadTask.filename}} call canceled and throw SocketException")
                            }
                        } else if (e is IOException && (uploadTask.status == PAUSE || currentCall?.isCanceled == true)) {
                            VLogger.instance.info(TAG, "Task{${uploadTask.filename}} call canceled and throw IOException")
                        } else if (e is TaskCanceledException) {
                            VLogger.instance.info(TAG, "Task{${uploadTask.filename}} already canceled before execute")
                        } else {
                            VLogger.instance.error(TAG, e)
                            uploadTask.status = ERROR
                            if (e is ApiException) {
                                uploadTask.errorCode = e.code
                            } else {
                                uploadTask.errorCode = 0
                            }
                            dao.update(uploadTask)
                        }
                    }

                    // result stays null after a failure, which skips the metadata save below.
                    return@map Pair(uploadTask, result)
                }
                .map { pair ->
                    pair.second?.also { metaPojo ->
                        FileManager.saveFileMeta(pair.first.uid, metaPojo)
                    }

                    pair.first
                }
                .ignoreElements()
                .subscribe(
                        {
                            // Both completion and error clear the shared state, so a later
                            // startLoop can run again.
                            resetState()
                        },
                        { e ->
                            resetState()
                            VLogger.instance.error(TAG, e)
                        })
    }

    private fun smallUpload(task: UploadTask): FileMetaPojo {
        val dao = VDiskDb.INSTANCE.uploadTaskDao

        var lastUpdateProgress = 0L
        // The first callback always writes, because lastUpdateProgress starts at 0. After a write
        // at time T, callbacks at T+300 ms and T+900 ms are skipped and one at T+1200 ms writes.
        val json = repo.uploadFile(task, { fileBytes ->
            task.uploadBytes = fileBytes

            val current = System.currentTimeMillis()

            if (current - lastUpdateProgress > 1000) {
                dao.update(task)
                lastUpdateProgress = current
            }
        }, { call ->
            currentCall = call
        })

        // A response with a non-empty path counts as success; any other response is read as an API
        // error body.
        return parseFileMeta(json) ?: throw parseApiError(json)
    }

    /**
     * Returns null both when the JSON does not map and when the mapped object has an empty path,
     * so callers can try reading the same JSON as a segment plan or an error.
     */
    private fun parseFileMeta(json: JsonElement): FileMetaPojo? {
        try {
            ApiManager.vdiskApiGson.fromJson(json, FileMetaPojo::class.java)?.also { pojo ->
                if (!pojo?.path.isNullOrEmpty()) {
                    return pojo
                }
            }
        } catch (e: Exception) {
        }

        return null
    }

    /**
     * Builds an ApiException from the error body, or a plain ApiException when the body cannot be
     * parsed.
     */
    private fun parseApiError(json: JsonElement): VException {
        try {
            ApiManager.vdiskApiGson.fromJson(json, BaseApiError::class.java).also { errorBody ->
                return ApiException(errorBody)
            }
        } catch (e: Exception) {
        }

        return ApiException()
    }

    /**
     * Runs in three phases. With no stored uploadId or uploadKey, it asks the server for a segment
     * plan and stores it. It then uploads each stored segment that is not complete, and finally
     * sends the joined md5 values to finish the upload. Because the ids and segment rows are
     * saved, a paused or failed task resumes with only its unfinished segments.
     */
    private fun segmentUpload(task: UploadTask): FileMetaPojo {
        val dao = VDiskDb.INSTANCE.uploadTaskDao
        val segmentDao = VDiskDb.INSTANCE.uploadSegmentDao

        if (task.uploadId.isEmpty() || task.uploadKey.isEmpty()) {

            // Rounds up: 10,000,000 bytes gives 2 full segments plus a remainder, so 3; exactly
            // 8,388,608 bytes gives 2.
            val segmentCount = ((task.bytes / UPLOAD_SEGMENT_MAX_SIZE)
                    + if (task.bytes % UPLOAD_SEGMENT_MAX_SIZE == 0L) 0 else 1)

            val json = repo.queryUploadSegment(task, segmentCount) { call ->
                currentCall = call
            }

            // If the query returns file metadata instead of a plan, no data is sent and the task
            // is completed at once.
            val metaPojo = parseFileMeta(json)
            if (metaPojo != null) {
                task.status = COMPLETE
                dao.update(task)
                return metaPojo
            } else {
                val segmentsPojo = try {
                    ApiManager.vdiskApiGson.fromJson(json, SegmentsPojo::class.java)
                } catch (e: Exception) {
                    null
                }

                if (segmentsPojo == null) {
                    throw parseApiError(json)
                } else {
                    val uploadId = segmentsPojo.uploadId
                    // A plan missing its uploadId, uploadKey or segment signatures is treated as
                    // an API error.
                    if (uploadId.isNullOrEmpty()) {
                        throw parseApiError(json)
                    }
                    val uploadKey = segmentsPojo.uploadKey
                    if (uploadKey.isNullOrEmpty()) {
                        throw parseApiError(json)
                    }
                    val segmentSigns = segmentsPojo.segmentSigns
                    if (segmentSigns.isNullOrEmpty()) {
                        throw parseApiError(json)
                    }

                    task.uploadId = uploadId
                    task.uploadKey = uploadKey
                    dao.update(task)

                    val segments = ArrayList<UploadSegment>()
                    // Each segment's byte range comes from its segment number, not from the
                    // position of its entry in the map.
                    segmentSigns.entries.forEach { entry ->
                        val range = getSegmentRange(task, entry.value.segmentNum)

                        val segment = UploadSegment(
                                null,
                                task.uid,
                                task.uploadId,
                                entry.value.segmentNum,
                                entry.value.uri,
                                "",
                                SEGMENT_PENDING,
                                range.first,
                                range.second,
                                0
                        )

                        segments.add(segment)
                    }

                    // Any old rows for this uploadId are removed before the new plan is inserted,
                    // so the plan is not stored twice.
                    segmentDao.deleteSegments(task.uid, task.uploadId)

                    segmentDao.insertSegments(segments)
                }
            }
        }

        // Read back from the database, on a resume as well; the md5 values are later joined in
        // this list's order.
        val segments = segmentDao.getSegments(task.uid, task.uploadId)

        var lastUpdateProgress = 0L
        segments.forEach { segment ->
            try {
                // A segment completed in an earlier attempt is skipped, but its stored md5 is
                // still used for completion.
                if (segment.status == SEGMENT_COMPLETE) return@forEach

                // Throttled like smallUpload, but lastUpdateProgress is shared across segments.
                // Each write also recomputes the task's uploadBytes from all of its segment rows.
                segment.md5 = repo.uploadSegment(segment, File(task.localPath), { fileBytes ->
                    segment.uploadBytes = fileBytes

                    val current = System.currentTimeMillis()

                    if (current - lastUpdateProgress > 1000) {
                        segmentDao.update(segment)
                        refreshTaskStatus(task)
                        lastUpdateProgress = current
                    }
                }, { call ->
                    currentCall = call
                })

                segment.status = SEGMENT_COMPLETE
                segmentDao.update(segment)
            } catch (e: Exception) {
                // A failed segment restarts from byte 0 next time. The exception is rethrown so
                // the loop chooses between retry, pause and ERROR.
                segment.uploadBytes = 0L
                segment.status = SEGMENT_ERROR
                segmentDao.update(segment)

                refreshTaskStatus(task)
                throw e
            }
        }

        val segment = segments.joinWith { it.md5 }
        val json = repo.completeUpload(task, segment) { call ->
            currentCall = call
        }

        return parseFileMeta(json) ?: throw parseApiError(json)
    }

    /**
     * Called only from the loop's completion and error callbacks.
     */
    private fun resetState() {
        looping = false
        workingTask.task = null
        activeAccount = null
        currentCall = null
    }

    /**
     * On connection loss it cancels the current call, and the loop then stops at its next network
     * check. On reconnect it looks up the current account and starts the loop for it. A
     * RuntimeException from startLoop, raised when a loop for another account is running, is
     * logged so this subscription stays alive.
     */
    private fun observeNetwork() {
        VDiskApp.getInstance().networkMonitor.obNetAvailableChange
                .filter { isConnected ->
                    if (!isConnected) {
                        currentCall?.let { call ->
                            if (!call.isCanceled) {
                                call.cancel()
                            }
                        }
                    }

                    isConnected
                }
                .flatMapMaybe {
                    AccountManager.curAccount
                }
                .subscribe {
                    VLogger.instance.info(TAG, "Start loop because net available")

                    try {
                        startLoop(it.uid)
                    } catch (e: RuntimeException) {
                        VLogger.instance.error(TAG, e)
                    }
                }
    }

    /**
     * A WORKING task sorts first. Otherwise the lower priority comes first: priorities 3 and 7
     * give -4, so the task with 3 comes first. Because initTask assigns increasing priorities,
     * earlier-added tasks come before later ones.
     */
    private object TaskOrderComparator : Comparator<UploadTask> {
        override fun compare(o1: UploadTask, o2: UploadTask): Int {
            return when {
                o1.status == WORKING -> -1
                o2.status == WORKING -> 1
                else -> (o1.priority - o2.priority).toInt()
            }
        }

    }

    /**
     * Its synchronized accessors and updateStatus make the loop thread and the io-thread actions
     * take turns on the working task. updateStatus changes the held instance and writes it only
     * when a dao is passed. It does nothing when no task is held or the status is already equal.
     */
    private class WorkingTaskHolder {
        var task: UploadTask? = null
            @Synchronized
            get
            @Synchronized
            set

        @Synchronized
        fun updateStatus(status: Int, dao: UploadTaskDao?) {
            task?.also { task ->
                if (task.status != status) {
                    task.status = status
                    dao?.also {
                        VDiskDb.INSTANCE.uploadTaskDao.update(task)
                    }
                }
            }
        }
    }


    /**
     * Deletes the file only when its path starts with the absolute path of the upload temp
     * directory; a failure is printed and ignored.
     */
    private fun deleteTempFile(localPath: String) {
        VLogger.instance.debug("localPath",localPath)
        val dir = FileDirProvider().uploadTempRootDir
        val tempPath = dir.absolutePath
        if (localPath.startsWith(tempPath)) {
            try {
                val tempFile = File(localPath)
                if (tempFile.exists()) {
                    tempFile.delete()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Checks in order that the remote directory metadata exists, the local file exists and is not
     * empty, and the target is a non-empty folder. Each failed check throws its own exception,
     * which addLocalFileTask passes to its caller.
     */
    private fun addUploadTask(uid: String, remoteDir: String, localFilePath: String) {
        val dir = FileManager.getLocalFile(uid, remoteDir)
        if (dir == null || dir == FileMeta.EMPTY) {
            throw FileMetaNotFountException()
        }
        val file = File(localFilePath)
        if (!file.exists()) {
            throw FileNotFountException()
        } else if (file.length() == 0L) {
            throw EmptyFileException()
        } else if (!dir.isFolder || dir.isEmpty) {
            throw IllegalPathException()
        } else {
            val fileName = file.name
            val localPath = file.absolutePath
            val fsId = dir.root
            val remotePath = dir.path.appendSuffix("/") + fileName
            val mimeType = file.mimeType
            val bytes = file.length()
            val createTime = System.currentTimeMillis()
            val task = UploadTask(null, uid, localPath, fsId, remotePath, fileName, mimeType, bytes, "", createTime, PENDING, 0, 0, "", "", 0)

            // After a successful insert, the loop is started at once so the new task gets picked
            // up.
            when (initTask(task)) {
                ADD_SUCCESS -> startLoop(uid)
                1 -> throw TaskDuplicateException()
                ADD_FAIL -> throw InitTaskFailException()
            }
        }
    }

    /**
     * The new task gets one more than the highest priority for its uid, or 0 when the uid has
     * none; for example, a highest of 5 gives 6. An insert that returns no id, or an id of 0 or
     * less, counts as ADD_FAIL.
     */
    private fun initTask(task: UploadTask): Int {
        val dao = VDiskDb.INSTANCE.uploadTaskDao

        task.priority = (dao.getTopPriority(task.uid) ?: -1L) + 1
        task.status = PENDING

        val result = dao.insert(task)

        return if (result.isEmpty() || result[0] <= 0) {
            ADD_FAIL
        } else {
            ADD_SUCCESS
        }
    }

    /**
     * Progress is the sum of uploadBytes over the task's segment rows, so the running segment's
     * bytes count only once they have been written to its row.
     */
    private fun refreshTaskStatus(task: UploadTask) {
        task.uploadBytes = VDiskDb.INSTANCE.uploadSegmentDao.getTotalUploadedBytes(task.uid, task.uploadId)
        VDiskDb.INSTANCE.uploadTaskDao.update(task)
    }

    /**
     * Segment numbers start at 1, and the result is offset and length. For a 10,000,000-byte file,
     * segments 1 and 2 have 4,194,304 bytes each, and segment 3 has offset 8,388,608 and length
     * 1,611,392. A number below 1 gives offset 0.
     */
    private fun getSegmentRange(task: UploadTask, segmentNum: Int): Pair<Long, Long> {
        val bytes = task.bytes
        val segmentSize = UPLOAD_SEGMENT_MAX_SIZE
        val offset = (((segmentNum - 1) * UPLOAD_SEGMENT_MAX_SIZE).let {
            if (it < 0) 0L else it
        })
        val reHoldSegmentSize = if (offset + segmentSize > bytes) {
            bytes - offset
        } else {
            segmentSize
        }
        return Pair(offset, reHoldSegmentSize)
    }
}
