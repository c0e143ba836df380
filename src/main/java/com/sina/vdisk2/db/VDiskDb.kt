/*
 * Defines the Room database "vdisk.db" at schema version 2 over seven entity tables, with one
 * abstract DAO getter per table. A single INSTANCE is built from the application context in the
 * companion object. It carries the only migration, from version 1 to 2, which adds a column to
 * download_task.
 */
package com.sina.vdisk2.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.sina.mail.lib.common.base.BaseApp
import com.sina.vdisk2.db.dao.AdConfigDao
import com.sina.vdisk2.db.dao.DownloadTaskDao
import com.sina.vdisk2.db.dao.FileMetaDao
import com.sina.vdisk2.db.dao.SearchWordDao
import com.sina.vdisk2.db.dao.UploadSegmentDao
import com.sina.vdisk2.db.dao.UploadTaskDao
import com.sina.vdisk2.db.dao.UserDao
import com.sina.vdisk2.db.entity.AdConfig
import com.sina.vdisk2.db.entity.DownloadTask
import com.sina.vdisk2.db.entity.FileMeta
import com.sina.vdisk2.db.entity.SearchWord
import com.sina.vdisk2.db.entity.UploadSegment
import com.sina.vdisk2.db.entity.UploadTask
import com.sina.vdisk2.db.entity.User

@Database(
    entities = [User::class, FileMeta::class, DownloadTask::class, UploadTask::class, UploadSegment::class, SearchWord::class, AdConfig::class],
    version = 2
)
abstract class VDiskDb : RoomDatabase() {

    companion object {

        /**
         * NOT NULL DEFAULT 0 gives existing download_task rows a valid value, so they match the
         * version 2 schema.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    database.run {
                        beginTransaction()
                        execSQL("ALTER TABLE download_task ADD COLUMN latest_used INTEGER NOT NULL DEFAULT 0")
                        setTransactionSuccessful()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // endTransaction runs in every case, and commits only if
                    // setTransactionSuccessful was reached.
                    database.endTransaction()
                }
            }
        }

        /**
         * Built when the companion first initializes, so BaseApp.accessor.app must already be set
         * by then.
         */
        val INSTANCE = Room.databaseBuilder(
            BaseApp.accessor.app, VDiskDb::class.java, "vdisk.db"
        )
            .addMigrations(MIGRATION_1_2)
            .build()
    }

    abstract val downloadTaskDao: DownloadTaskDao

    abstract val fileMetaDao: FileMetaDao

    abstract val searchWordDao: SearchWordDao

    abstract val uploadSegmentDao: UploadSegmentDao

    abstract val uploadTaskDao: UploadTaskDao

    abstract val userDao: UserDao

    abstract val adConfigDao: AdConfigDao
}
