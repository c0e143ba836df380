/*
 * Column group embedded in FileMeta as folderExt, holding a folder's nullable listing hash.
 */
package com.sina.vdisk2.db.entity

data class FolderExt(
        /**
         * 文件列表hash
         */
        var hash: String?
) {
}
