/*
 * Moves download records from an older SQLCipher database into VDiskDb as DownloadTask rows, and
 * moves the files those records point to. migrate opens the old database and, when it can, the
 * reader database. It then runs migrateDownloads and migrateLocalFiles inside one VDiskDb
 * transaction and renames the old file with a _bak suffix. Unfinished downloads get their sha1
 * refreshed from the server, and their partial file is moved to a new temp file. Finished local
 * files get missing hashes computed on the device and are moved to the file given by
 * getWrappedDownloadFile, and reader positions and bookmarks are repointed to the new path.
 */
package com.sina.vdisk2.db.migration

import com.sina.mail.lib.common.utils.DigestUtil
import com.sina.mail.lib.common.utils.VLogger
import com.sina.vdisk2.VDiskApp
import com.sina.vdisk2.db.VDiskDb
import com.sina.vdisk2.db.entity.DownloadTask
import com.sina.vdisk2.rest.ApiManager
import com.sina.vdisk2.rest.pojo.FileMetaPojo
import com.sina.vdisk2.rest.pojo.ShareFilePojo
import com.sina.vdisk2.utils.FileSizeFormatter
import com.sina.vdisk2.utils.VDiskFileManager
import com.sina.vdisk2.utils.toast.encodePath
import com.sina.vdisk2.utils.toast.mimeType
import java.io.File
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteDatabaseHook

/**
 * 负责处理旧版本数据库迁移
 */
object LegacyDbMigrator {
    /**
     * Checks the same path that migrate opens, so once migrate has renamed the file to vdiskdb_bak
     * this returns false.
     */
    fun hasOldDatabase() = VDiskApp.getInstance().getDatabasePath("vdiskdb").exists()

    fun migrate() {
        // The transaction opens before anything else so that the inserts from both helpers are
        // committed together or rolled back together.
        VDiskDb.INSTANCE.beginTransaction()
        var db: SQLiteDatabase? = null
        var readerDb: SQLiteDatabase? = null
        try {
            // 这里的异常就让上层去catch
            db = VDiskApp.getInstance().getDatabasePath("vdiskdb").let {
                SQLiteDatabase.openDatabase(it.absolutePath, "OLD_DB_PASSWORD", null,
                    SQLiteDatabase.OPEN_READWRITE, CipherKeyHook())
            }
            // The reader database is optional: any failure to open it leaves readerDb null, and
            // migrateLocalFiles then skips the read position and bookmark updates.
            readerDb = try {
                VDiskApp.getInstance().getDatabasePath("reader.db").let {
                    SQLiteDatabase.openDatabase(
                        it.absolutePath,
                        "",
                        null,
                        SQLiteDatabase.OPEN_READWRITE
                    )
                }
            } catch (e: Exception) {
                null
            }

            migrateDownloads(db!!)
            migrateLocalFiles(db, readerDb)
            // The rename sits inside the try and before setTransactionSuccessful, so it happens
            // only when both helpers finished without throwing.
            VDiskApp.getInstance().getDatabasePath("vdiskdb")
                .let { it.renameTo(File(it.parent, it.name + "_bak")) }

            VDiskDb.INSTANCE.setTransactionSuccessful()
        } catch (e: Exception) {
            // The exception is logged and rethrown so the caller still sees it;
            // setTransactionSuccessful was skipped, so endTransaction discards the new inserts.
            VLogger.getInstance().e("MIGRATE_OLD", e, true)
            throw e
        } finally {
            // The close calls use ?. because either database may have failed to open before it was
            // assigned.
            VDiskDb.INSTANCE.endTransaction()
            db?.close()
            readerDb?.close()
        }
    }

    private fun migrateDownloads(db: SQLiteDatabase) {
        // Without the table, nothing is inserted and no file is moved.
        if (!tableExists(db, "download_table")) return

        db.rawQuery("SELECT * FROM download_table", null).use { cursor ->
            // 从旧的数据库获取完整的download table信息
            var downloadingList = mutableListOf<DownloadingEntity>()
            // Null size, md5 and sha1 columns become empty strings because the entity fields are
            // non-null.
            while (cursor.moveToNext()) {
                downloadingList.add(
                    DownloadingEntity(
                        pathOrCopyRef = cursor.getString(cursor.getColumnIndex("path_or_copyref")),
                        filename = cursor.getString(cursor.getColumnIndex("filename")),
                        bytes = cursor.getLong(cursor.getColumnIndex("bytes")),
                        size = cursor.getString(cursor.getColumnIndex("size")) ?: "",
                        md5 = cursor.getString(cursor.getColumnIndex("md5")) ?: "",
                        sha1 = cursor.getString(cursor.getColumnIndex("sha1")) ?: "",
                        modified = cursor.getLong(cursor.getColumnIndex("modified")),
                        state = cursor.getInt(cursor.getColumnIndex("state")),
                        source = cursor.getInt(cursor.getColumnIndex("source")),
                        localPath = cursor.getString(cursor.getColumnIndex("local_path")),
                        uid = cursor.getString(cursor.getColumnIndex("uid"))
                    )
                )
            }

            val downloadTaskDao = VDiskDb.INSTANCE.downloadTaskDao
            var priority = -1L
            // 把文件移动过来，重建数据
            downloadingList.forEach {
                // The source code picks how sha1 is refreshed: 0 looks up metadata by path, and 1
                // looks up share metadata by copy reference. A null server sha1 or an unknown
                // source skips the row completely, with no insert, no file move and no change to
                // priority.
                when (it.source) {
                    0 -> {
                        it.sha1 =
                            (ApiManager.fileOpsApi.getMetadata("basic", it.pathOrCopyRef.encodePath())
                                .execute() as FileMetaPojo).sha1
                                ?: return@forEach
                    }
                    1 -> {
                        it.sha1 = (ApiManager.searchApi.getShareFileMeta(it.pathOrCopyRef)
                            .execute() as ShareFilePojo).sha1 ?: return@forEach

                    }
                    2 -> {
                        // A value such as "abc&@&x.txt" becomes getShareFileMeta("abc", "x.txt").
                        // Without the separator, sha1 keeps the value read from the old table.
                        if (it.pathOrCopyRef.contains("&@&")) {
                            val split = it.pathOrCopyRef.split("&@&")
                            it.sha1 =
                                (ApiManager.searchApi.getShareFileMeta(split[0], split[1])
                                    .execute() as ShareFilePojo).sha1 ?: return@forEach
                        }
                    }
                    else -> return@forEach
                }
                val fileName =
                    VDiskFileManager.getWrappedDownloadFile(it.filename)
                val localPathFile = File(it.localPath)
                val tempFile = VDiskFileManager.createTempFile()
                // 旧数据库的下载状态转换为新任务状态
                val status = when (it.state) {
                    1 -> 1
                    2 -> 0
                    3 -> 4
                    5 -> 2
                    else -> 3
                }
                // The priority base is fetched once, for the uid of the first row that reaches
                // this point, and defaults to 0. If the top priority is 7, three migrated tasks
                // get 7, 8 and 9.
                if (priority == -1L) {
                    priority = downloadTaskDao.getTopPriority(it.uid) ?: 0
                }
                // The downloaded byte count comes from localPathFile.length(), which is 0 when the
                // partial file is missing.
                val insertEntity =
                    DownloadTask(
                        null,
                        it.uid,
                        it.pathOrCopyRef,
                        "basic",
                        "",
                        fileName.name,
                        tempFile.name,
                        it.filename,
                        it.size,
                        it.bytes,
                        "",
                        it.md5,
                        it.sha1,
                        fileName.mimeType,
                        "",
                        it.modified,
                        it.source,
                        status,
                        localPathFile.length(),
                        priority,
                        "",
                        0L
                    )
                VDiskDb.INSTANCE.downloadTaskDao.insert(insertEntity)
                // The partial file is renamed to the temp file whose name was stored in the task,
                // and this happens after the insert.
                localPathFile.renameTo(tempFile)
                priority++
            }
        }
    }

    private fun migrateLocalFiles(db: SQLiteDatabase, readerDb: SQLiteDatabase?) {
        if (!tableExists(db, "local_file_table")) return
        // Only rows whose source is 'download' are migrated here.
        db.rawQuery("SELECT * FROM local_file_table WHERE source='download'", null).use { cursor ->

            val localFiles = mutableListOf<CompletedEntity>()
            while (cursor.moveToNext()) {
                localFiles.add(
                    CompletedEntity(
                        localPath = cursor.getString(cursor.getColumnIndex("path")),
                        filename = cursor.getString(cursor.getColumnIndex("filename")),
                        bytes = cursor.getLong(cursor.getColumnIndex("bytes")),
                        md5 = cursor.getString(cursor.getColumnIndex("md5")) ?: "",
                        sha1 = cursor.getString(cursor.getColumnIndex("sha1")) ?: "",
                        modified = cursor.getLong(cursor.getColumnIndex("modified")),
                        uid = cursor.getString(cursor.getColumnIndex("uid"))
                    )
                )
            }

            // Indices are used so that each record gets a distinct key such as "old0" or "old1".
            // Skipped rows leave gaps in the numbering.
            localFiles.indices.forEach {
                val entity = localFiles[it]
                val localPathFile = File(entity.localPath)
                // Records whose file no longer exists on disk are skipped without logging.
                if (localPathFile.exists()) {
                    try {
                        // Only empty hashes are computed. A read or digest failure is logged, and
                        // the file is skipped without an insert.
                        if (entity.sha1.isEmpty()) entity.sha1 = DigestUtil.digest(localPathFile, DigestUtil.Algorithm.SHA1)
                        if (entity.md5.isEmpty()) entity.md5 = DigestUtil.digest(localPathFile, DigestUtil.Algorithm.MD5)
                    } catch (e: Exception) {
                        VLogger.getInstance().e("MIGRATE_OLD", e, true)
                        return@forEach
                    }

                    val copyFileName = localPathFile.name
                    val wrappedDownloadFile = VDiskFileManager.getWrappedDownloadFile(copyFileName)
                    // Completed files are inserted with source 0, status 4, progress equal to
                    // bytes and priority -1.
                    val insertModel =
                        DownloadTask(
                            null,
                            entity.uid,
                            "old$it",
                            "basic",
                            "",
                            wrappedDownloadFile.name,
                            "",
                            entity.filename,
                            FileSizeFormatter.formatFileSize(entity.bytes),
                            entity.bytes,
                            "",
                            entity.md5,
                            entity.sha1,
                            wrappedDownloadFile.mimeType,
                            "",
                            entity.modified,
                            0,
                            4,
                            entity.bytes,
                            -1L,
                            "",
                            0L
                        )
                    VDiskDb.INSTANCE.downloadTaskDao.insert(insertModel)

                    // The rename happens after the insert. The reader updates below match rows on
                    // the old absolute path and replace it with the new one.
                    localPathFile.renameTo(wrappedDownloadFile)

                    // Each reader update has its own try so that a failure in one table stops
                    // neither the other update nor the migration.
                    try {
                        readerDb?.execSQL(
                            "UPDATE read_pos_mark SET file_path = ? WHERE file_path = ?",
                            arrayOf<Any>(wrappedDownloadFile.absolutePath, localPathFile.absolutePath)
                        )
                    } catch (e: Exception) {
                        VLogger.getInstance().e("MIGRATE_OLD_READ_POS", e, true)
                    }
                    try {
                        readerDb?.execSQL(
                            "UPDATE bookmark SET file_path = ? WHERE file_path = ?",
                            arrayOf<Any>(wrappedDownloadFile.absolutePath, localPathFile.absolutePath)
                        )
                    } catch (e: Exception) {
                        VLogger.getInstance().e("MIGRATE_OLD_BOOKMARK", e, true)
                    }

                }

            }
        }
    }

    /**
     * The hook's postKey runs after the key is applied and sets the page size, KDF iteration count
     * and HMAC/KDF algorithms used to read the old file; preKey does nothing.
     */
    private class CipherKeyHook : SQLiteDatabaseHook {
        override fun preKey(database: SQLiteDatabase?) {}

        override fun postKey(database: SQLiteDatabase) {
            database.rawExecSQL("PRAGMA cipher_page_size = 1024;")
            database.rawExecSQL("PRAGMA kdf_iter = 64000;")
            database.rawExecSQL("PRAGMA cipher_hmac_algorithm = HMAC_SHA1;")
            database.rawExecSQL("PRAGMA cipher_kdf_algorithm = PBKDF2_HMAC_SHA1;")
        }
    }

    /**
     * count(*) always yields one row, so the result is true only when that count is above zero.
     * The cursor is closed by hand because use is not applied here.
     */
    private fun tableExists(db: SQLiteDatabase, tableName: String): Boolean {
        val cursor =
            db.rawQuery("SELECT count(*) as c FROM sqlite_master WHERE type ='table' and name ='$tableName';", null)
        var exist = cursor.moveToNext()
        if (exist) {
            exist = cursor.getInt(0) > 0
        }
        cursor.close()
        return exist
    }

    /**
     * sha1 is a var so that migrateDownloads can overwrite it with the value the server returns.
     */
    private data class DownloadingEntity(
        val pathOrCopyRef: String,
        val filename: String,
        val bytes: Long,
        val size: String,
        val md5: String,
        var sha1: String,
        val modified: Long,
        val state: Int,
        val source: Int,
        val localPath: String,
        val uid: String
    )

    /**
     * md5 and sha1 are vars so that migrateLocalFiles can fill them from a digest of the file when
     * they are empty.
     */
    private data class CompletedEntity(
        val localPath: String,
        val filename: String,
        val bytes: Long,
        var md5: String,
        var sha1: String,
        val modified: Long,
        val uid: String
    )
}
