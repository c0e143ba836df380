package com.sina.vdisk2.ui.sync.download

import com.sina.vdisk2.db.entity.DownloadTask
import com.sina.vdisk2.rest.ApiManager
import com.sina.vdisk2.rest.pojo.ShareFilePojo
import com.sina.vdisk2.utils.VDiskFileManager
import com.sina.vdisk2.utils.toast.encodePathParam
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response

class DownloadRequester {

    /**
     * Uses execute, so the call blocks and must run off the main thread.
     */
    fun executeDownload(task: DownloadTask): Response<ResponseBody> {
        // Resume from the bytes already in the temp file
        val length = VDiskFileManager.getTempFileOf(task).length()
        // Open-ended range: 1024 bytes on disk gives "bytes=1024-", asking for the rest. An empty
        // or missing temp file sends no range.
        val range = if (length > 0) {
            "bytes=$length-"
        } else {
            null
        }

        // Source 0 downloads by root and path, sources 1 and 2 by direct url
        val call = when (task.downloadSource) {
            0 -> {
                // The path is encoded before it goes into the request.
                ApiManager.downloadApi.download(task.root, task.pathOrCopyRef.encodePathParam(), range)
                    .execute()
            }

            1,
            2 -> {
                ApiManager.downloadApi.downloadDirect(task.directUrl, range).execute()
            }

            else -> {
                // Any other source fails at once with IllegalStateException.
                throw IllegalStateException("not support source ${task.downloadSource}")
            }
        }

        return call
    }

    /**
     * The shared file behind a copy ref, with its download url; a private share needs its
     * access code.
     */
    fun reqShareFileWitCopyRef(copyRef: String, password: String?): Observable<ShareFilePojo> =
        if (password.isNullOrEmpty()) ApiManager.searchApi.getShareInfo(copyRef)
        else ApiManager.searchApi.getShareLinkInfo(copyRef, password)

    fun getShareFile(folderUuid: String, currentFolderId: String?): Observable<ShareFilePojo> {
        // A null or empty folder id means the share root, so the !! below only runs on a non-empty
        // id.
        val isRoot = currentFolderId.isNullOrEmpty()
        return if (isRoot) {
            ApiManager.searchApi.getShareRoot(folderUuid)
        } else {
            ApiManager.searchApi.getShareFolder(folderUuid, currentFolderId!!)
        }
    }
}
