/*
 * Backs up and restores the device's contacts through a single vCard file in the app cache. Export
 * queries non-deleted raw contacts, has ContactVcard turn each one into vCard text and reports
 * percent progress. Import reads the same file card by card, gathers ContentProviderOperations and
 * applies them in batches. getVcfFile supplies the path both sides share, and a successful import
 * deletes that file. Progress and failure go to the nested ProgressListener, and exceptions are
 * caught and logged instead of being thrown to the caller.
 */
package com.sina.vdisk2.ui.backup

import android.content.ContentProviderOperation
import android.content.Context
import android.provider.ContactsContract
import android.util.Log
import com.sina.mail.lib.common.utils.VLogger
import com.sina.vdisk2.VDiskApp
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException

/**
* desc :联系人备份管理
 */
object ContactManager {

    /**
     * Counts raw contacts whose deleted flag is 0 by querying only their _ID column and taking the
     * cursor's row count. A null cursor or a failed query yields 0.
     */
    fun countContacts(context: Context): Int {
        var maxlen = 0
        try {

            val mUri = ContactsContract.RawContacts.CONTENT_URI
            val projection = arrayOf(ContactsContract.RawContacts._ID)

            val filter = "deleted = 0"

            val cursor = context.contentResolver.query(mUri, projection, filter, null, null)
            if (cursor == null) {
                Log.d("allContacts", "allContacts is null")
                return 0
            }

            maxlen = cursor.count
            Log.d("allContacts", "maxlen:$maxlen")
            try {
                cursor.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            VLogger.getInstance().w("ContactManager", e.toString())
        }

        return maxlen
    }

    /**
     * Writes every non-deleted raw contact to the vCard file, overwriting it. Progress is the
     * integer percent of rows done and is sent only when it rises: with 3 rows it reports 33, 66
     * and 100, each with the file path. finish() is called for a null or empty cursor and for a
     * failure inside the loop, while a normal run ends with the 100 report. Failures opening the
     * file are only printed.
     */
    fun exportContacts(context: Context,progress: ProgressListener) {
        try {
            Log.d("ContactManager", "doExport------")

            val file = getVcfFile()

            val writer = BufferedWriter(FileWriter(file.absolutePath))
            val cResolver = context.contentResolver

            var temp = 0

            val mUri = ContactsContract.RawContacts.CONTENT_URI

            val projection = arrayOf(ContactsContract.RawContacts._ID)
            val filter = "deleted = 0"
            // If the query throws, the writer is closed before the exception is rethrown to the
            // outer catch, which only prints it.
            val cursor = try {
                cResolver.query(mUri, projection, filter, null, null)
            } catch (e: Exception) {
                writer.close()
                throw e
            }
            if (cursor == null) {
                Log.d("ContactManager", "allContacts is null")
                writer.close()
                progress.finish()
                return
            }

            // moveToFirst also places the cursor on the first row, which the do-while loop reads
            // before its first moveToNext.
            if (cursor != null && !cursor.moveToFirst()) {
                cursor.close()
                Log.d("ContactManager", "allContacts is not null")
                writer.close()
                progress.finish()
                return
            }

            val maxlen = cursor!!.count.toLong()
            Log.d("ContactManager", "maxlen: $maxlen")
            var count = 0L

            // One ContactVcard is reused for every row; readContact is called on it for the
            // current row before writeVcard.
            val vcard = ContactVcard()

            try {
                do {
                    vcard.readContact(cursor,cResolver)
                    Log.d("parseContact", vcard.toString())
                    vcard.writeVcard(writer)
                    count++

                    val tmp = (100 * count / maxlen).toInt()
                    val tmp2 = if (tmp > 100) 100 else tmp
                    if (tmp2 > temp) {
                        progress.onProgress(tmp2, file.absolutePath)
                        temp = tmp2
                        Log.d("ContactManager", "temp=$temp")
                    }

                } while (cursor.moveToNext())
            } catch (e: Exception) {
                e.printStackTrace()
                progress.finish()
            } finally {
                // Runs on both success and failure, so the writer and cursor are closed before
                // returning.
                writer.close()
                cursor.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Builds cacheDir/sina/vdisk/vdisk.contact.backup.vcf and creates the directories if needed;
     * the file itself is not created here.
     */
    fun getVcfFile(): File {
        val sdcardDir = VDiskApp.getInstance().cacheDir
        var downDir: File = File(sdcardDir.getAbsolutePath(), "sina/vdisk")
        if (!downDir.exists()) {
            downDir.mkdirs()
        }

        return File(downDir.absolutePath + "/vdisk.contact.backup.vcf")
    }


    /**
     * Restores contacts from the vCard file. When deleteOldVCard is true, all non-deleted raw
     * contacts are deleted first; a failed delete is logged and the import goes on. Each card read
     * is passed to importVcard along with ops. Operations are applied once ops holds more than 50
     * entries, or after every card when smallBatch is true. A normal end flushes the rest, reports
     * 100 and deletes the file, and any exception that escapes ends with finish().
     */
    fun importContacts(
            restoreexisting: Boolean,
            smallBatch: Boolean,
            context: Context,
            mTotalContactNum: Int, progress: ProgressListener, deleteOldVCard: Boolean = false
    ) {

        try {
            val file = getVcfFile()
            Log.d("file", "file is exits:" + file.exists())
            val reader = BufferedReader(FileReader(file.absolutePath))

            val maxlen = file.length()
            var imcount = 0L
            var count = 0
            var ret = 0L
            var temp = 0

            // Reports 0 at once so a listener can show progress before the first card is read.
            progress.onProgress(0, "")

            val ops = ArrayList<ContentProviderOperation>()
            val cResolver = context.contentResolver

            //如果要删除联系人的话
            if (deleteOldVCard) {
                try {
                    cResolver.delete(ContactsContract.RawContacts.CONTENT_URI, "deleted = 0", null)
                } catch (e: Exception) {
                    VLogger.getInstance().d("ContactManager", e.message)
                    e.printStackTrace()
                }

            }
            val card = ContactVcard()

            try {
                // The value of ret from readVcard drives the loop. A positive value goes on to the
                // next card. A value of 0 imports the card just read and then finishes. A negative
                // value finishes without importing.
                while (ret >= 0) {
                    var cardRead = true
                    try {
                        ret = card.readVcard(reader)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A read failure on the very first card, while ret is still 0, aborts the
                        // import. A later failure keeps the previous positive ret and skips only
                        // that card.
                        if (ret == 0L) throw e
                        cardRead = false
                    }

                    if (cardRead) {
                        if (ret >= 0) {
                            card.importVcard(context, 0, restoreexisting, ops)
                            imcount = imcount + card.importStatus

                            count++
                            Log.d("ContactManager", "ret: $ret, importStatus: $imcount, maxlen: $maxlen, count: $count")
                            Log.d("ContactManager", "mTotalContactNum:" + mTotalContactNum)
                            val tmp: Int
                            // With a known total, progress counts cards: 5 of 20 gives 25.
                            // Otherwise the summed importStatus is divided by the file length in
                            // bytes, so 300 against 1200 gives 25. Only rises are reported.
                            if (mTotalContactNum > 0) {
                                tmp = count * 100 / mTotalContactNum
                            } else {
                                tmp = (100 * imcount / maxlen).toInt()
                            }
                            Log.d("ContactManager", "progress: $tmp")

                            if (tmp > temp) {
                                progress.onProgress(tmp, "")
                                temp = tmp
                            }

                        }

                        // The threshold is 0 in small-batch mode, so each card's operations are
                        // applied alone. Otherwise it is 50, so a batch holds at least 51
                        // operations.
                        if (ops.size > if (smallBatch) 0 else 50) {
                            Log.d("ContactManager", "cResolver.applyBatch")

                            try {
                                cResolver.applyBatch(ContactsContract.AUTHORITY, ops)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // A failed large batch restarts the whole import in small-batch
                                // mode from the start of the file, and the rerun skips the delete
                                // step because deleteOldVCard falls back to false. In small-batch
                                // mode the failed operations are dropped and reading continues.
                                if (!smallBatch) {
                                    //先关闭流
                                    try {
                                        reader.close()
                                    } catch (e1: IOException) {
                                        e1.printStackTrace()
                                    }

                                    importContacts(restoreexisting, true, context, mTotalContactNum, progress)
                                    return
                                }
                            }

                            ops.clear()
                        }
                    }
                    // Only a ret of 0 or below falls through to the final flush.
                    if (ret > 0) {
                        continue
                    }

                    if (ops.size > 0) {
                        Log.d("ContactManager", "cResolver.applyBatch2-->" + ops.size)

                        try {
                            cResolver.applyBatch(ContactsContract.AUTHORITY, ops)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // A failed final flush reaches the catch below, which calls finish()
                            // and leaves the file in place.
                            throw e
                        }

                        ops.clear()
                    }
                    //正常结束
                    progress.onProgress(100, "")
                    // After this, another import cannot open the file and ends in finish() until
                    // the file is written again.
                    file.delete()
                    break
                }
            } catch (e: Exception) {
                Log.e("ContactManager", "ContactManager:Exception")
                e.printStackTrace()
                progress.finish()

            } finally {
                try {
                    reader.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
            progress.finish()
        }

    }

    /**
     * Progress callback for export and import. onProgress gets a percent plus the vCard path on
     * export, while import passes an empty string. finish() is called for an empty source or a
     * failure.
     */
    interface ProgressListener {
        fun onProgress(progress: Int, path: String)

        fun finish()
    }
}
