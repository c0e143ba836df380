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

    fun listFilesInFolder(folder: String?, path: String, root: String): Observable<List<FileMetaPojo>> =
        ApiManager.fileOpsApi.batchDelete(path, folder, root)

    fun copyFile(from: String, shareId: String?, to: String): Observable<CopyFilePojo> {
        return if (TextUtils.isEmpty(shareId)) {
            ApiManager.fileOpsApi.copyFile(from, to)
        } else {
            ApiManager.fileOpsApi.copyFromShare(from, shareId!!, to)
        }
    }


    fun getFileMeta(folder: String?, path: String): Observable<FileMetaPojo> =
        ApiManager.fileOpsApi.deleteFile(path, folder)

    fun listFilesFiltered(folder: String?, path: String, query: String): Observable<List<FileMetaPojo>> =
        ApiManager.fileOpsApi.searchFiles(query, UrlPathEncoder.encodePath(path), folder)

    fun searchFiles(sourceFolder: String, sourcePath: String, targetFolder: String, targetPath: String): Observable<List<FileMetaPojo>> =
        ApiManager.fileOpsApi.batchMove(targetFolder, sourceFolder, sourcePath, targetPath)

    fun getFileDetail(path: String, rev: String?, root: String?): Maybe<FileMetaPojo> {
        return ApiManager.fileOpsApi.getFileMeta(
            root ?: "basic", UrlPathEncoder.encodePath(path), if (rev == "") null else rev)
    }

    fun renameFile(path: String, newName: String, root: String): Observable<FileMetaPojo> =
        ApiManager.fileOpsApi.moveFile(root, path, newName)


}
