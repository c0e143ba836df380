/*
 * Runs the app's upload and download managers inside Robolectric against a local StubServer and
 * checks the bytes the server or the device ends up holding, along with the lists, dialogs,
 * notification and service that show them. signIn starts the server, signs in, loads the account
 * and lists the root, so files such as /notes.txt are in the local table; stop shuts the server
 * down. The transfer loops wait for networkUp, which lets tests queue work first and release it
 * later. The row, listed, action and bindings helpers read the RecyclerViews through their data
 * bindings; swipeLeft and frame act as a finger and a drawn frame; remote reads the server's copy
 * under the data lock.
 */
package com.sina.vdisk2.ui.sync

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.material.tabs.TabLayout
import com.sina.VDisk.R
import com.sina.vdisk2.db.VDiskDb
import com.sina.vdisk2.error.NotModifiedError
import com.sina.vdisk2.error.TaskDuplicateException
import com.sina.vdisk2.testing.StandInSession
import com.sina.vdisk2.testing.StandInSession.await
import com.sina.vdisk2.testing.StandInSession.io
import com.sina.vdisk2.testing.StandInSession.waitFor
import com.sina.vdisk2.ui.auth.AuthManager
import com.sina.vdisk2.ui.file.FileManager
import com.sina.vdisk2.ui.file.FolderChooserActivity
import com.sina.vdisk2.ui.main.MainActivity
import com.sina.vdisk2.testing.Screens
import com.sina.vdisk2.databinding.ItemDownloadBinding
import com.sina.vdisk2.databinding.ItemTagBinding
import com.sina.vdisk2.ui.sync.download.DownloadManager
import com.sina.vdisk2.ui.sync.upload.UploadListActivity
import com.sina.vdisk2.ui.sync.upload.UploadManager
import com.sina.vdisk2.utils.VDiskFileManager
import java.io.File
import java.io.RandomAccessFile
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubData
import stubserver.StubServer

/** Downloads and uploads through the app's managers against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TransferJobsTest {

    private lateinit var server: StubServer
    private lateinit var data: StubData
    private lateinit var uid: String

    @Before
    fun signIn() {
        server = StubServer.startLocal()
        data = server.data()
        uid = data.mailAccount.uid
        StandInSession.signIn(server)
        AuthManager.fetchAccountInfo().blockingGet()
        // the root folder as the main screen lists it (unchanged since an earlier test: 304)
        FileManager.refreshFile("/").ignoreElements().onErrorComplete { it is NotModifiedError }.blockingAwait()
    }

    /** The system reports a network: the transfer loops start only then. */
    private fun networkUp() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Every registered callback is told of the active network; the !! fails if Robolectric
        // reports none.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
    }

    @After
    fun stop() = server.stop()

    /** The transfer row showing [name], once the list has laid it out and its name is seen. */
    private fun row(list: RecyclerView, name: String): ItemDownloadBinding? =
        bindings<ItemDownloadBinding>(list).firstOrNull { it.nameText.text == name && runCatching { Screens.seen(it.nameText) }.isSuccess }

    /**
     * Unlike row, listed counts any bound child with the name, seen or not, so waiting on its
     * negation ends only once no child holds it.
     */
    private fun listed(list: RecyclerView, name: String) = bindings<ItemDownloadBinding>(list).any { it.nameText.text == name }

    /** The section header's action that reads [text]. */
    private fun action(list: RecyclerView, text: String): View? =
        bindings<ItemTagBinding>(list).map { it.detailView }.firstOrNull { it.text == text }

    private inline fun <reified B : ViewDataBinding> bindings(list: RecyclerView) =
        (0 until list.childCount).mapNotNull { DataBindingUtil.getBinding<ViewDataBinding>(list.getChildAt(it)) as? B }

    /** A finger drags the row to the left in small steps, as far as its swipe menu. */
    private fun swipeLeft(activity: Activity, row: View) {
        val at = IntArray(2).also { Screens.seen(row).getLocationInWindow(it) }
        // The drag starts 10 px in from the row's right edge, at its vertical centre, in window
        // coordinates.
        val x = at[0] + row.width - 10f
        val y = at[1] + row.height / 2f
        // Steps are 4 dp in pixels; 30 of them move the finger 120 dp, e.g. 240 px at density 2.
        val step = 4 * row.resources.displayMetrics.density
        // Every event shares this downTime, as events of one gesture must.
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, dx: Float) =
            activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x - dx, y, 0))
        send(MotionEvent.ACTION_DOWN, 0f)
        for (i in 1..30) send(MotionEvent.ACTION_MOVE, i * step)
        send(MotionEvent.ACTION_UP, 30 * step)
    }

    /** The frame a device draws: the pager's scroll to the tab moves on only when drawn. */
    private fun frame(activity: Activity) = activity.window.decorView.let {
        // createBitmap throws on a zero width or height, so this works only after the decor view
        // is laid out; the class's NATIVE graphics mode makes the draw a real one.
        it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)))
    }

    /**
     * Null while the server has no node at the path, so awaiting it waits for an upload to land.
     */
    private fun remote(path: String): ByteArray? = synchronized(data) { data.node(data.mailAccount, path)?.bytes }

    @Test
    fun smallAndSegmentedUploadsReachTheServerUnchanged() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        val small = File(dir, "small.txt").apply { writeText("hello upload") }
        // 5 MiB plus 7 bytes (5,242,887), filled with i mod 251, so each byte depends on its place
        // and a part sent twice, dropped or shifted changes what the assert compares.
        val large = File(dir, "large.bin").apply { writeBytes(ByteArray(5 * 1024 * 1024 + 7) { (it % 251).toByte() }) }
        networkUp()

        // the manager answers on the main thread
        for (file in listOf(small, large)) {
            val added = UploadManager.addLocalFileTask(file.path, "/").test()
            // await polls until the subscriber has terminated; assertComplete then requires that
            // it completed rather than failed.
            await { added.isTerminated.takeIf { it } }
            added.assertComplete()
        }

        assertArrayEquals(small.readBytes(), await { remote("/small.txt") })
        // The size check keeps await from returning a copy shorter than the local file.
        assertArrayEquals(large.readBytes(), await { remote("/large.bin")?.takeIf { it.size == large.length().toInt() } })
        // Both paths must be among the uid's completed upload tasks; takeIf keeps await polling
        // until they are.
        val done = await { io { VDiskDb.INSTANCE.uploadTaskDao.getCompletedTasks(uid) }!!.map { it.path }.takeIf { it.containsAll(listOf("/small.txt", "/large.bin")) } }
        assertNotNull("the upload list shows both finished", done)
    }

    @Test
    fun aDownloadedFileHoldsTheServersBytesAndASecondRequestIsADuplicate() {
        networkUp()
        val meta = io { FileManager.getLocalFile(uid, "/notes.txt") }!!
        // blockingAwait returns once the task is accepted; the transfer is observed by polling the
        // database below.
        DownloadManager.appendTask(meta).blockingAwait()

        // The task row is polled until its status reads 4, the same value the list row's kind is
        // compared with below.
        val task = await { io { VDiskDb.INSTANCE.downloadTaskDao.getTaskByPath(uid, "/notes.txt") }?.takeIf { it.status == 4 } }
        assertNotNull(task)
        // The local file must equal the server's bytes exactly.
        assertArrayEquals(remote("/notes.txt"), VDiskFileManager.getDownloadFileOf(task!!).readBytes())
        // the transfer ran under the foreground sync service (started through the main looper, which may not have run yet)
        assertEquals(SyncService::class.java.name, await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }!!.component!!.className)
        // A second append of the same file ends in TaskDuplicateException, which RxJava 2's
        // Completable.blockingGet returns instead of throwing.
        assertTrue(DownloadManager.appendTask(meta).blockingGet() is TaskDuplicateException)
        // the downloads tab lists it as finished; a swipe opens the row's delete, which asks about the local file
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val main = controller.get()
            // Clicking tab index 1 brings the download list forward; its rows are read from
            // rvDownloadList.
            Screens.seen(main.findViewById<TabLayout>(R.id.tlMainBottom).getTabAt(1)!!.view).performClick()
            val list = main.findViewById<RecyclerView>(R.id.rvDownloadList)
            // Drawing a frame on each try lets the pager move on until the row appears with kind
            // 4.
            val row = await { frame(main); row(list, "notes.txt")?.takeIf { it.statusModel?.kind == 4 } }!!
            Screens.save(main, "downloads-tab")
            swipeLeft(main, row.root)
            Screens.seen(row.divider).performClick()
            val dialog = await { ShadowDialog.getLatestDialog() as? MaterialDialog }!!
            Screens.seen(dialog.getActionButton(WhichButton.POSITIVE)).performClick()
            // Done only when the database row is gone and no bound child shows the name.
            waitFor { io { VDiskDb.INSTANCE.downloadTaskDao.getTaskByPath(uid, "/notes.txt") } == null && !listed(list, "notes.txt") }
        }
    }

    @Test
    fun aFileSharedIntoTheAppIsUploadedToTheChosenFolderByAVipOnly() {
        val shared = File(RuntimeEnvironment.getApplication().cacheDir, "shared-in.txt").apply { writeText("from another app") }
        // An ACTION_SEND intent with a file URI in EXTRA_STREAM, the form in which another app's
        // share arrives.
        val send = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared))
        Robolectric.buildActivity(MainActivity::class.java, send).setup().use { controller ->
            val dialog = await { ShadowDialog.getLatestDialog() }!!
            assertTrue(Screens.visibleTexts(dialog.window!!.decorView).contains(controller.get().getString(R.string.sorry_not_vip)))
            // For a non-VIP account the app shows the refusal and starts no activity for a result.
            assertNull(shadowOf(controller.get()).nextStartedActivityForResult)
        }

        // paid on the server's side (test code only), then the account is fetched again
        synchronized(data) { data.mailAccount.vip = true }
        AuthManager.fetchAccountInfo().blockingGet()
        networkUp()
        Robolectric.buildActivity(MainActivity::class.java, send).setup().use { controller ->
            val main = shadowOf(controller.get())
            // With VIP set and the account fetched again, the same intent now opens
            // FolderChooserActivity for a result under request code 6.
            val chooser = await { main.nextStartedActivityForResult }!!
            assertEquals(FolderChooserActivity::class.java.name, chooser.intent.component!!.className)
            assertEquals(6, chooser.requestCode)
            // The chosen folder comes back under the key selectedFolderPath; the upload then lands
            // in /Documents under the shared file's name.
            main.receiveResult(chooser.intent, Activity.RESULT_OK, Intent().putExtra("selectedFolderPath", "/Documents"))
            assertArrayEquals(shared.readBytes(), await { remote("/Documents/shared-in.txt") })
        }
    }

    @Test
    fun aDownloadResumesFromThePartItHasAndTheFileIsWhole() {
        // 100,000 bytes of i mod 253, put on the server and listed so the local table holds the
        // file.
        val bytes = ByteArray(100_000) { (it % 253).toByte() }
        synchronized(data) { data.put(data.mailAccount, "/resume.bin", bytes) }
        FileManager.refreshFile("/").blockingSubscribe()
        // queued while there is no network: nothing is fetched yet
        DownloadManager.appendTask(io { FileManager.getLocalFile(uid, "/resume.bin") }!!).blockingAwait()
        val queued = io { VDiskDb.INSTANCE.downloadTaskDao.getTaskByPath(uid, "/resume.bin") }!!
        // The temp file gets the first 40,000 bytes before the network is up, so the download
        // starts with a part in place and must end with all 100,000 bytes.
        VDiskFileManager.getTempFileOf(queued).writeBytes(bytes.copyOf(40_000))

        networkUp()
        // resumeAllTasks restarts the uid's queued tasks now that a network is reported.
        DownloadManager.resumeAllTasks(uid)
        val task = await { io { VDiskDb.INSTANCE.downloadTaskDao.getTaskByPath(uid, "/resume.bin") }?.takeIf { it.status == 4 } }
        assertArrayEquals(bytes, VDiskFileManager.getDownloadFileOf(task!!).readBytes())
    }

    @Test
    fun theUploadListPausesAllCancelsResumesAndClearsFinishedTasks() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        val kept = File(dir, "kept.txt").apply { writeText("kept") }
        // Setting the length to 1000 shl 20 makes a 1000 MiB file (1,048,576,000 bytes) without
        // writing its contents.
        val dropped = File(dir, "dropped.txt").apply { RandomAccessFile(this, "rw").use { it.setLength(1000L shl 20) } }
        // queued while there is no network
        for (file in listOf(kept, dropped)) {
            val added = UploadManager.addLocalFileTask(file.path, "/").test()
            await { added.isTerminated.takeIf { it } }
        }
        Robolectric.buildActivity(UploadListActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val list = activity.findViewById<RecyclerView>(R.id.rvUploadList)
            // Shadows the outer row with one that waits for the row and fails on null.
            fun row(name: String) = await { row(list, name) }!!
            // a finger on the header's button
            fun tap(text: Int) = Screens.tap(await { action(list, activity.getString(text)) }!!)
            // The unfinished task's status from the database; null once the task is deleted or
            // finished.
            fun status(name: String) = io { VDiskDb.INSTANCE.uploadTaskDao.getUnfinishedTasks(uid) }!!.firstOrNull { it.filename == name }?.status

            // Waiting for the kept row first makes sure the list is bound before the header button
            // is tapped.
            row("kept.txt")
            tap(R.string.pause_all)
            // both rows show the pause the database holds
            waitFor { listOf("kept.txt", "dropped.txt").all { row(list, it)?.let { r -> Screens.seen(r.sizeText).text } == "暂停中" && status(it) == 2 } }
            Screens.save(activity, "upload-list")
            // the time stays left of the byte count
            row("dropped.txt").let { assertTrue(Screens.seen(it.timeText).right <= Screens.seen(it.statusText).left) }
            // The deleted row's root view is kept so the check below can see the list reset its
            // swipe offset on reuse.
            val gone = row("dropped.txt").root
            swipeLeft(activity, gone)
            Screens.seen(row("dropped.txt").divider).performClick()
            waitFor { status("dropped.txt") == null && !listed(list, "dropped.txt") }
            // the list reuses the deleted row's view for another row: its menu is closed
            assertEquals(0, gone.scrollX)
            // Only now is a network reported, so only kept.txt, resumed by the click on its row,
            // can reach the server.
            networkUp()
            Screens.seen(row("kept.txt").container).performClick()
            assertArrayEquals(kept.readBytes(), await { remote("/kept.txt") })
            // a header's action takes one tap per 300 ms (ViewBindingAdapter.setOnClick), and the list may show the
            // finished tasks' header in the view of the one that paused all
            Thread.sleep(350)
            // Clearing finished tasks empties the completed list and removes kept.txt's row.
            tap(R.string.clear_finish_task)
            waitFor { io { VDiskDb.INSTANCE.uploadTaskDao.getCompletedTasks(uid) }!!.isEmpty() && !listed(list, "kept.txt") }
        }
        // The deleted upload never reached the server.
        assertNull(remote("/dropped.txt"))
    }

    @Test
    fun theTransferNotificationShowsAnUploadsProgressAndGoesWhenItEnds() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "noted.txt").apply { writeText("noted") }
        // Queued while no network is reported, so the notification can be read at 0% before any
        // byte is sent.
        val added = UploadManager.addLocalFileTask(file.path, "/").test()
        await { added.isTerminated.takeIf { it } }
        // the service the managers start, as the system creates it
        val service = Robolectric.buildService(SyncService::class.java).create().get()
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // EXTRA_TEXT of notification id 11, or null once that notification is gone.
        fun text() = notifications.getNotification(11)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()
        // Polling until the text holds the upload wording, then requiring its 0% form, checks the
        // first progress shown.
        assertTrue(await { text()?.takeIf { it.contains("正在上传") } }!!.contains("正在上传（0%）"))

        networkUp()
        assertNotNull(await { remote("/noted.txt") })
        // The test ends only when the service has stopped itself and the notification is gone.
        waitFor { shadowOf(service).isStoppedBySelf && text() == null }
    }
}
