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
        ApiManager.getFileOpsApi2().createFolder(root, path)

    fun batchDelete(folder: String?, root: String, names: String): Observable<List<FileMetaPojo>> =
        ApiManager.getFileOpsApi2().batchDelete(root, folder, names)

    fun copyFile(from: String, shareId: String?, to: String): Observable<CopyFilePojo> {
        return if (TextUtils.isEmpty(shareId)) {
            ApiManager.getFileOpsApi2().copyFile(from, to)
        } else {
            ApiManager.getFileOpsApi2().copyFromShare(from, shareId!!, to)
        }
    }


    fun delete(path: String, root: String?): Observable<FileMetaPojo> =
        ApiManager.getFileOpsApi2().deleteFile(path, root)

    fun search(query: String, path: String, root: String?): Observable<List<FileMetaPojo>> =
        ApiManager.getFileOpsApi2().searchFiles(query, UrlPathEncoder.encodePath(path), root)

    fun batchMove(fromFolder: String, toFolder: String, root: String, names: String): Observable<List<FileMetaPojo>> =
        ApiManager.getFileOpsApi2().batchMove(root, fromFolder, toFolder, names)

    fun getFileDetail(path: String, rev: String?, root: String?): Maybe<FileMetaPojo> {
        return ApiManager.getFileOpsApi2().getFileMeta(
            root ?: "basic", UrlPathEncoder.encodePath(path), if (rev == "") null else rev)
    }

    fun move(path: String, toPath: String, root: String): Observable<FileMetaPojo> =
        ApiManager.getFileOpsApi2().moveFile(root, path, toPath)


}
