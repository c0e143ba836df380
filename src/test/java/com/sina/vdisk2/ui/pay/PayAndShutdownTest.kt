/*
 * Runs a VIP purchase and an account closing through the app's screens against a local
 * `StubServer`. Before each test, the server's mail account is signed in and its account info is
 * loaded; afterwards the token is cleared and the server stopped. The purchase test clicks both
 * pay buttons in `PayDialog` and polls the server's recorded orders. The closing test walks from
 * `ShutdownShowActivity` through `ShutdownNormalActivity` to a confirmation dialog, then polls the
 * account's cancel flag.
 */
package com.sina.vdisk2.ui.pay

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.sina.VDisk.R
import com.sina.vdisk2.testing.StandInSession
import com.sina.vdisk2.testing.StandInSession.await
import com.sina.vdisk2.ui.auth.AccountManager
import com.sina.vdisk2.ui.auth.AuthManager
import com.sina.vdisk2.ui.auth.shutdown.ShutdownNormalActivity
import com.sina.vdisk2.ui.auth.shutdown.ShutdownShowActivity
import com.sina.vdisk2.ui.common.PayDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubData
import stubserver.StubServer

/** The VIP purchase (never paid here) and closing the account, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class PayAndShutdownTest {

    private lateinit var server: StubServer
    private lateinit var data: StubData
    private lateinit var account: StubData.Account

    @Before
    fun signIn() {
        server = StubServer.startLocal()
        data = server.data()
        account = data.mailAccount
        StandInSession.signIn(server)
        // `blockingGet` waits until account info is loaded, so every test begins with the account
        // already present in `AccountManager`.
        AuthManager.fetchAccountInfo().blockingGet()
    }

    @After
    fun stop() {
        // The token is cleared before the server stops, so no signed-in state carries into the
        // next test.
        AuthManager.clearToken()
        server.stop()
    }

    /**
     * Collects `Button`s depth first in layout order; a `Button` is not searched further, and
     * other leaf views add nothing.
     */
    private fun buttons(group: android.view.ViewGroup): List<View> = (0 until group.childCount).flatMap {
        val child = group.getChildAt(it)
        if (child is android.widget.Button) listOf(child) else if (child is android.view.ViewGroup) buttons(child) else emptyList()
    }

    @Test
    fun vipPurchaseByAlipayAndWeChatEndsUnpaid() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // as the web page's script opens it
        val dialog = PayDialog.newInstance("open-id", "month")
        dialog.show(host.supportFragmentManager, "pay")
        shadowOf(Looper.getMainLooper()).idle()
        val view = dialog.requireView()

        view.findViewById<View>(R.id.btn_alipay).performClick()
        // The server thread writes `orders`, so they are read under the lock on `data`; `await`
        // polls until an order containing " alipay " appears.
        assertNotNull(await { synchronized(data) { data.orders.firstOrNull { " alipay " in it } } })
        view.findViewById<View>(R.id.btn_weixin).performClick()
        assertNotNull(await { synchronized(data) { data.orders.firstOrNull { " wxpay " in it } } })
        shadowOf(Looper.getMainLooper()).idle()

        // Every recorded order, from both payment methods, must still end in " unpaid".
        synchronized(data) { assertTrue(data.orders.all { it.endsWith(" unpaid") }) }
        assertTrue(dialog.isAdded) // an unpaid order leaves the dialog open
        // Account info is reloaded so the membership check reads what the server now reports, not
        // the state from sign-in.
        AuthManager.fetchAccountInfo().blockingGet()
        assertFalse(AccountManager.curAccount.blockingGet().allMemberStatus.isVdiskMember)
    }

    @Test
    fun closingTheAccountReachesTheServer() {
        val show = Robolectric.buildActivity(ShutdownShowActivity::class.java).setup().get()
        show.findViewById<View>(R.id.btnConfirm).performClick()
        // `await` polls until the click has started an activity; `!!` fails the test if none ever
        // does.
        val next = await { shadowOf(show).nextStartedActivity }!!
        assertEquals(ShutdownNormalActivity::class.java.name, next.component!!.className)

        val normal = Robolectric.buildActivity(ShutdownNormalActivity::class.java, next).setup().get()
        // the second button, after "cancel": go on closing
        val buttons = (normal.findViewById<View>(R.id.content).rootView as android.view.ViewGroup).let { buttons(it) }
        buttons[1].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The confirmation dialog comes from material-dialogs, so its positive button is found by
        // that library's id.
        ShadowDialog.getLatestDialog().findViewById<View>(com.afollestad.materialdialogs.R.id.md_button_positive).performClick()
        // `takeIf` turns false into null, so `await` keeps polling until the server has set
        // `cancelRequested`.
        assertNotNull(await { synchronized(data) { account.cancelRequested.takeIf { it } } })
    }
}
