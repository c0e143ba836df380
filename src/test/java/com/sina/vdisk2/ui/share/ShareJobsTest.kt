package com.sina.vdisk2.ui.share

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sina.VDisk.R
import com.sina.vdisk2.error.NotModifiedError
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
        FileManager.refreshFile("/").ignoreElements().onErrorComplete { it is NotModifiedError }.blockingAwait()
    }

    @After
    fun stop() = StandInSession.signOut(server)

    private fun share(): StubData.Share? = synchronized(data) {
        data.shares.values.firstOrNull { it.path == "/notes.txt" }
    }

    @Test
    fun aPrivateLinkIsCopiedWithItsAccessCodeAndPublicIsOfferedOnlyAfterRenewal() {
        val pkey = io { FileManager.getLocalFile(uid, "/notes.txt") }!!.pkey!!
        Robolectric.buildActivity(MainActivity::class.java).setup().use { main ->
            ShareDialog.show2(main.get().supportFragmentManager, pkey)
            val dialog = await { main.get().supportFragmentManager.findFragmentByTag("ShareDialog") as ShareDialog? }!!
            val root = await { dialog.view?.takeIf { dialog.binding.fileInfo != null } }!!
            // the stand-in's account is no renewal member: only the private link is offered
            assertEquals(View.GONE, await { dialog.binding.rbPublic.visibility.takeIf { it == View.GONE } })
            root.findViewById<android.widget.RadioButton>(R.id.rb_private).isChecked = true
            val list = root.findViewById<RecyclerView>(R.id.rv_share)
            list.measure(0, 0); list.layout(0, 0, 1000, 200)
            val copy = (0 until list.childCount).map { list.getChildAt(it) }
                .first { v -> com.sina.vdisk2.testing.Screens.visibleTexts(v).contains(main.get().getString(R.string.copy_link)) }
            copy.performClick()
            val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val text = await { clipboard.primaryClip?.getItemAt(0)?.text?.toString() }
            val s = share()
            assertNotNull("the server holds a private link", s?.accessCode)
            assertEquals(main.get().getString(R.string.private_share_content).format("https://vdisk.example/s/" + s!!.copyRef, s.accessCode), text)
        }
    }

    /** Clicks the share target labelled [label] in the dialog's row of targets, one shown at a time. */
    private fun clickTarget(root: View, label: String) {
        val list = root.findViewById<RecyclerView>(R.id.rv_share)
        list.scrollToPosition(root.resources.getStringArray(R.array.share_names).indexOf(label))
        list.measure(0, 0); list.layout(0, 0, 1000, 200)
        // rows are reused and a row takes one click per 300 ms (ViewBindingAdapter.setOnClick)
        Thread.sleep(350)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { v -> com.sina.vdisk2.testing.Screens.visibleTexts(v).contains(label) }.performClick()
    }

    @Test
    fun aPublicLinkGoesToWeiboWeChatAndTheSystemShare() {
        // the public option is offered to renewal members (level 8) only
        synchronized(data) { data.mailAccount.level = 8 }
        AuthManager.fetchAccountInfo().blockingGet()
        WXAPIFactory.sentRequests().clear()
        val pkey = io { FileManager.getLocalFile(uid, "/notes.txt") }!!.pkey!!
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup().use { main ->
                ShareDialog.show2(main.get().supportFragmentManager, pkey)
                val dialog = await { main.get().supportFragmentManager.findFragmentByTag("ShareDialog") as ShareDialog? }!!
                val root = await { dialog.view?.takeIf { dialog.binding.fileInfo != null } }!!
                assertNotNull(await { dialog.binding.rbPublic.takeIf { it.visibility == View.VISIBLE } })
                dialog.binding.rbPublic.isChecked = true

                clickTarget(root, main.get().getString(R.string.share_weibo))
                val s = await { share() }
                assertNull("a public link has no access code", s!!.accessCode)
                val text = main.get().getString(R.string.public_share_content).format("https://vdisk.example/s/" + s.copyRef)
                assertEquals(text, await { StandInWBAPI.lastSharedMessage()?.textObject?.text?.takeIf { it == text } })

                // without WeChat nothing is sent and the user is told
                clickTarget(root, main.get().getString(R.string.share_weixin))
                assertEquals(main.get().getString(R.string.weixin_not_exist), await { ShadowToast.getTextOfLatestToast() })
                assertEquals(0, WXAPIFactory.sentRequests().size)
                WXAPIFactory.setInstalled(true)
                clickTarget(root, main.get().getString(R.string.share_weixin))
                clickTarget(root, main.get().getString(R.string.share_moment))
                val sent = await { WXAPIFactory.sentRequests().takeIf { it.size == 2 } }!!.map { it as SendMessageToWX.Req }
                assertEquals(listOf(SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline), sent.map { it.scene })
                sent.forEach { assertEquals(text, (it.message.mediaObject as WXTextObject).text) }

                clickTarget(root, main.get().getString(R.string.share_more))
                val chooser = await { shadowOf(main.get()).nextStartedActivity }!!
                assertEquals(Intent.ACTION_SEND, chooser.action)
                assertEquals(text, chooser.getStringExtra(Intent.EXTRA_TEXT))
                // the link is asked for once and handed to every target
                assertEquals(1, server.requests().count { it.startsWith("POST /2/shares/public") })
            }
        } finally {
            WXAPIFactory.setInstalled(false)
        }
    }

    @Test
    fun turningPublicSharingOffInShareManagementRemovesTheLink() {
        synchronized(data) { data.share(data.mailAccount, "/notes.txt", null) }
        val meta = io { FileManager.getLocalFile(uid, "/notes.txt") }!!
        val intent = ShareManagementActivity.newIntent(RuntimeEnvironment.getApplication(), meta.pkey!!, meta.path!!)
        Robolectric.buildActivity(ShareManagementActivity::class.java, intent).setup().use { c ->
            val sw = c.get().findViewById<android.widget.CompoundButton>(R.id.visibilitySwitch)
            // the page refreshes the file, so the switch shows the server's public link
            assertNotNull(await { sw.isChecked.takeIf { it } })
            c.get().findViewById<View>(R.id.fake).performClick()
            await { share()?.let { null } ?: true }
            assertNull("the public link is cancelled on the server", share())
            assertNotNull(await { io { FileManager.getLocalFile(uid, "/notes.txt") }!!.takeIf { it.shareStatus != "public" } })
        }
    }
}
