/*
 * Tests ad behaviour against a stub server whose ad config each test switches on, spot by spot.
 * The tests cover the splash ad between the splash and main screens, ads in the downloads and
 * discover lists, the reader's popup ad, the personalized-ads switch and the stored ad config.
 * Before each test the server starts, a privacy-protocol preference is stored, the account signs
 * in and its info is fetched. Afterwards signOut empties the database and stops the server.
 * Helpers walk view trees, pull data-binding rows out of RecyclerViews and look for the VIP offer
 * dialog.
 */
package com.sina.vdisk2.ui.ad

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.managers.setting.GlobalSetting
import com.sina.VDisk.R
import com.sina.mail.lib.common.utils.SpUtils
import com.sina.vdisk2.databinding.ItemAdBinding
import com.sina.vdisk2.databinding.ItemMoreBinding
import com.sina.vdisk2.testing.Screens
import com.sina.vdisk2.testing.StandInSession
import com.sina.vdisk2.testing.StandInSession.await
import com.sina.vdisk2.ui.ad.config.PersonalizedAdSetting
import com.sina.vdisk2.ui.auth.AuthManager
import com.sina.vdisk2.ui.auth.MoreFragment
import com.sina.vdisk2.ui.common.SplashActivity
import com.sina.vdisk2.ui.common.VdReaderActivity
import com.sina.vdisk2.ui.main.MainActivity
import com.sina.vdisk2.ui.search.SearchResourceFragment
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.annotation.GraphicsMode
import stubserver.StubData
import stubserver.StubServer

/** Ads of the current version: the splash ad, list ads, the reader's ad and the personalized switch. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdJobsTest {

    private lateinit var server: StubServer
    /**
     * The server's shared data; it is written under its own lock, as StandInSession does.
     */
    private lateinit var data: StubData

    @Before
    fun signIn() {
        server = StubServer.startLocal()
        data = server.data()
        SpUtils.putSpValue("channel_privacy_protocol", "privacyProtocolShow2022", "20220403")
        StandInSession.signIn(server)
        // blockingGet holds the test until the account info fetch has finished.
        AuthManager.fetchAccountInfo().blockingGet()
    }

    @After
    fun stop() = StandInSession.signOut(server)

    /** Switches an ad spot on in the stand-in server's ad config. */
    private fun adsOn(spot: String) = synchronized(data) { data.ads[spot] = true }

    /**
     * Walks the tree depth-first, each parent before its children, with root included; a view that
     * is not a group yields only itself.
     */
    private fun views(root: View): List<View> =
        if (root is ViewGroup) listOf(root) + (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else listOf(root)

    /**
     * Only views that are shown count, so hidden text views with the same prefix are skipped.
     * Returns null when nothing matches.
     */
    private fun textView(root: View, prefix: String): TextView? =
        views(root).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.startsWith(prefix) }

    private fun <B : ViewDataBinding> rows(list: RecyclerView, type: Class<B>): List<B> {
        // Lays the list out at 1080×1920 so the adapter binds children before they are read. Only
        // rows attached after that layout are seen.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).mapNotNull { DataBindingUtil.getBinding<ViewDataBinding>(list.getChildAt(it)) }
            .filterIsInstance(type)
    }

    /** The first row of a list, as laid out on the screen, that [matches], scrolling the list to each row in turn. */
    private fun <B : ViewDataBinding> shownRow(list: RecyclerView, type: Class<B>, matches: (B) -> Boolean): B? {
        // A list with no adapter counts as zero items and gives null.
        for (p in 0 until (list.adapter?.itemCount ?: 0)) {
            list.scrollToPosition(p)
            // Idling the main looper lets the scroll bind the new rows before they are inspected.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            (0 until list.childCount).mapNotNull { DataBindingUtil.getBinding<ViewDataBinding>(list.getChildAt(it)) }
                .filterIsInstance(type).firstOrNull(matches)?.let { return it }
        }
        return null
    }

    private fun vipOffered(): Boolean {
        // With no dialog yet there is no offer.
        val dialog = ShadowDialog.getLatestDialog() ?: return false
        return dialog.isShowing && Screens.visibleTexts(dialog.window!!.decorView)
            .contains(RuntimeEnvironment.getApplication().getString(R.string.join_vip))
    }

    @Test
    fun withTheSplashAdOnItShowsAfterTheAccountCheckAndSkippingHandsOnToMain() {
        // With this spot on, the splash screen's next started activity is expected to be the ad
        // screen rather than main.
        adsOn("29")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Polls the queue of started activities while the looper runs. A null on timeout makes the
        // !! below fail.
        val adIntent = await { shadowOf(splash).nextStartedActivity }
        assertEquals(SplashAdActivity::class.java.name, adIntent!!.component!!.className)

        Robolectric.buildActivity(SplashAdActivity::class.java, adIntent).setup().use { controller ->
            val ad: Activity = controller.get()
            val skip = await { textView(ad.window.decorView, "跳过") }
            assertNotNull("no splash ad shown", skip)
            assertNull("handed on while the ad shows", shadowOf(ad).nextStartedActivity)

            skip!!.performClick()
            // The skip click must start the main screen and finish the ad activity.
            val next = await { shadowOf(ad).nextStartedActivity }
            assertEquals(MainActivity::class.java.name, next!!.component!!.className)
            assertTrue(ad.isFinishing)
        }
    }

    @Test
    fun aListAdShowsAmongTheDownloadsAndClosingItRemovesItAndOffersVip() {
        adsOn("46")
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            controller.get().findViewById<TabLayout>(R.id.tlMainBottom).getTabAt(1)!!.select()
            val list = controller.get().findViewById<RecyclerView>(R.id.rvDownloadList)
            // An ad row counts only once its container holds a child, that is, once the loaded ad
            // is attached. Until then the poll goes on.
            val adView = await { shownRow(list, ItemAdBinding::class.java) { it.adView.childCount > 0 }?.adView }
            assertNotNull("no ad among the downloads", adView)
            val shown = adView!!.getChildAt(0) as NativeExpressADView
            Screens.settle(controller.get())
            Screens.save(controller.get(), "list-ad")
            Screens.seen(textView(shown, "广告")!!)

            Screens.seen(textView(shown, "关闭")!!).performClick()
            // Closing empties the container and clears its loaded flag immediately, with no looper
            // run. The VIP offer comes later, so it is polled.
            assertEquals(0, adView.childCount)
            assertFalse(adView.loaded)
            assertEquals(true, await { vipOffered() })
        }
    }

    @Test
    fun theHotFilesOfTheDiscoverTabCarryTheirAdAfterTheFiles() {
        adsOn("18")
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val main = controller.get()
            main.findViewById<TabLayout>(R.id.tlMainBottom).getTabAt(2)!!.select()
            // The fragment appears only after the tab selection is processed, so it is polled.
            val tab = await { main.supportFragmentManager.fragments.filterIsInstance<SearchResourceFragment>().firstOrNull() }!!
            // the header, the two shared files, then the ad (too few files to put it after the second)
            val items = await { tab.adapter.currentList?.toList()?.takeIf { it.any { item -> item is AdSlot } } }!!
            assertEquals(4, items.size)
            assertTrue(items.last() is AdSlot)
            val list = views(tab.requireView()).filterIsInstance<RecyclerView>().first()
            // rows lays the list out itself. The ad row is taken only once its container holds the
            // loaded ad.
            val ad = await { rows(list, ItemAdBinding::class.java).firstOrNull()?.adView?.takeIf { it.childCount > 0 } }!!
            // below the files, inside the tab
            Screens.settle(main)
            Screens.seen(ad)
        }
    }

    @Test
    fun theReaderShowsItsAdFirstAndClosingItOffersVip() {
        adsOn("15")
        // Writes a small text file in the cache folder for the reader to open through a file Uri.
        val book = File(RuntimeEnvironment.getApplication().cacheDir, "book.txt").apply { writeText("Chapter 1\nA quiet morning.\n") }
        val intent = Intent(RuntimeEnvironment.getApplication(), VdReaderActivity::class.java).setData(Uri.fromFile(book))
        Robolectric.buildActivity(VdReaderActivity::class.java, intent).setup().use { controller ->
            val reader = controller.get()
            // The ad is a dialog; takeIf keeps the poll going until that dialog is showing.
            val popup = await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
            assertNotNull("no reader ad shown", popup)
            // the reader waits while the ad is up
            assertFalse(reader.isReaderReady)

            textView(popup!!.window!!.decorView, "关闭")!!.performClick()
            // Closing the ad makes the reader ready at once, with no looper run.
            assertTrue(reader.isReaderReady)
            assertEquals(true, await { vipOffered() })
        }
    }

    @Test
    fun theMoreTabsPersonalizedSwitchReachesTheAdSdkAndTheSettingsScreen() {
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            controller.get().findViewById<TabLayout>(R.id.tlMainBottom).getTabAt(3)!!.select()
            Screens.settle(controller.get())
            val more = controller.get().supportFragmentManager.fragments.filterIsInstance<MoreFragment>().first()
            val list = more.requireView().findViewById<RecyclerView>(R.id.listView)
            // This is a lambda, not a value: each use looks up the row with item id 10 again, so
            // it reads the binding the row has at that moment.
            val row = { await { shownRow(list, ItemMoreBinding::class.java) { it.item?.id == 10 } }!! }
            // the row says what checking its switch does: turn personalized ads off
            assertEquals(more.getString(R.string.personalized_ad), Screens.seen(row().tvSubtitle).text.toString())
            val closed = row().switchToggle.isChecked
            // A checked switch reflects the stored closed state.
            assertEquals(PersonalizedAdSetting.isClosed(), closed)

            Screens.seen(row().switchToggle).performClick()
            assertEquals(!closed, PersonalizedAdSetting.isClosed())
            // If closed starts false, the first click makes isClosed true and the SDK state 1; the
            // second click brings back false and 0.
            assertEquals(if (closed) 1 else 0, GlobalSetting.getPersonalizedState())

            Screens.seen(row().switchToggle).performClick()
            assertEquals(closed, PersonalizedAdSetting.isClosed())
            assertEquals(if (closed) 0 else 1, GlobalSetting.getPersonalizedState())
        }
    }

    @Test
    fun aClickedSplashAdWaitsForTheReturnToTheAppBeforeHandingOn() {
        // The ad activity is built directly, without the intent the splash screen would pass.
        Robolectric.buildActivity(SplashAdActivity::class.java).setup().use { controller ->
            val ad: Activity = controller.get()
            assertNotNull("no splash ad shown", await { textView(ad.window.decorView, "跳过") })
            // the ad's landing page takes the user out of the app; the ad runs out meanwhile
            textView(ad.window.decorView, "广告")!!.performClick()
            assertEquals(Intent.ACTION_VIEW, shadowOf(ad).nextStartedActivity.action)
            // Six seconds of looper time pass while the activity is paused, and in that time it
            // must not start the main screen.
            controller.pause()
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
            assertNull(shadowOf(ad).nextStartedActivity)

            controller.resume()
            // The hand-on to the main screen happens only after resume.
            assertEquals(MainActivity::class.java.name, await { shadowOf(ad).nextStartedActivity }!!.component!!.className)
        }
    }

    @Test
    fun theStoredAdConfigFollowsTheServersLatestAnswerAndReadsOffAfterAFailedCheck() {
        // checkAdShow asks the server on an io thread; loadAdConfig reads back what that check
        // stored.
        fun check(spot: String) = AdManager2.checkAdShow(spot).subscribeOn(Schedulers.io()).blockingGet().isShow
        fun stored(spot: String) = AdManager2.loadAdConfig(spot).blockingFirst().show

        adsOn("46")
        assertTrue(check("46"))
        assertTrue(stored("46"))
        // Switching the spot off on the server must replace the stored true with false.
        synchronized(data) { data.ads["46"] = false }
        assertFalse(check("46"))
        assertFalse(stored("46"))

        adsOn("46")
        // With the server stopped the check fails. It then reports off and stores off, even though
        // the server's config still says on.
        server.stop()
        assertFalse(check("46"))
        assertFalse(stored("46"))
    }
}
