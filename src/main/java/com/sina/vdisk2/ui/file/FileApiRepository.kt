/*
 * Thin wrappers over ApiManager.fileOpsApi that return its Rx streams, mostly by reordering
 * arguments into the API's parameter order. Only search and getFileDetail pass the path through
 * UrlPathEncoder first, and getFileDetail also fills in defaults for root and rev. copyFile picks
 * one of two endpoints depending on whether a share id is present.
 */
package com.sina.vdisk2.ui.file

import android.text.TextUtils
import com.sina.vdisk2.rest.ApiManager
import com.sina.vdisk2.rest.pojo.CopyFilePojo
import com.sina.vdisk2.rest.pojo.FileMetaPojo
import com.sina.vdisk2.utils.toast.UrlPathEncoder
import io.reactivex.Maybe
import io.reactivex.Observable

class FileApiRepository {

    fun createFolder(path: String, root: String): Observable<FileMetaPojo> =
        ApiManager.fileOpsApi.createFolder(root, path)

    fun batchDelete(folder: String?, root: String, names: String): Observable<List<FileMetaPojo>> =
        ApiManager.fileOpsApi.batchDelete(root, folder, names)

    fun copyFile(from: String, shareId: String?, to: String): Observable<CopyFilePojo> {
        // A null or empty shareId means a plain copy within the user's own space; otherwise the
        // share endpoint is used, and the !! cannot throw here because TextUtils.isEmpty returns
        // true for null.
        return if (TextUtils.isEmpty(shareId)) {
            ApiManager.fileOpsApi.copyFile(from, to)
        } else {
            ApiManager.fileOpsApi.copyFromShare(from, shareId!!, to)
        }
    }


    fun delete(path: String, root: String?): Observable<FileMetaPojo> =
        ApiManager.fileOpsApi.deleteFile(path, root)

    fun search(query: String, path: String, root: String?): Observable<List<FileMetaPojo>> =
        ApiManager.fileOpsApi.searchFiles(query, UrlPathEncoder.encodePath(path), root)

    fun batchMove(fromFolder: String, toFolder: String, root: String, names: String): Observable<List<FileMetaPojo>> =
        ApiManager.fileOpsApi.batchMove(root, fromFolder, toFolder, names)

    fun getFileDetail(path: String, rev: String?, root: String?): Maybe<FileMetaPojo> {
        // A null root falls back to "basic", and an empty rev is turned into null, so "" and null
        // are treated the same.
        return ApiManager.fileOpsApi.getFileMeta(
            root ?: "basic", UrlPathEncoder.encodePath(path), if (rev == "") null else rev)
    }

    fun move(path: String, toPath: String, root: String): Observable<FileMetaPojo> =
        ApiManager.fileOpsApi.moveFile(root, path, toPath)


}
