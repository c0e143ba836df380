/*
 * Keeps the local database copy of an account's file metadata in line with remote listings and
 * serves queries over it. Remote FileMetaPojo objects become FileMeta rows through toFileMeta for
 * new rows or fillFileMeta for existing ones. Both recompute parent path and filename with
 * getParentPath. saveFileMetas and refreshLocalFileMetaSync write inside one database transaction,
 * and reads come back either as direct values or as Rx streams.
 */
package com.sina.vdisk2.ui.file

import com.sina.mail.lib.common.ext.formatSize
import com.sina.mail.lib.common.ext.gmtToSimple
import com.sina.mail.lib.common.utils.ListDiffUtil
import com.sina.mail.lib.common.utils.VLogger
import com.sina.vdisk2.db.VDiskDb
import com.sina.vdisk2.db.entity.FileExt
import com.sina.vdisk2.db.entity.FileMeta
import com.sina.vdisk2.db.entity.FolderExt
import com.sina.vdisk2.rest.pojo.FileMetaPojo
import com.sina.vdisk2.ui.auth.AccountManager
import io.reactivex.Flowable
import io.reactivex.Maybe
import java.util.concurrent.Callable

class LocalFileRepo {

  /**
   * Moves an entry and its whole subtree to a new path. For oldPath /a and newPath /x, /a/b/c.txt
   * becomes /x/b/c.txt with parent /x/b and filename c.txt. It needs a signed-in account and does
   * nothing when no stored rows match.
   */
  fun renamePath(oldPath: String, newPath: String) {
    val account = AccountManager.requireAccount()
    val childMetas = queryChildMetas(account.uid, oldPath)
    if (childMetas.isEmpty()) {
      return
    }
    for (fileMeta in childMetas) {
      fileMeta.path = fileMeta.path.replaceFirst(oldPath, newPath)
      fileMeta.parentPath = getParentPath(fileMeta.path)
      fileMeta.filename = fileMeta.path.substringAfterLast("/")
    }
    VDiskDb.INSTANCE.fileMetaDao.updateFileMetas(childMetas)
  }

  fun deleteFileMetas(uid: String, path: String) {
    val deletingList = queryChildMetas(uid, path)
    VDiskDb.INSTANCE.fileMetaDao.deleteFileMetas(deletingList)
  }

  /**
   * Passes both the path and the path followed by /% to the DAO. For /a that gives /a/%, which,
   * unlike /a%, does not also cover a sibling such as /ab.
   */
  private fun queryChildMetas(uid: String, path: String): List<FileMeta> {
    return VDiskDb.INSTANCE.fileMetaDao.getFileMetasWithChildren(uid, path, "$path/%")
  }

  /**
   * The keyword is wrapped in % on both sides. Rows at the excluded path or below it are then
   * dropped. An empty excluded value keeps every result, and equal consecutive lists are not
   * emitted again.
   */
  fun searchFileMetas(uid: String, keyword: String, excluded: String): Flowable<List<FileMeta>> {
    return VDiskDb.INSTANCE.fileMetaDao.observeSearchResults(uid, "%$keyword%")
        .map { list ->
          list.filter {
            excluded.isEmpty() || (it.path != excluded && !it.path.startsWith("$excluded/"))
          }
        }
        .distinctUntilChanged()
  }

  fun getFileMetasByIds(ids: LongArray): Maybe<List<FileMeta>> {
    return VDiskDb.INSTANCE.fileMetaDao.observeFileMetasByIds(*ids)
  }

  /**
   * The lookup runs only when the Maybe is subscribed. A missing row yields FileMeta.EMPTY, so the
   * Maybe emits a value instead of completing empty.
   */
  fun fetchFileMeta(uid: String, path: String): Maybe<FileMeta> {
    return Maybe.fromCallable(FileMetaCallable(uid, path))
  }

  fun getFileMeta(uid: String, path: String): FileMeta {
    return VDiskDb.INSTANCE.fileMetaDao.getFileMeta(uid, path) ?: FileMeta.EMPTY
  }

  fun observeFileMetas(uid: String, path: String): Flowable<List<FileMeta>> {
    return VDiskDb.INSTANCE.fileMetaDao.observeFileMetasInDir(uid, path)
        .distinctUntilChanged()
  }

  /**
   * Inserts pojos with no stored row and updates the rest. Everything happens in one transaction,
   * so an exception before setTransactionSuccessful rolls back the whole batch.
   */
  fun saveFileMetas(uid: String, pojoList: List<FileMetaPojo>) {
    val dao = VDiskDb.INSTANCE.fileMetaDao
    VDiskDb.INSTANCE.beginTransaction()
    try {
      for (pojo in pojoList) {
        val fileMeta = dao.getFileMeta(uid, pojo.path)
        if (fileMeta == null) {
          // 添加新对象
          dao.insertFileMetas(toFileMeta(uid, pojo))
        } else {
          // 填充独有属性
          pojo.hash = fileMeta.folderExt?.hash
          // The stored folder hash and sharing values are copied onto the pojo first. Without
          // this, fillFileMeta would overwrite them with the listing's values or empty defaults.
          pojo.shareStatus = fileMeta.shareStatus
          pojo.shareCopyRef = fileMeta.shareCopyRef
          pojo.shareFriend = fileMeta.shareFriend
          pojo.linkCommon = fileMeta.linkCommon
          // 覆盖原有对象变化属性
          fillFileMeta(fileMeta, pojo)
          dao.update(fileMeta)
        }
      }
      VDiskDb.INSTANCE.setTransactionSuccessful()
    } finally {
      VDiskDb.INSTANCE.endTransaction()
    }
  }

  /**
   * Reconciles one remote entry and its direct children with the database. The entry itself is
   * inserted or refreshed, and children are matched by path. For local /d/a,/d/b against remote
   * /d/b,/d/c, /d/c is inserted, /d/b is updated, and /d/a is deleted along with its subtree.
   */
  fun refreshLocalFileMetaSync(uid: String, remoteFileMeta: FileMetaPojo) {
    val dao = VDiskDb.INSTANCE.fileMetaDao

    val rootMeta = dao.getFileMeta(uid, remoteFileMeta.path) ?: FileMeta.EMPTY
    val localChildren = when {
      // With no stored parent there are no local children, so every remote child ends up in
      // inserted.
      rootMeta.isEmpty -> listOf()
      else -> dao.getChildren(uid, rootMeta.path)
    }
    val remoteChildren = remoteFileMeta.children ?: listOf()

    VLogger.instance.info("FileRepo", "start refresh local(${localChildren.size})" +
        " remote(${remoteChildren.size})")

    val inserted = mutableListOf<FileMeta>()
    val updated = ArrayList<FileMeta>()
    val removed = ArrayList<FileMeta>()

    if (rootMeta.isEmpty) {
      val fileMeta = toFileMeta(uid, remoteFileMeta)
      inserted.add(fileMeta)
    } else {
      fillFileMeta(rootMeta, remoteFileMeta)
      updated.add(rootMeta)
    }

    ListDiffUtil.diff<FileMeta, FileMetaPojo>(localChildren, remoteChildren,
        object : ListDiffUtil.DiffCallback<FileMeta, FileMetaPojo> {
          override fun oldKey(item: FileMeta): String {
            return item.path
          }

          override fun newKey(item: FileMetaPojo): String {
            return item.path
          }

          override fun onInserted(index: Int, newItem: FileMetaPojo) {
            inserted.add(toFileMeta(uid, newItem))
          }

          override fun onChanged(oldIndex: Int, oldItem: FileMeta, newIndex: Int,
              newItem: FileMetaPojo) {
            // Keeps the stored folder hash when the listing carries none.
            if (newItem.hash.isNullOrEmpty()) {
              newItem.hash = oldItem.folderExt?.hash
            }
            updated.add(fillFileMeta(oldItem, newItem))
          }

          // Always returning false sends every path-matched pair through onChanged, so each one is
          // rewritten.
          override fun isUnchanged(oldIndex: Int, oldItem: FileMeta, newIndex: Int,
              newItem: FileMetaPojo): Boolean {
            // TODO：暂认为都不同
            return false
          }

          override fun onRemoved(index: Int, oldItem: FileMeta) {
            removed.add(oldItem)
          }
        })

    // Inserts, then updates, then subtree deletes all run in one transaction, so a failure leaves
    // the previous rows intact.
    VDiskDb.INSTANCE.beginTransaction()

    try {
      for (item in inserted) {
        val ids = dao.insertFileMetas(item)
        VLogger.instance.debug("FileRepo", "insert ${item.path} result ${ids.joinToString()}")
      }
      for (item in updated) {
        val result = dao.update(item)
        VLogger.instance.debug("FileRepo", "update ${item.path} result $result")
      }
      for (entity in removed) {
        val children = queryChildMetas(uid, entity.path)
        dao.deleteFileMetas(children)
        VLogger.instance.debug("FileRepo", "delete ${children.joinToString(transform = { it.path })}")
      }
      VDiskDb.INSTANCE.setTransactionSuccessful()
    } finally {
      VDiskDb.INSTANCE.endTransaction()
    }
    VLogger.instance.info("FileRepo", "end refresh")
  }

  /**
   * Requires pojo.isDir to be non-null and throws otherwise. A folder gets only a FolderExt and a
   * file gets only a FileExt. The pkey is null for a fresh row, and missing values default to "0
   * B", "basic", PRIVATE sharing or empty strings.
   */
  private fun toFileMeta(uid: String, pojo: FileMetaPojo): FileMeta {
    val isDir = pojo.isDir!!
    var folderExt: FolderExt? = null
    var fileExt: FileExt? = null
    if (isDir) {
      folderExt = FolderExt(pojo.hash ?: "")
    } else {
      fileExt = FileExt(pojo.mimeType ?: "", pojo.isThumbExists ?: false, "",
          pojo.md5 ?: "",
          pojo.sha1 ?: "")
    }

    return FileMeta(pkey = null,
        path = pojo.path,
        uid = uid,
        parentPath = getParentPath(pojo.path),
        filename = pojo.path.substringAfterLast("/"),
        size = pojo.bytes?.let { formatSize(it) } ?: "0 B",
        bytes = pojo.bytes ?: 0L,
        icon = pojo.icon ?: "",
        isFolder = pojo.isDir ?: false,
        root = pojo.root ?: "basic",
        isDeleted = pojo.isDeleted ?: false,
        modifiedTime = pojo.modified?.let { gmtToSimple(it) } ?: "",
        rev = pojo.rev ?: "",
        revision = pojo.revision ?: "",
        shareStatus = pojo.shareStatus ?: ShareStatus.PRIVATE.name,
        shareCopyRef = pojo.shareCopyRef ?: "",
        shareFriend = pojo.shareFriend ?: "",
        linkCommon = pojo.linkCommon ?: "",
        accessCode = pojo.accessCode ?: "",
        fileExt = fileExt,
        folderExt = folderExt)
  }

  /**
   * Overwrites the listing-derived fields on the given object and returns that same object. uid,
   * isFolder and root are left as stored. Only whichever extension object already exists gets
   * updated.
   */
  private fun fillFileMeta(fileMeta: FileMeta, pojo: FileMetaPojo): FileMeta {
    fileMeta.path = pojo.path
    fileMeta.parentPath = getParentPath(fileMeta.path)
    fileMeta.filename = fileMeta.path.substringAfterLast("/")
    fileMeta.size = pojo.bytes?.let { formatSize(it) } ?: "0 B"
    fileMeta.bytes = pojo.bytes ?: 0L
    fileMeta.icon = pojo.icon ?: ""
    fileMeta.isDeleted = pojo.isDeleted ?: false
    fileMeta.modifiedTime = pojo.modified?.let { gmtToSimple(it) } ?: ""
    fileMeta.rev = pojo.rev ?: ""
    fileMeta.revision = pojo.revision ?: ""
    fileMeta.shareStatus = pojo.shareStatus ?: ShareStatus.PRIVATE.name
    fileMeta.shareCopyRef = pojo.shareCopyRef ?: ""
    fileMeta.shareFriend = pojo.shareFriend ?: ""
    fileMeta.linkCommon = pojo.linkCommon ?: ""
    fileMeta.accessCode = pojo.accessCode ?: ""
    fileMeta.fileExt?.md5 = pojo.md5 ?: ""
    fileMeta.fileExt?.isThumbExists = pojo.isThumbExists ?: false
    fileMeta.fileExt?.mimeType = pojo.mimeType ?: ""
    fileMeta.fileExt?.sha1 = pojo.sha1 ?: ""
    fileMeta.folderExt?.hash = pojo.hash ?: ""
    return fileMeta
  }

  /**
   * Computes a parent path: /a/b gives /a, /a gives / because the text before the last slash is
   * empty, and / gives an empty string. An empty path throws.
   */
  fun getParentPath(path: String) = when (path) {
    "" -> throw RuntimeException("path cannot be empty")
    "/" -> ""
    else -> path.substringBeforeLast("/").let { if (it.isEmpty()) "/" else it }
  }

  private class FileMetaCallable(
      private val uid: String,
      private val path: String
  ) : Callable<FileMeta> {
    override fun call(): FileMeta {
      return VDiskDb.INSTANCE.fileMetaDao.getFileMeta(uid, path) ?: FileMeta.EMPTY
    }

  }
}
