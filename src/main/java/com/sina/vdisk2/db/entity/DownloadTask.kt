package com.sina.vdisk2.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on uid plus path_or_copy_ref allows at most one task for a given path or copy
 * ref per user, so inserting a second task for the same pair conflicts. The indices on sha1 and
 * status speed queries that filter by checksum or by download state, and the uid index speeds
 * per-user queries.
 */
@Entity(tableName = "download_task",
        indices = [
            Index(value = ["uid"]),
            Index(value = ["uid", "path_or_copy_ref"], unique = true),
            Index(value = ["sha1"]),
            Index(value = ["status"])
        ]
)
/**
 * 下载任务存储对象
 */
data class DownloadTask(

        /**
         * 数据表字段主键 自定长生成
         */
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = "_id")
        var pkey: Long? = null,

        /**
         * 所属用户 uid
         */
        val uid: String,

        /**
         * 文件路径
         */
        @ColumnInfo(name = "path_or_copy_ref")
        var pathOrCopyRef: String,

        /**
         * The root directory
         */
        var root: String,

        /**
         * The url for downloading the file
         */
        @ColumnInfo(name = "direct_url")
        var directUrl: String,

        /**
         * local cache file name
         */
        @ColumnInfo(name = "local_name")
        var localName: String,

        /**
         * local cache temp file name
         */
        @ColumnInfo(name = "temp_name")
        var tempName: String,

        /**
         * 用户可见的保存文件名字
         */
        @ColumnInfo(name = "display_name")
        var displayName: String,

        /**
         * 尺寸
         */
        var size: String,

        /**
         *  文件字节大小
         */
        var bytes: Long,

        /**
         * 文件缩略图标识
         */
        var icon: String,

        /**
         * md5 checksum
         */
        var md5: String,

        /**
         * sha1 checksum
         */
        var sha1: String,

        /**
         * mimeType key
         */
        @ColumnInfo(name = "mime_type")
        var mimeType: String,

        /**
         * 修改时间
         */
        @ColumnInfo(name = "modified_time")
        var modifiedTime: String,

        /**
         * 创建时间
         */
        @ColumnInfo(name = "create_time")
        var createTime: Long,

        /**
         * 下载来源
         */
        @ColumnInfo(name = "download_source")
        var downloadSource: Int = 0,

        /**
         * 下载状态
         */
        var status: Int = 0,

        /**
         * 已下载字节数
         */
        @ColumnInfo(name = "download_bytes")
        var downloadBytes: Long = 0,

        /**
         * 下载优先级
         */
        var priority: Long = 0,

        /**
         * 错误码
         */
        var errorCode: String = "",

        /**
         * 最近使用时间
         */
        @ColumnInfo(name = "latest_used")
        var latestUsed: Long = 0
) {
}
