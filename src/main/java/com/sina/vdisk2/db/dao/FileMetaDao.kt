package com.sina.vdisk2.db.dao

import androidx.room.Delete
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.sina.vdisk2.db.entity.FileMeta
import io.reactivex.Flowable
import io.reactivex.Maybe

/**
 * insertFileMetas returns -1 for each row skipped by IGNORE. childrenKey and keyword are used as
 * raw LIKE patterns, so the caller supplies the wildcards. For example, path "/docs" with
 * childrenKey "/docs/%" returns the folder and everything below it. A '%' or '_' inside a name
 * also acts as a wildcard. observeFileMetasInDir returns the folder row plus its direct children.
 * observeFileMetasByIds is a Maybe, so it emits once and does not follow later changes.
 */
@Dao
interface FileMetaDao {

    /**
     * insert file metas
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertFileMetas(vararg fileMetas: FileMeta): Array<Long>

    /**
     * update file metas
     */
    @Update
    fun update(vararg file: FileMeta): Int

    /**
     * update file metas
     */
    @Update
    fun updateFileMetas(fileMetas: List<FileMeta>): Int

    /**
     * delete file metas
     */
    @Delete
    fun deleteFileMetas(fileMetas: List<FileMeta>)

    /**
     * find file meta by [uid] and [path]
     */
    @Query("SELECT * FROM file_meta WHERE uid = :uid AND path = :path LIMIT 1")
    fun getFileMeta(uid: String , path: String): FileMeta?

    /**
     * observe file meta by [pkey]
     */
    @Query("SELECT * FROM file_meta WHERE _id = :pkey LIMIT 1")
    fun observeFileMetaById(pkey: Long): Flowable<FileMeta>

    /**
     * observe file metas by [pKeys]
     */
    @Query("SELECT * FROM file_meta WHERE _id in (:pKeys)")
    fun observeFileMetasByIds(vararg pKeys: Long): Maybe<List<FileMeta>>

    /**
     * query files by [uid] and [parentPath]
     */
    @Query("SELECT * FROM file_meta WHERE uid = :uid AND parent_path = :parentPath")
    fun getChildren(uid: String , parentPath: String): List<FileMeta>

    /**
     * query file metas by [uid], [path] and [childrenKey]
     */
    @Query("SELECT * FROM file_meta WHERE uid = :uid AND (path = :path OR path LIKE :childrenKey)")
    fun getFileMetasWithChildren(uid: String , path: String , childrenKey: String): List<FileMeta>

    /**
     * observe file metas [uid] and parent [path]
     */
    @Query("SELECT * FROM file_meta WHERE uid = :uid AND (path = :path OR parent_path = :path)")
    fun observeFileMetasInDir(uid: String , path: String): Flowable<List<FileMeta>>

    /**
     * search file metas by [uid] and [keyword]
     */
    @Query("SELECT * FROM file_meta WHERE uid = :uid AND filename LIKE :keyword")
    fun observeSearchResults(uid: String , keyword: String): Flowable<List<FileMeta>>
}
