/*
 * Stores one file upload per Room row, linking the local file, its target root and path, size,
 * SHA-1, status and the upload_id column also found in UploadSegment rows.
 */
package com.sina.vdisk2.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "upload_task", indices = [Index("uid"), Index("status"), Index("sha1")])
data class UploadTask(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var pkey: Long?,
    @ColumnInfo(name = "uid") val uid: String,
    var localPath: String,
    var root: String,
    var path: String,
    var filename: String,
    var mimeType: String,
    var bytes: Long,
    var sha1: String,
    @ColumnInfo(name = "create_time") var createTime: Long,
    var status: Int,
    @ColumnInfo(name = "upload_bytes") var uploadBytes: Long,
    var priority: Long,
    @ColumnInfo(name = "upload_id") var uploadId: String,
    @ColumnInfo(name = "upload_key") var uploadKey: String,
    @ColumnInfo(name = "error_code") var errorCode: Int
)
