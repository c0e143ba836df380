/*
 * Immutable thumbnail key that compares by root, path and MIME type, so equal models hit the same
 * cache entries.
 */
package com.sina.vdisk2.utils.thumbnail

class MetaThumbnailModel(
        private val root: String?,
        private val path: String?,
        private val mimeType: String?) {

    fun getRoot() = root

    fun getPath() = path

    fun getMimeType() = mimeType

    override fun equals(other: Any?): Boolean {
        return this === other || (other is MetaThumbnailModel
                && root == other.root && path == other.path && mimeType == other.mimeType)
    }

    override fun hashCode(): Int {
        // Null fields count as 0, so a model with all three fields null hashes to 0.
        return (((root?.hashCode() ?: 0) * 31 +
                (path?.hashCode() ?: 0)) * 31 +
                (mimeType?.hashCode() ?: 0))
    }

    override fun toString(): String {
        return "MetaThumbnailModel(root=$root, path=$path, mimeType=$mimeType)"
    }


}
