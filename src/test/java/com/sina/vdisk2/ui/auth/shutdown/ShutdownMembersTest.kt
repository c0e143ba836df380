/*
 * Robolectric test for closing a VIP account. It marks the local StubServer's mail account as a
 * member whose membership ends 90 days from now, signs in, loads account info, then goes from
 * ShutdownShowActivity to ShutdownMembersActivity. It checks that the notice shows the end date in
 * the same date pattern and confirms the closing dialog. It then expects the server's cancel flag
 * to be set, LoginActivity to be started and no access token to be left. StubData is shared with
 * the server's threads, so it is read and written under its own lock.
 */
package com.sina.vdisk2.ui.auth.shutdown

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.sina.VDisk.R
import com.sina.vdisk2.ui.auth.AuthManager
import com.sina.vdisk2.ui.auth.LoginActivity
import com.sina.vdisk2.testing.StandInSession
import com.sina.vdisk2.testing.StandInSession.await
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubData
import stubserver.StubServer

/** Closing the account of a VIP: the notice names the end of the membership before it goes. */
@RunWith(RobolectricTestRunner::class)
class ShutdownMembersTest {

    private val server = StubServer.startLocal()

    @After
    fun stop() = StandInSession.signOut(server)

    /**
     * Collects the Buttons under a view group depth first, in child order, so index 1 is the
     * second button met in that walk.
     */
    private fun buttons(group: ViewGroup): List<View> = (0 until group.childCount).map { group.getChildAt(it) }.flatMap {
        if (it is Button) listOf(it) else if (it is ViewGroup) buttons(it) else emptyList()
    }

    @Test
    fun aVipIsToldWhenTheMembershipEndsAndClosingReachesTheServer() {
        val data: StubData = server.data()
        val account = synchronized(data) {
            data.mailAccount.apply {
                vip = true
                // Epoch seconds as a string: now plus 90 × 24 × 3600 = 7 776 000 s, which is 90
                // days ahead. The date check multiplies it back by 1000 to get milliseconds for
                // Date.
                memberEnd = (System.currentTimeMillis() / 1000 + 90 * 24 * 3600).toString()
            }
        }
        StandInSession.signIn(server)
        // blockingGet waits for the account info, so the VIP flag and end date are known before
        // the screens open.
        AuthManager.fetchAccountInfo().blockingGet()

        val show = Robolectric.buildActivity(ShutdownShowActivity::class.java).setup().get()
        show.findViewById<View>(R.id.btnConfirm).performClick()
        // await polls until ShutdownShowActivity has started its next screen.
        val next = await { shadowOf(show).nextStartedActivity }!!
        assertEquals(ShutdownMembersActivity::class.java.name, next.component!!.className)

        val members = Robolectric.buildActivity(ShutdownMembersActivity::class.java, next).setup().get()
        val end = SimpleDateFormat("yyyy年MM月dd日").format(Date(account.memberEnd.toLong() * 1000))
        assertNotNull(await { members.findViewById<TextView>(R.id.content).text.toString().takeIf { it.contains("有效期至$end") } })
        buttons(members.findViewById<View>(R.id.content).rootView as ViewGroup)[1].performClick()
        // Runs the work posted by the button click, so the confirmation dialog exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()

        // takeIf { it } turns false into null, so await keeps polling until the server records the
        // cancel request.
        assertNotNull(await { synchronized(data) { account.cancelRequested.takeIf { it } } })
        val login = await { shadowOf(members).nextStartedActivity }!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertNull(AuthManager.getAccessToken())
    }
}
