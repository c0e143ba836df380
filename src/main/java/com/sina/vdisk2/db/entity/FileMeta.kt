/*
 * Room entity for one entry in a user's file tree, either a file or a folder. Each uid and path
 * pair is unique. An index on uid and parent_path lets a folder's children be queried, and a
 * separate index covers filename. File-only data lives in the embedded FileExt and folder-only
 * data in the embedded FolderExt, both flattened into the same file_meta row. EMPTY is a sentinel
 * value and isEmpty tests against it.
 */
package com.sina.vdisk2.db.entity

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 用户文件基础数据元
 * file_meta
 */
@Entity(
        tableName = "file_meta",
        indices = [
            Index(value = ["uid", "path"], unique = true),
            Index(value = ["uid", "parent_path"]),
            Index(value = ["filename"])
        ]
)
data class FileMeta(
        /**
         * 数据表字段主键 自定长生成
         */
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = "_id")
        var pkey: Long?,

        /**
         * 所属Vdisk用户 uid
         */
        @ColumnInfo(name = "uid")
        val uid: String,

        /**
         * 文件路径
         */
        var path: String,

        /**
         * 上级父目录路径字段
         */
        @ColumnInfo(name = "parent_path")
        var parentPath: String,

        /**
         * 文件名
         */
        var filename: String,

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
         * root 节点标识
         */
        var root: String,

        /**
         * 是否为文件夹
         */
        @ColumnInfo(name = "is_folder")
        var isFolder: Boolean,

        /**
         * 是否已经删除
         */
        @ColumnInfo(name = "is_deleted")
        var isDeleted: Boolean,

        /**
         * 修改时间
         */
        @ColumnInfo(name = "modified_time")
        var modifiedTime: String,

        /**
         * 文件revision
         */
        var rev: String,

        var revision: String,

        /**
         * 文件是否分享
         */
        @ColumnInfo(name = "share_status")
        var shareStatus: String,

        /**
         * 文件分享ref
         */
        @ColumnInfo(name = "share_copy_ref")
        var shareCopyRef: String,

        /**
         * 分享给我的好友
         */
        @ColumnInfo(name = "share_friend")
        var shareFriend: String,

        /**
         * 普通分享链接
         */
        @ColumnInfo(name = "link_common")
        var linkCommon: String,

        /**
         * 访问码
         */
        @ColumnInfo(name = "access_code")
        var accessCode: String,


        /**
         * 文件相关私有属性
         */
        @Embedded
        var fileExt: FileExt?,

        /**
         * 文件夹相关私有属性
         */
        @Embedded
        var folderExt: FolderExt?
) {
    /**
     * Data class equality compares every constructor property, pkey included. So only an instance
     * equal to EMPTY in all fields, with a null pkey and null fileExt and folderExt, counts as
     * empty; any instance carrying a pkey value does not.
     */
    val isEmpty: Boolean
        get() = this == EMPTY

    companion object {
        /**
         * Arguments follow constructor order: null pkey, blank uid through size, 0 bytes, blank
         * icon and root, false isFolder and isDeleted, blank strings from modifiedTime through
         * accessCode, then null fileExt and folderExt.
         */
        val EMPTY = FileMeta(
                null,
                "",
                "",
                "",
                "",
                "",
                0L,
                "",
                "",
                false,
                false,
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                null,
                null)
    }
}
