/*
 * Coordinates file operations for the current account between a server API repository and a local
 * metadata store, returning RxJava streams. Listing, search and key lookups read the local store.
 * Refresh, move, rename, create, delete and search call the server first, then write the result
 * locally inside the stream, so the local change follows only a successful request. Multi-item
 * moves and deletes send plain files in batches of 100, one batch after another, and then handle
 * folders one at a time. Names are checked against character patterns, and move and create targets
 * against a 188-character limit, before any request.
 */
package com.sina.vdisk2.ui.file

import android.util.Log
import com.sina.mail.lib.common.ext.appendSuffix
import com.sina.mail.lib.common.utils.RxSchedulers
import com.sina.vdisk2.db.entity.FileMeta
import com.sina.vdisk2.error.IllegalNameException
import com.sina.vdisk2.error.IllegalPathException
import com.sina.vdisk2.error.PathTooLongException
import com.sina.vdisk2.error.VException
import com.sina.vdisk2.rest.pojo.CopyFilePojo
import com.sina.vdisk2.rest.pojo.FileMetaPojo
import com.sina.vdisk2.ui.auth.AccountManager
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import java.util.regex.Pattern

object FileManager {

    // a name holds none of \ / : * ? " < > |, a path may hold /
    private val namePattern = Pattern.compile("[^\\\\/:*?\"<>|]+")
    private val fileNamePattern = Pattern.compile("[^\\\\:*?\"<>|]+")

    /**
     * localFileRepo holds metadata rows keyed by uid and path, and remoteFileRepo issues the
     * server requests; the methods below copy server replies into localFileRepo.
     */
    private val localFileRepo = LocalFileRepo()
    private val remoteFileRepo = FileApiRepository()

    /**
     * Splits the non-folder metas into batches of [batchSize], keyed by batch index.
     */
    private fun groupFileMetas(
            fileMetas: List<FileMeta>,
            batchSize: Int
    ): Observable<LinkedHashMap<Int, ArrayList<FileMeta>>> {
        // Folders are dropped before batching, so callers handle them separately. The batching
        // runs on the io scheduler once subscribed.
        return Observable.just(fileMetas.filterNot {
            it.isFolder
        }).subscribeOn(RxSchedulers.ioScheduler).map { metas ->
            val result = LinkedHashMap<Int, ArrayList<FileMeta>>()
            // This is ceiling division: 250 files with batchSize 100 give 3 batches, and no files
            // give an empty map.
            val batchCount = (metas.size + batchSize - 1) / batchSize
            for (k in 0 until batchCount) {
                val metaList = ArrayList<FileMeta>()
                for (index in 0 until metas.size) {
                    val position = index + 1
                    // Batch k takes the items whose 1-based position rounds up to k+1. Position
                    // 101 gives (101+99)/100 = 2, so it goes to batch 1, and position 250 gives 3,
                    // so it goes to batch 2. Input order is kept.
                    if ((position + batchSize - 1) / batchSize == k + 1) {
                        metaList.add(metas[index])
                    }
                    if (position == batchSize * position) break
                }
                result[k] = metaList
            }
            return@map result
        }
    }

    fun queryLocalFiles(path: String): Flowable<List<FileMeta>> {
        return AccountManager.curAccount
                .flatMapPublisher { return@flatMapPublisher localFileRepo.observeFileMetas(it.uid, path) }

    }

    /**
     * Fetches the folder at [path] from the server and brings the local copy in line; emits the
     * local meta when nothing changed.
     */
    fun refreshFile(path: String): Observable<out Any> =
            AccountManager.curAccount.flatMapObservable { account ->
                val local = localFileRepo.getFileMeta(account.uid, path)
                // The locally stored folder hash is sent with the request, and "basic" replaces an
                // empty root. A server reply is written to the local store before it is emitted.
                remoteFileRepo.getFileDetail(path, local.folderExt?.hash, local.root.ifEmpty { "basic" })
                        .map<Any> {
                            localFileRepo.refreshLocalFileMetaSync(account.uid, it)
                            it
                        }
                        .toObservable()
                        .defaultIfEmpty(local)
            }

    /**
     * Unlike refreshFile, nothing is requested when fetchFileMeta finds no local meta, and the
     * Maybe completes empty.
     */
    fun loadFileMeta(path: String): Maybe<out Any> =
            AccountManager.curAccount
                    .flatMap { return@flatMap localFileRepo.fetchFileMeta(it.uid, path) }
                    .flatMap {
                        // an empty root falls back to "basic"
                        val root = if (it.root.isEmpty()) "basic" else it.root
                        remoteFileRepo.getFileDetail(path, it.folderExt?.hash, root)
                    }
                    .map {
                        // The uid is read from requireAccount when the reply arrives, not from the
                        // account used at the start of the chain.
                        localFileRepo.refreshLocalFileMetaSync(AccountManager.requireAccount().uid, it)
                        it
                    }


    fun loadChildrenByPKeys(pkeys: LongArray): Flowable<List<FileMeta>> {
        Log.e("pKeys size", "${pkeys.size}")
        if (pkeys.size > 200) {
            var maybes: ArrayList<Maybe<List<FileMeta>>> = ArrayList()
            val map = LinkedHashMap<Long, MutableList<Long>>()
            // spread the keys over (size + 200) / 200 buckets by remainder
            pkeys.forEach {
                // 450 keys give (200 + 450) / 200 = 3 buckets, so each key goes under key % 3, and
                // 201 keys give 2 buckets. Bucket sizes depend on the key values, not only on the
                // count.
                val findKey = it % ((200 + pkeys.size) / 200)
                val list = map.getOrPut(findKey) {
                    mutableListOf()
                }
                list.add(it)
            }
            // The LinkedHashMap keeps buckets in first-seen order, and concatArray queries them in
            // turn, so the Flowable emits one list per bucket in that order.
            for (mutableEntry in map) {
                maybes.add(localFileRepo.getFileMetasByIds(mutableEntry.value.toLongArray()))
            }
            val array = maybes.toTypedArray()
            return Maybe.concatArray(*array)
        } else {
            // Up to 200 keys go to the local repository in one query, which emits a single list.
            return Maybe.concatArray(localFileRepo.getFileMetasByIds(pkeys))
        }
    }

    fun isValidPath(path: String): Boolean {
        // matches() must cover the whole string and the pattern needs at least one character, so
        // an empty string is invalid. Slashes are accepted here, unlike in isValidName.
        return fileNamePattern.matcher(path).matches()
    }

    /**
     * Checks whether the file name is valid.
     */
    fun isValidName(name: String): Boolean {
        return namePattern.matcher(name).matches()
    }

    fun searchLocalFiles(
            word: String,
            path: String
    ): Flowable<List<FileMeta>> {
        return AccountManager.curAccount
                .flatMapPublisher {
                    localFileRepo.searchFileMetas(it.uid, word, path)
                }
    }

    fun saveFileMeta(path: String, fileMetaPojo: FileMetaPojo) {
        // The write runs synchronously on the calling thread, outside any Rx stream.
        localFileRepo.refreshLocalFileMetaSync(path, fileMetaPojo)
    }

    fun moveFiles(
            fileMetas: List<FileMeta>,
            rootPath: String,
            toPath: String,
            key: String
    ): Observable<out Any> {
        // An empty list returns an Observable that completes at once without emitting.
        if (fileMetas.isEmpty()){
            return Observable.empty()
        }
        // files go in batches of 100 with their names joined by "|";
        // folders are moved one by one once the batches complete
        return  groupFileMetas(fileMetas, 100)
                .flatMap { fileMetaMap ->
                    val sources = fileMetaMap.map { entry ->
                        val pathString = entry.value.joinToString("|") { it.filename }
                        // Each batch is one request carrying its file names relative to rootPath.
                        // concatArray starts a batch only after the previous one completes, and an
                        // error stops every later batch and every folder move.
                        remoteFileRepo.batchMove(
                                rootPath,
                                toPath,
                                key,
                                pathString
                        )
                    }.toTypedArray()
                    return@flatMap Observable.concatArray(*sources)
                }.cast(Any::class.java).concatWith(
                    // Folder moves start only after every file batch completes. Their results and
                    // errors reach this method's subscriber.
                    Observable.concatArray<Any>(
                            *fileMetas.filter { it.isFolder }
                                    .map {
                                        // Each folder is moved under toPath by its filename.
                                        // moveToFolder goes through moveFile, which also renames
                                        // the local path.
                                        moveToFolder(
                                                it.path,
                                                it.filename,
                                                toPath,
                                                key
                                        )
                                    }.toTypedArray()
                    )
                ).flatMap {
                    // Every reply, from a batch or a folder, becomes 0, so subscribers get one 0
                    // per completed request and never the server data.
                    return@flatMap Observable.just(0)
                }
    }

    fun deleteFiles(
            fileMetas: List<FileMeta>,
            rootPath: String,
            key: String
    ): Observable<out Any> {
        if (fileMetas.isEmpty()){
            return Observable.empty()
        }
        // The first meta's uid is used for every local deletion, so all metas must belong to one
        // account.
        val uid = fileMetas[0].uid
        return groupFileMetas(
                fileMetas,
                100
        ).flatMap { fileMetaMap ->
            val sources = fileMetaMap.map { entry ->
                val pathString = entry.value.joinToString("|") { it.filename }
                remoteFileRepo.batchDelete(
                        rootPath,
                        key,
                        pathString
                )
            }.toTypedArray()
            return@flatMap Observable.concatArray(*sources)
        }.doOnNext {
            // The local rows are deleted for the paths the server reply lists, not for the names
            // that were sent.
            it.forEach {
                localFileRepo.deleteFileMetas(uid, it.path)
            }
        }.cast(Any::class.java).concatWith(
            // Folders are deleted one by one after the file batches, and their outcome is
            // reported to this method's subscriber.
            Observable.concatArray<Any>(
                    *fileMetas.filter { it.isFolder }
                            .map { deleteFile(it) }
                            .toTypedArray()
            )
        )
    }

    fun moveToFolder(
            path: String,
            fileName: String,
            targetFolder: String,
        key: String): Observable<out Any> {
        // An empty targetFolder fails with IllegalPathException before any request. Otherwise the
        // destination is targetFolder passed through appendSuffix("/"), followed by fileName.
        return if (targetFolder.isNotEmpty()) {
            var topath = targetFolder.appendSuffix("/") + fileName
            moveFile(path, topath, key)
        } else {
            Observable.error(IllegalPathException())
        }
    }

    /**
     * Renames the file. With [newPath] set, [newName] is checked as a path instead of a name.
     */
    fun renameFile(
            path: String,
            oldName: String,
            newName: String,
            key: String,
            newPath: Boolean
    ): Observable<out Any> {
        val check = if (newPath) {
            isValidPath(newName)
        } else {
            isValidName(newName)
        }

        return if (check) {
            // The target path substitutes newName for the last occurrence of oldName within path.
            // An invalid name fails before any request.
            val index = path.lastIndexOf(oldName)
            // With path "/a/b/a.txt", oldName "a.txt" and newName "c.txt", index is 5 and the
            // target is "/a/b/c.txt". If oldName is absent, the target equals path and moveFile
            // emits "" without a request.
            moveFile(path, if (index < 0) path else path.replaceRange(index, index + oldName.length, newName), key)
        } else {
            Observable.error(IllegalNameException())
        }
    }

    /**
     * Moves the file at [path] to [toPath].
     */
    fun moveFile(path: String, toPath: String, key: String): Observable<out Any> {
        // These checks run when the method is called, not on subscription, in this order: empty
        // source, empty target, target longer than 188 UTF-16 chars, and an unchanged path. An
        // unchanged path emits "" without contacting the server.
        return when {
            path.isEmpty() -> Observable.error<Any>(VException("target file is none"))
            toPath.isEmpty() -> Observable.error<Any>(VException("toPath empty"))
            toPath.length > 188 -> Observable.error<Any>(
                    PathTooLongException())
            path == toPath -> Observable.just("")
            else -> remoteFileRepo.move(
                    path,
                    toPath,
                    key
            ).map {
                // The local rename follows only a successful server move, and its result becomes
                // the emitted value.
                localFileRepo.renamePath(path, toPath)
            }
        }
    }

    fun createFolder(
            dir: FileMeta,
            name: String
    ): Observable<FileMeta> {
        // The name is checked with the path pattern, so it may contain slashes.
        if (!isValidPath(name)) {
            return Observable.error(IllegalNameException())
        }

        val path = dir.path.appendSuffix("/")
        val toPath = path + name
        return when {
            dir.isEmpty -> Observable.error(PathTooLongException())
            toPath.length > 188 -> Observable.error(
                    PathTooLongException())
            else -> remoteFileRepo.createFolder(toPath, dir.root)
                    .map {
                        // The reply is stored under dir's uid and then read back by its path, so
                        // the emitted FileMeta is the local row rather than the reply.
                        localFileRepo.refreshLocalFileMetaSync(dir.uid, it)
                        localFileRepo.getFileMeta(dir.uid, it.path)
                    }
        }

    }

    fun getLocalFile(uid: String, path: String): FileMeta? {
        return localFileRepo.getFileMeta(uid, path)
    }

    fun deleteFile(fileMeta: FileMeta): Observable<out Any> {
        // The request is subscribed on the io scheduler. Local rows under the path are removed
        // only after the server delete succeeds, and then the given fileMeta is emitted.
        return remoteFileRepo.delete(fileMeta.path, fileMeta.root)
                .subscribeOn(RxSchedulers.ioScheduler)
                .map {
                    localFileRepo.deleteFileMetas(fileMeta.uid, fileMeta.path)
                    fileMeta
                }
    }

    fun copyFile(path: String, toPath: String, key: String): Observable<CopyFilePojo> {
        // The repository takes key before toPath, and the local store is not touched here.
        return remoteFileRepo.copyFile(
                path,
                key,
                toPath
        )
    }

    fun searchFiles(
            path: String,
            pathname: String,
            key: String
    ): Observable<out Any> {
        return remoteFileRepo.search(
                path,
                pathname,
                key
        ).subscribeOn(RxSchedulers.ioScheduler).map {
            // Results are saved under the current account's uid as they arrive, and the stream
            // emits 0 in their place.
            localFileRepo.saveFileMetas(
                    AccountManager.requireAccount().uid,
                    it
            )
            0
        }
    }


    fun cacheFileMetas(list: List<FileMetaPojo>): Observable<out Any> {
        // just(1) only triggers the map, so the save runs on the io scheduler after subscription,
        // with the account read at that time.
        return Observable.just(1).subscribeOn(RxSchedulers.ioScheduler).map {
            localFileRepo.saveFileMetas(AccountManager.requireAccount().uid, list)
            0
        }
    }

}
