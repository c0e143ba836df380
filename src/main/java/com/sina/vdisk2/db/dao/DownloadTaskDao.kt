package com.sina.vdisk2.db.dao

import androidx.room.Delete
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.sina.vdisk2.db.entity.DownloadTask
import io.reactivex.Flowable

/**
 * Status codes follow DownloadStatus: <= 1 is pending, < 4 is unfinished, 4 is completed.
 * getNextPendingTask picks the lowest priority value, while getTopPriority returns the highest, or
 * null when nothing is pending. With IGNORE, insert returns -1 for a conflicting row. A null
 * pathOrCopyRef matches no rows, because = NULL is never true in SQL. Flowables re-emit on every
 * download_task change.
 */
@Dao
interface DownloadTaskDao {

    /**
     * insert download task
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(task: DownloadTask): Long

    /**
     * update download tasks
     */
    @Update
    fun update(vararg task: DownloadTask): Int

    /**
     * delete download tasks
     */
    @Delete
    fun delete(vararg task: DownloadTask)

    /**
     * get download task by id
     */
    @Query("SELECT * FROM download_task WHERE _id = :pkey LIMIT 1")
    fun getById(pkey: Long): DownloadTask?

    /**
     * get top priority by [uid]
     */
    @Query("SELECT priority FROM download_task WHERE uid =:uid AND status <= 1 ORDER BY priority DESC LIMIT 1")
    fun getTopPriority(uid: String): Long?

    /**
     * query tasks by [uid] and [pathOrCopyRef]
     */
    @Query("SELECT * FROM download_task WHERE uid =:uid AND path_or_copy_ref = :pathOrCopyRef")
    fun getTasksByPath(uid: String, pathOrCopyRef: String?): List<DownloadTask>

    /**
     * observe download tasks by [uid] and [pathOrCopyRef]
     */
    @Query("SELECT * FROM download_task WHERE uid =:uid AND path_or_copy_ref = :pathOrCopyRef")
    fun observeTasksByPath(uid: String, pathOrCopyRef: String?): Flowable<List<DownloadTask>>

    /**
     * query tasks by [uid] and [pathOrCopyRef]
     */
    @Query("SELECT * FROM download_task WHERE uid = :uid AND path_or_copy_ref = :pathOrCopyRef LIMIT 1")
    fun getTaskByPath(uid: String, pathOrCopyRef: String?): DownloadTask?

    /**
     * get completed tasks by [uid] and [sha1]
     */
    @Query("SELECT * FROM download_task WHERE uid = :uid AND sha1 = :sha1 AND status = 4")
    fun getCompletedTasksBySha1(uid: String, sha1: String?): List<DownloadTask>

    /**
     * observe tasks by [uid]
     */
    @Query("SELECT * FROM download_task WHERE uid = :uid AND status < 4 ORDER BY create_time ASC")
    fun observeUnfinishedTasks(uid: String): Flowable<List<DownloadTask>>

    /**
     * observe tasks by [uid]
     */
    @Query("SELECT * FROM download_task WHERE uid =:uid AND status <= 1")
    fun observePendingTasks(uid: String): Flowable<List<DownloadTask>>

    /**
     * query tasks by [uid]
     */
    @Query("SELECT * FROM download_task WHERE uid = :uid AND status < 4 ORDER BY priority ASC")
    fun getUnfinishedTasks(uid: String): List<DownloadTask>

    /**
     * query tasks by [uid]
     */
    @Query("SELECT * FROM download_task WHERE uid =:uid AND status <= 1 ORDER BY priority ASC LIMIT 1")
    fun getNextPendingTask(uid: String): DownloadTask?

    /**
     * query tasks by [uid]
     */
    @Query("SELECT * FROM download_task WHERE uid = :uid AND status = 4 ORDER BY create_time DESC")
    fun getCompletedTasks(uid: String): List<DownloadTask>

    /**
     * observe tasks by [uid]
     */
    @Query("SELECT * FROM download_task WHERE uid = :uid AND status = 4 ORDER BY create_time DESC")
    fun observeCompletedTasks(uid: String): Flowable<List<DownloadTask>>

    /**
     * observe unfinished tasks count by [uid]
     */
    @Query("SELECT count(_id) FROM download_task WHERE uid = :uid AND status < 4")
    fun observeUnfinishedCount(uid: String): Flowable<Long>

}
