/*
 * Drives the share dialog and the share management page inside Robolectric against a local
 * StubServer, checking what the app copies, sends and switches off. signIn starts the server,
 * signs the session in, loads the account and lists the root folder, so each test can find
 * /notes.txt in the local file table by its pkey; stop signs out afterwards. Each test opens
 * MainActivity, shows the dialog with show2 and waits for its binding to carry the file's info
 * before touching it. share() reads the server's record of the link under a lock on data, the same
 * object the tests lock when they change the account or its shares.
 */
package com.sina.vdisk2.ui.share

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sina.VDisk.R
import com.sina.vdisk2.error.NotModifiedError
import com.sina.vdisk2.testing.Screens
import com.sina.vdisk2.testing.StandInSession
import com.sina.vdisk2.testing.StandInSession.await
import com.sina.vdisk2.testing.StandInSession.io
import com.sina.vdisk2.ui.auth.AuthManager
import com.sina.vdisk2.ui.common.ShareDialog
import com.sina.vdisk2.ui.common.ShareManagementActivity
import com.sina.vdisk2.ui.file.FileManager
import com.sina.vdisk2.ui.main.MainActivity
import com.sina.weibo.sdk.openapi.StandInWBAPI
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubData
import stubserver.StubServer

/** Sharing a file: the share dialog's links and the share management switch, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ShareJobsTest {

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
        // A 304 from the server arrives as NotModifiedError and is treated as completion, so an
        // unchanged root does not fail the setup.
        FileManager.refreshFile("/").ignoreElements().onErrorComplete { it is NotModifiedError }.blockingAwait()
    }

    @After
    fun stop() = StandInSession.signOut(server)

    /**
     * Returns the first share the server holds for /notes.txt, or null once the link is removed;
     * the lock is the one the tests take when they change data.
     */
    private fun share(): StubData.Share? = synchronized(data) {
        data.shares.values.firstOrNull { it.path == "/notes.txt" }
    }

    @Test
    fun aPrivateLinkIsCopiedWithItsAccessCodeAndPublicIsOfferedOnlyAfterRenewal() {
        // show2 takes the file's pkey from the local table; either !! fails the test at once if
        // the root listing did not store the file or its key.
        val pkey = io { FileManager.getLocalFile(uid, "/notes.txt") }!!.pkey!!
        Robolectric.buildActivity(MainActivity::class.java).setup().use { main ->
            ShareDialog.show2(main.get().supportFragmentManager, pkey)
            val dialog = await { main.get().supportFragmentManager.findFragmentByTag("ShareDialog") as ShareDialog? }!!
            // The view alone is not enough: fileInfo is bound later, and until then takeIf hands
            // await null, so the clicks below wait for a dialog that shows the file.
            val root = await { dialog.view?.takeIf { dialog.binding.fileInfo != null } }!!
            // the stand-in's account is no renewal member: only the private link is offered
            assertEquals(View.GONE, await { dialog.binding.rbPublic.visibility.takeIf { it == View.GONE } })
            // Choosing the private option first makes the copy below ask for a link with an access
            // code.
            Screens.seen(root.findViewById<android.widget.RadioButton>(R.id.rb_private)).performClick()
            clickTarget(root, main.get().getString(R.string.copy_link))
            val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The copied text may land only after the server answers, so the clipboard is polled
            // rather than read once.
            val text = await { clipboard.primaryClip?.getItemAt(0)?.text?.toString() }
            val s = share()
            assertNotNull("the server holds a private link", s?.accessCode)
            // The expected text is built from the server's own record: the link from copyRef and
            // the code it generated, put into private_share_content in that order.
            assertEquals(main.get().getString(R.string.private_share_content).format("https://vdisk.example/s/" + s!!.copyRef, s.accessCode), text)
        }
    }

    /** Clicks the share target labelled [label] in the dialog's row of targets, scrolled to it. */
    private fun clickTarget(root: View, label: String) {
        val list = root.findViewById<RecyclerView>(R.id.rv_share)
        // The position is the label's index in R.array.share_names, so the targets in the list
        // must follow that array's order; scrolling first gets the row laid out as a child.
        list.scrollToPosition(root.resources.getStringArray(R.array.share_names).indexOf(label))
        // rows are reused and a row takes one click per 300 ms (ViewBindingAdapter.setOnClick)
        Thread.sleep(350)
        // Only laid-out children are searched, each matched by its visible texts, since a reused
        // row can sit at any child index.
        val target = await {
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { v -> Screens.visibleTexts(v).contains(label) }
        }!!
        Screens.seen(target).performClick()
    }

    @Test
    fun aPublicLinkGoesToWeiboWeChatAndTheSystemShare() {
        // the public option is offered to renewal members (level 8) only
        synchronized(data) { data.mailAccount.level = 8 }
        // Fetching the account again after raising the level is what lets the dialog read the new
        // level instead of the one loaded in signIn.
        AuthManager.fetchAccountInfo().blockingGet()
        // The request list is static and shared across tests, so it is emptied before this test
        // counts what it sends.
        WXAPIFactory.sentRequests().clear()
        val pkey = io { FileManager.getLocalFile(uid, "/notes.txt") }!!.pkey!!
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup().use { main ->
                ShareDialog.show2(main.get().supportFragmentManager, pkey)
                val dialog = await { main.get().supportFragmentManager.findFragmentByTag("ShareDialog") as ShareDialog? }!!
                val root = await { dialog.view?.takeIf { dialog.binding.fileInfo != null } }!!
                assertNotNull(await { dialog.binding.rbPublic.takeIf { it.visibility == View.VISIBLE } })
                Screens.seen(dialog.binding.rbPublic).performClick()

                clickTarget(root, main.get().getString(R.string.share_weibo))
                // The share exists only after the first target asks for it, so it is awaited
                // before the expected text is built.
                val s = await { share() }
                assertNull("a public link has no access code", s!!.accessCode)
                val text = main.get().getString(R.string.public_share_content).format("https://vdisk.example/s/" + s.copyRef)
                assertEquals(text, await { StandInWBAPI.lastSharedMessage()?.textObject?.text?.takeIf { it == text } })

                // without WeChat nothing is sent and the user is told
                clickTarget(root, main.get().getString(R.string.share_weixin))
                assertEquals(main.get().getString(R.string.weixin_not_exist), await { ShadowToast.getTextOfLatestToast() })
                assertEquals(0, WXAPIFactory.sentRequests().size)
                // From here the WeChat SDK reports an installed app, so the two clicks below each
                // send one request.
                WXAPIFactory.setInstalled(true)
                clickTarget(root, main.get().getString(R.string.share_weixin))
                clickTarget(root, main.get().getString(R.string.share_moment))
                val sent = await { WXAPIFactory.sentRequests().takeIf { it.size == 2 } }!!.map { it as SendMessageToWX.Req }
                // The scenes come in click order: the chat target first, then the moments target.
                assertEquals(listOf(SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline), sent.map { it.scene })
                sent.forEach { assertEquals(text, (it.message.mediaObject as WXTextObject).text) }

                clickTarget(root, main.get().getString(R.string.share_more))
                // The system share goes out as the next started activity; its action and
                // EXTRA_TEXT carry the same public text.
                val chooser = await { shadowOf(main.get()).nextStartedActivity }!!
                assertEquals(Intent.ACTION_SEND, chooser.action)
                assertEquals(text, chooser.getStringExtra(Intent.EXTRA_TEXT))
                // the link is asked for once and handed to every target
                assertEquals(1, server.requests().count { it.startsWith("POST /2/shares/public") })
            }
        } finally {
            // The installed flag is static, so it is reset even when an assertion fails, leaving
            // later tests with no WeChat.
            WXAPIFactory.setInstalled(false)
        }
    }

    @Test
    fun turningPublicSharingOffInShareManagementRemovesTheLink() {
        // A share seeded with a null access code is a public link, the form the second test
        // asserts for links without a code, so the switch below starts on.
        synchronized(data) { data.share(data.mailAccount, "/notes.txt", null) }
        val pkey = io { FileManager.getLocalFile(uid, "/notes.txt") }!!.pkey!!
        // The intent the dialog starts is returned from use and replayed in a fresh controller
        // once MainActivity is closed.
        val intent = Robolectric.buildActivity(MainActivity::class.java).setup().use { main ->
            ShareDialog.show2(main.get().supportFragmentManager, pkey)
            val dialog = await { main.get().supportFragmentManager.findFragmentByTag("ShareDialog") as ShareDialog? }!!
            val root = await { dialog.view?.takeIf { dialog.binding.fileInfo != null } }!!
            // the dialog's way into share management
            Screens.seen(root.findViewById<android.view.ViewGroup>(R.id.ll_setting).getChildAt(0)).performClick()
            shadowOf(main.get()).nextStartedActivity
        }
        Robolectric.buildActivity(ShareManagementActivity::class.java, intent).setup().use { c ->
            val sw = Screens.seen(c.get().findViewById<android.widget.CompoundButton>(R.id.visibilitySwitch))
            // the page refreshes the file, so the switch shows the server's public link
            assertNotNull(await { sw.isChecked.takeIf { it } })
            // a tap on the switch lands on the view over it, which asks the server to turn the link off
            val at = IntArray(2).also { sw.getLocationInWindow(it) }
            // DOWN then UP at the switch's centre in window coordinates, sent through the decor
            // view, reach whichever view is on top, unlike sw.performClick, which would toggle the
            // switch itself.
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                c.get().window.decorView.dispatchTouchEvent(
                    MotionEvent.obtain(0, 0, action, at[0] + sw.width / 2f, at[1] + sw.height / 2f, 0))
            }
            // Three waits in turn: the server drops the share, the local record leaves the public
            // state, then the switch follows.
            StandInSession.waitFor { share() == null }
            assertNotNull(await { io { FileManager.getLocalFile(uid, "/notes.txt") }!!.takeIf { it.shareStatus != "public" } })
            StandInSession.waitFor { !sw.isChecked }
        }
    }
}
