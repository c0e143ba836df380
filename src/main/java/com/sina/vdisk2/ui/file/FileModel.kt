/*
 * Holds one file or folder entry for display: its stored metadata, a thumbnail, prepared label
 * text, a status icon resource, the parent's name, whether a local copy exists, child entries and
 * a checked flag. The root, image and video flags are derived from the metadata on each read.
 * Equality and hashing cover every constructor value.
 */
package com.sina.vdisk2.ui.file

import com.sina.vdisk2.db.entity.FileMeta
import com.sina.vdisk2.utils.toast.MimeTypeHelper

class FileModel(
    val meta: FileMeta,
    val thumbnail: Any?,
    val sizeTips: String,
    val statusIconRes: Int,
    val parentName: String,
    val isLocalFileExist: Boolean,
    private var children: List<FileModel> = listOf(),
    var isChecked: Boolean = false) {

  val isRoot get() = meta.path == "/"

  /**
   * False when the entry has no file extension data or no MIME type, as for folders, so only file
   * entries can be images.
   */
  val isImage get() = meta.fileExt?.mimeType?.let { MimeTypeHelper.isImage(it) } ?: false

  val isVideo get() = meta.fileExt?.mimeType?.let { MimeTypeHelper.isVideo(it) } ?: false

  /**
   * Compares all eight constructor values, including the mutable isChecked and the private
   * children, so toggling the check mark makes two otherwise identical models unequal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is FileModel) return false

    if (meta != other.meta) return false
    if (thumbnail != other.thumbnail) return false
    if (sizeTips != other.sizeTips) return false
    if (statusIconRes != other.statusIconRes) return false
    if (parentName != other.parentName) return false
    if (isLocalFileExist != other.isLocalFileExist) return false
    if (children != other.children) return false
    if (isChecked != other.isChecked) return false

    return true
  }

  /**
   * Folds the same eight values as equals with the usual 31 multiplier, so equal models share a
   * hash. Because isChecked is a var, changing it while the model sits in a hash-based set or map
   * key changes its hash.
   */
  override fun hashCode(): Int {
    var result = meta.hashCode()
    result = 31 * result + (thumbnail?.hashCode() ?: 0)
    result = 31 * result + sizeTips.hashCode()
    result = 31 * result + statusIconRes
    result = 31 * result + parentName.hashCode()
    result = 31 * result + (if (isLocalFileExist) 1 else 0)
    result = 31 * result + children.hashCode()
    result = 31 * result + (if (isChecked) 1 else 0)
    return result
  }

  override fun toString(): String {
    return "FileModel(meta=$meta, thumbnail=$thumbnail, sizeOtOtherTips=$sizeTips, " +
        "statusIconRes=$statusIconRes, parentName=$parentName, localFileExist=$isLocalFileExist, " +
        "children=$children, isChecked=$isChecked)"
  }

  companion object {
    /**
     * Placeholder built on FileMeta.EMPTY, with statusIconRes -1 and no children.
     */
    @JvmField
    val EMPTY = FileModel(FileMeta.EMPTY, "", "", -1, "", false)
  }

}
