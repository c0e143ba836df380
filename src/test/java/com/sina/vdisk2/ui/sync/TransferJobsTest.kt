package com.sina.vdisk2.ui.sync

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import com.sina.vdisk2.db.VDiskDb
import com.sina.vdisk2.error.NotModifiedError
import com.sina.vdisk2.error.TaskDuplicateException
import com.sina.vdisk2.ui.auth.AuthManager
import com.sina.vdisk2.ui.file.FileManager
import com.sina.vdisk2.ui.sync.download.DownloadManager
import com.sina.vdisk2.ui.sync.upload.UploadManager
import com.sina.vdisk2.utils.AccessToken
import com.sina.vdisk2.utils.VDiskFileManager
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubData
import stubserver.StubServer

/** Downloads and uploads through the app's managers against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class TransferJobsTest {

    private lateinit var server: StubServer
    private lateinit var data: StubData
    private lateinit var uid: String

    @Before
    fun signIn() {
        server = StubServer.startLocal()
        data = server.data()
        synchronized(data) {
            uid = data.mailAccount.uid
            AuthManager.saveToken(AccessToken.createWithUid(data.issueToken(data.mailAccount), 3600L, uid))
        }
        AuthManager.fetchAccountInfo().blockingGet()
        // the root folder as the main screen lists it (unchanged since an earlier test: 304)
        FileManager.refreshFile("/").ignoreElements().onErrorComplete { it is NotModifiedError }.blockingAwait()
        // the system reports a network: the transfer loops start only then
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
    }

    @After
    fun stop() = server.stop()

    private fun <T> await(value: () -> T?): T? {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(25)
        }
        return null
    }

    /** Room refuses the main thread: reads run on an io thread, as the app's do. */
    private fun <T : Any> io(read: () -> T?): T? =
        Maybe.fromCallable(read).subscribeOn(Schedulers.io()).blockingGet()

    private fun remote(path: String): ByteArray? = synchronized(data) { data.node(data.mailAccount, path)?.bytes }

    @Test
    fun smallAndSegmentedUploadsReachTheServerUnchanged() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        val small = File(dir, "small.txt").apply { writeText("hello upload") }
        val large = File(dir, "large.bin").apply { writeBytes(ByteArray(5 * 1024 * 1024 + 7) { (it % 251).toByte() }) }

        // the manager answers on the main thread
        for (file in listOf(small, large)) {
            val added = UploadManager.addLocalFileTask(file.path, "/").test()
            await { added.isTerminated.takeIf { it } }
            added.assertComplete()
        }

        assertArrayEquals(small.readBytes(), await { remote("/small.txt") })
        assertArrayEquals(large.readBytes(), await { remote("/large.bin")?.takeIf { it.size == large.length().toInt() } })
        assertEquals(2, await { io { VDiskDb.INSTANCE.uploadTaskDao.getCompletedTasks(uid) }!!.takeIf { it.size == 2 } }?.size)
    }

    @Test
    fun aDownloadedFileHoldsTheServersBytesAndASecondRequestIsADuplicate() {
        val meta = io { FileManager.getLocalFile(uid, "/notes.txt") }!!
        DownloadManager.appendTask(meta).blockingAwait()

        val task = await { io { VDiskDb.INSTANCE.downloadTaskDao.getTaskByPath(uid, "/notes.txt") }?.takeIf { it.status == 4 } }
        assertNotNull(task)
        assertArrayEquals(remote("/notes.txt"), VDiskFileManager.getDownloadFileOf(task!!).readBytes())
        assertTrue(DownloadManager.appendTask(meta).blockingGet() is TaskDuplicateException)
    }
}
