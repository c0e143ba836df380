package com.sina.vdisk2.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.sina.vdisk2.db.entity.UploadTask
import io.reactivex.Flowable

/**
 * Status codes follow DownloadStatus: <= 1 is pending, < 4 is unfinished, 4 is completed. insert
 * returns one id per task, with -1 for each one skipped by IGNORE. getNextPendingTask picks the
 * lowest priority value, and getTopPriority returns the highest, or null when nothing is pending.
 * getUnfinishedTasks has no ORDER BY, so its order is unspecified.
 */
@Dao
interface UploadTaskDao {

    /**
     * insert upload task
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(vararg task: UploadTask): Array<Long>

    /**
     * update upload tasks
     */
    @Update
    fun update(vararg task: UploadTask): Int

    /**
     * delete upload tasks
     */
    @Delete
    fun delete(vararg task: UploadTask)

    /**
     * delete upload tasks
     */
    @Delete
    fun deleteTasks(tasks: List<UploadTask>)

    /**
     * observe tasks by [uid]
     */
    @Query("SELECT * FROM upload_task WHERE uid = :uid AND status < 4")
    fun observeUnfinishedTasks(uid: String): Flowable<List<UploadTask>>

    /**
     * observe tasks by [uid]
     */
    @Query("SELECT * FROM upload_task WHERE uid =:uid AND status <= 1")
    fun observePendingTasks(uid: String): Flowable<List<UploadTask>>

    /**
     * query tasks by [uid]
     */
    @Query("SELECT * FROM upload_task WHERE uid = :uid AND status < 4")
    fun getUnfinishedTasks(uid: String): List<UploadTask>

    /**
     * query tasks by [uid]
     */
    @Query("SELECT * FROM upload_task WHERE uid =:uid AND status <= 1 ORDER BY priority ASC LIMIT 1")
    fun getNextPendingTask(uid: String): UploadTask?

    /**
     * get top priority by [uid]
     */
    @Query("SELECT priority FROM upload_task WHERE uid =:uid AND status <= 1 ORDER BY priority DESC LIMIT 1")
    fun getTopPriority(uid: String): Long?

    /**
     * query tasks by [uid]
     */
    @Query("SELECT * FROM upload_task WHERE uid = :uid AND status = 4 ORDER BY create_time DESC")
    fun getCompletedTasks(uid: String): List<UploadTask>

    /**
     * observe tasks by [uid]
     */
    @Query("SELECT * FROM upload_task WHERE uid = :uid AND status = 4 ORDER BY create_time DESC")
    fun observeCompletedTasks(uid: String): Flowable<List<UploadTask>>

    /**
     * get task by [pkey]
     */
    @Query("SELECT * FROM upload_task WHERE _id = :pkey LIMIT 1")
    fun getById(pkey: Long): UploadTask?

    /**
     * observe unfinished tasks count by [uid]
     */
    @Query("SELECT count(_id) FROM upload_task WHERE uid = :uid AND status < 4")
    fun observeUnfinishedCount(uid: String): Flowable<Long>
}
