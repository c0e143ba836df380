/*
 * A plain column group, not a table. Room flattens it into FileMeta's row as fileExt, holding
 * per-file mime type, thumbnail flag, local name and checksums.
 */
package com.sina.vdisk2.db.entity

import androidx.room.ColumnInfo

data class FileExt(
        /**
         *  the mime type
         */
        @ColumnInfo(name = "mime_type")
        var mimeType: String?,

        /**
         * flag 是否缩略图存在
         */
        @ColumnInfo(name = "is_thumb_exists")
        var isThumbExists: Boolean,

        /**
         * local file name
         */
        var localName: String?,

        /**
         * 文件MD5
         */
        var md5: String?,

        /**
         * 文件sha1
         */
        var sha1: String?
) {
}
