/*
 * Uploads an UploadTask's local file either in one request (uploadFile) or as a multipart
 * sequence: queryUploadSegment fetches segment details at an offset, uploadSegment streams one
 * byte range and checks its MD5 against the response ETag, and completeUpload finishes with a
 * whole-file sha1. Each method passes its Retrofit Call to onCall before executing it, so the
 * caller can hold the call and cancel it. Segment bodies read the file through FileChannelSource
 * inside an MD5 HashingSource, so the hash is computed while the bytes are sent.
 */
package com.sina.vdisk2.ui.sync.upload

import com.google.gson.JsonElement
import com.sina.mail.lib.common.http.ProgressListener
import com.sina.mail.lib.common.http.wrapWithProgress
import com.sina.vdisk2.db.entity.UploadSegment
import com.sina.vdisk2.db.entity.UploadTask
import com.sina.vdisk2.error.ApiException
import com.sina.vdisk2.error.ChannelClosedException
import com.sina.vdisk2.error.TaskCanceledException
import com.sina.vdisk2.rest.ApiManager
import com.sina.vdisk2.utils.toast.UrlPathEncoder
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.HashingSource
import okio.Okio
import okio.Source
import okio.Timeout
import retrofit2.Call
import retrofit2.HttpException
import java.io.File
import java.io.RandomAccessFile
import kotlin.math.min

class UploadRepo {

    fun uploadFile(
        task: UploadTask,
        onProgress: (Long) -> Unit,
        onCall: (Call<*>) -> Unit
    ): JsonElement {
        // The whole file is the body, and wrapWithProgress reports bytes written through
        // UploadProgressListener as the body is sent.
        val body = RequestBody.create(MediaType.get(task.mimeType), File(task.localPath))
        val progressBody = wrapWithProgress(body, UploadProgressListener(onProgress))
        // onCall runs before the isCanceled check, so a caller that cancels inside onCall gets
        // TaskCanceledException and no request is made.
        val apiExt = ApiManager.uploadApi.uploadFile(task.root, UrlPathEncoder.encodePath(task.path), task.sha1, progressBody).also {
            onCall(it.call)
        }
        return when {
            apiExt.call.isCanceled() -> throw TaskCanceledException()
            else -> apiExt.execute() as JsonElement
        }
    }

    fun queryUploadSegment(
        task: UploadTask,
        offset: Long,
        onCall: (Call<*>) -> Unit
    ): JsonElement {
        val apiExt = ApiManager.fileOpsApi.initMultipartUpload(task.root, task.path, offset, task.bytes, task.sha1).also {
            onCall(it.call)
        }
        return apiExt.execute() as JsonElement
    }

    fun uploadSegment(
        segment: UploadSegment,
        file: File,
        onProgress: (Long) -> Unit,
        onCall: (Call<*>) -> Unit
    ): String {
        // The body's hash callback fills this while execute() writes the body, so it holds the
        // segment hash by the time the ETag is compared. It stays empty if the body is never
        // written.
        var localMd5 = ""
        val body = UploadRequestBody(file, segment.offset, segment.byteCount, onProgress) {
            localMd5 = it
        }
        val uri = "https://up.sinastorage.com" + segment.uri
        val call = ApiManager.uploadApi.uploadStream(uri, body).also(onCall)
        if (call.isCanceled()) {
            throw TaskCanceledException()
        } else {
            val response = call.execute()
            if (response.isSuccessful) {
                // The ETag is compared as-is with the hex MD5. A missing ETag skips the check, and
                // a mismatch throws ApiException carrying both values.
                val remoteMd5 = response.headers().get("ETag")
                if (remoteMd5 != null && localMd5 != remoteMd5) {
                    throw ApiException(40310, "local = $localMd5, remote = $remoteMd5")
                }
            } else {
                throw HttpException(response)
            }
        }
        return localMd5
    }


    fun completeUpload(task: UploadTask, sha1: String, onCall: (Call<*>) -> Unit): JsonElement {
        val apiExt = ApiManager.fileOpsApi.completeMultipartUpload(task.root, task.path,
            task.uploadId, task.uploadKey, sha1).also { onCall(it.call) }
        return apiExt.execute() as JsonElement
    }

    private class UploadProgressListener(private val callback: (Long) -> Unit) : ProgressListener {
        /**
         * Only the running byte count is forwarded, and total and done are dropped.
         */
        override fun onProgress(current: Long, total: Long, done: Boolean) {
            callback(current)
        }
    }

    class UploadRequestBody(
        private val file: File,
        private val offset: Long,
        private val length: Long,
        private val progressCallback: (Long) -> Unit,
        private val hashCallback: (String) -> Unit
    ) : RequestBody() {

        override fun contentLength(): Long {
            return length
        }

        override fun contentType(): MediaType {
            return MediaType.get("application/octet-stream")
        }

        /**
         * Each call opens a fresh FileChannelSource, so a repeated write re-reads the range and
         * recomputes the hash. The hash is read only after readAll has drained the range. The use
         * blocks then close the buffered source, the hashing source and the file channel.
         */
        override fun writeTo(sink: BufferedSink) {
            HashingSource.md5(FileChannelSource(file, offset, length, progressCallback)).use {
                Okio.buffer(it).use { source ->
                    source.readAll(sink)
                    hashCallback(it.hash().hex())
                }
            }
        }
    }

    class FileChannelSource(
        file: File,
        private var offset: Long,
        private var remaining: Long,
        private val progressCallback: (Long) -> Unit
    ): Source {

        /**
         * Progress is reported as bytes sent within this range, not within the whole file.
         */
        private val totalLength = remaining

        private val timeout = Timeout()

        /**
         * The channel is opened on construction, so the file handle stays held until close().
         */
        private val channel = RandomAccessFile(file, "r").channel.also { it.position(offset) }

        override fun read(sink: Buffer, byteCount: Long): Long {
            check(channel.isOpen) { throw ChannelClosedException() }
            // Reaching end of file ends the stream even when remaining is not yet zero.
            if (offset == channel.size()) return -1
            // For example, a 1000-byte range with 8192 requested gives count 1000. After that
            // read, remaining is 0 and progress reports 1000. The next read has count 0, so
            // transferTo returns 0 and end of stream is returned.
            val count = min(byteCount, remaining)
            // transferTo reads at the explicit position and does not move the channel's own
            // position, so offset is advanced by hand.
            val read = channel.transferTo(offset, count, sink)
            if (read <= 0) return -1
            remaining -= read
            offset += read
            progressCallback(totalLength - remaining)
            return read
        }

        override fun close() {
            channel.close()
        }

        override fun timeout(): Timeout {
            return timeout
        }
    }
}
