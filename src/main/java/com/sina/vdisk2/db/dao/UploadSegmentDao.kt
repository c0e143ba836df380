package com.sina.vdisk2.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.sina.vdisk2.db.entity.UploadSegment

/**
 * FAIL throws on a conflicting row. Room inserts the list in one transaction, so no segment from
 * that call is kept. SUM over no rows is NULL, which is read as 0 for the Long return. A null
 * uploadId matches no rows.
 */
@Dao
interface UploadSegmentDao {

    /**
     * insert segments
     */
    @Insert(onConflict = OnConflictStrategy.FAIL)
    fun insertSegments(segments: List<UploadSegment>): Array<Long>

    /**
     * get segments by [uid] and [uploadId]
     */
    @Query("SELECT * FROM upload_segment WHERE uid = :uid AND upload_id = :uploadId ORDER BY segment_num")
    fun getSegments(uid: String, uploadId: String?): List<UploadSegment>

    /**
     * get total upload bytes by [uid] and [uploadId]
     */
    @Query("SELECT SUM(upload_bytes) AS total FROM upload_segment WHERE uid = :uid AND upload_id = :uploadId")
    fun getTotalUploadedBytes(uid: String, uploadId: String?): Long

    /**
     * update segments
     */
    @Update
    fun update(vararg segment: UploadSegment): Int

    /**
     * delete segments by [uid] and [uploadId]
     */
    @Query("DELETE FROM upload_segment WHERE uid = :uid AND upload_id = :uploadId")
    fun deleteSegments(uid: String?, uploadId: String?)
}
