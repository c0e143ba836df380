/*
 * Describes one piece of a chunked upload as a Room row, tied to its upload by uid and upload_id
 * and numbered by segment_num.
 */
package com.sina.vdisk2.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index allows each segment number only once per uid and upload_id, so a repeated
 * insert for the same piece conflicts instead of adding a row.
 */
@Entity(tableName = "upload_segment", indices = [Index("uid", "upload_id"), Index("uid", "upload_id", "segment_num", unique = true), Index("segment_num")])
data class UploadSegment(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var pkey: Long?,
    var uid: String?,
    @ColumnInfo(name = "upload_id") var uploadId: String,
    @ColumnInfo(name = "segment_num") var segmentNum: Int,
    @ColumnInfo(name = "uri") var uri: String?,
    var md5: String,
    var status: Int,
    //在本地大文件中的偏移量
    var offset: Long,
    @ColumnInfo(name = "byte_count") var byteCount: Long,
    @ColumnInfo(name = "upload_bytes") var uploadBytes: Long
)
