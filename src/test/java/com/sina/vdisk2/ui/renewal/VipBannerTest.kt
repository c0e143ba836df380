/*
 * Tests when the downloads tab shows a renewal banner and what that banner says. `signIn` rewrites
 * the server account's VIP flag and membership end under the data lock, then signs in and loads
 * account info. `remind` runs `RenewalRemindViewModel.checkRenewal` and waits for its pair of show
 * flag and text. One test drives the banner in `MainActivity`; the other checks the model at
 * several distances from the end date.
 */
package com.sina.vdisk2.ui.renewal

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sina.VDisk.R
import com.sina.vdisk2.ui.auth.AuthManager
import com.sina.vdisk2.ui.common.WebViewActivity
import com.sina.vdisk2.ui.main.MainActivity
import com.sina.vdisk2.ui.sync.download.DownloadListFragment
import com.sina.vdisk2.testing.StandInSession
import com.sina.vdisk2.testing.StandInSession.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import com.google.android.material.tabs.TabLayout
import com.sina.vdisk2.testing.Screens
import stubserver.StubData
import stubserver.StubServer

/** The renewal banner of the downloads tab: when the membership ends soon or has ended. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VipBannerTest {

    private lateinit var server: StubServer
    private lateinit var data: StubData

    @Before
    fun start() {
        server = StubServer.startLocal()
        data = server.data()
    }

    @After
    fun stop() = StandInSession.signOut(server)

    /** Signs in an account whose membership ends [hours] from now (negative: ended). */
    private fun signIn(vip: Boolean, hours: Int) {
        synchronized(data) {
            val account = data.mailAccount
            account.vip = vip
            // `memberEnd` is Unix seconds as a string; `3600L` keeps the sum in Long, so hours =
            // 72 puts it 259200 s ahead.
            account.memberEnd = (System.currentTimeMillis() / 1000 + hours * 3600L).toString()
        }
        StandInSession.signIn(server)
        AuthManager.fetchAccountInfo().blockingGet()
    }

    private fun remind(): Pair<Boolean, CharSequence?> {
        val model = RenewalRemindViewModel()
        model.checkRenewal()
        // `await` polls until the model has posted a value; the model is new each call, so no
        // earlier result is reused.
        return await { model.remindLiveData.value }!!
    }

    @Test
    fun aVipNearTheEndSeesTheBannerAndItLeadsToTheVipPage() {
        signIn(vip = true, hours = 3 * 24)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tab 1 holds the downloads list, whose fragment is added asynchronously, so it is awaited
        // rather than read at once.
        main.findViewById<TabLayout>(R.id.tlMainBottom).getTabAt(1)!!.select()
        val downloads = await { main.supportFragmentManager.fragments.firstOrNull { it is DownloadListFragment } }!!
        val banner = downloads.requireView().findViewById<ViewGroup>(R.id.renewalRemindLayout)
        assertNotNull(await { banner.takeIf { it.visibility == View.VISIBLE } })
        Screens.settle(main)
        Screens.save(main, "renewal-banner")
        assertTrue(Screens.seen(banner.findViewById<TextView>(R.id.renewalRemindContent)).text.contains("即将到期"))

        // The banner's second child is its action area, which opens the VIP page in
        // `WebViewActivity` with the login flag set.
        Screens.seen(banner.getChildAt(1)).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        assertEquals("https://cloud-drive.example/wap/vip/index", next.getStringExtra("url"))
        assertTrue(next.getBooleanExtra("login", false))
        // its close button fades it out
        Screens.seen(banner.getChildAt(0)).performClick()
        assertNotNull(await { banner.takeIf { it.visibility == View.GONE } })
    }

    @Test
    fun theBannerShowsOnTheLastDayAndInTheRenewalMonthOnly() {
        signIn(vip = true, hours = 10 * 24)
        // With ten days left the model reports no banner.
        assertEquals(false, remind().first)
        signIn(vip = true, hours = 12)
        assertTrue(remind().second.toString().contains("今天到期"))
        // ended 10 days ago: the files are cleaned 31 days after the end
        signIn(vip = false, hours = -10 * 24)
        // The cleaning date is the end time in milliseconds plus 31 days, 2,678,400,000 ms;
        // `1000L` makes that last product Long.
        val cleaned = DateFormatUtils.formatDate(data.mailAccount.memberEnd.toLong() * 1000 + 31 * 24 * 3600 * 1000L)
        assertTrue(remind().second.toString().contains("文件将于$cleaned"))
        signIn(vip = false, hours = -40 * 24)
        // Forty days after the end, past the 31-day window, the model again reports no banner.
        assertEquals(false, remind().first)
    }
}
