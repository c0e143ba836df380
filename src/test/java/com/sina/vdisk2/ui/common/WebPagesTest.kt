/*
 * Robolectric tests for WebViewActivity; each test first signs in against a local StubServer and
 * loads account info. open clicks something on a starter screen, takes the intent it started and
 * builds WebViewActivity from it. The WebViewClient is driven directly with hand-made
 * WebResourceRequests: the VIP page's host gets a response body, while another host gets null, so
 * the WebView fetches it itself. The JavaScript interface "callback" is invoked from a background
 * thread to check that a payment dialog opens only while the VIP page is shown. About's terms and
 * privacy pages load without interception, and when signed out nothing loads.
 */
package com.sina.vdisk2.ui.common

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.sina.VDisk.R
import com.sina.vdisk2.ui.about.AboutActivity
import com.sina.vdisk2.ui.auth.AuthManager
import com.sina.vdisk2.ui.auth.MoreFragment
import com.sina.vdisk2.ui.main.MainActivity
import com.sina.vdisk2.testing.StandInSession
import com.sina.vdisk2.testing.StandInSession.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import android.view.View
import android.widget.TextView
import com.sina.vdisk2.testing.Screens
import stubserver.StubServer
import java.net.URL

/** Web pages in the app's web screen: signed-in pages are fetched with the account's token. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WebPagesTest {

    private lateinit var server: StubServer

    @Before
    fun signIn() {
        server = StubServer.startLocal()
        StandInSession.signIn(server)
        AuthManager.fetchAccountInfo().blockingGet()
    }

    @After
    fun stop() = StandInSession.signOut(server)

    /** A request as the WebView makes it for a page or a resource. */
    private fun request(url: String) = object : WebResourceRequest {
        // Only the URL varies between requests; the rest describes a plain GET of a main-frame
        // page with no headers.
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    private fun open(starter: android.app.Activity, start: () -> Unit): WebViewActivity {
        start()
        // await polls until the starter records a started activity; the next line checks that it
        // is the web screen.
        val next = await { shadowOf(starter).nextStartedActivity }!!
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(WebViewActivity::class.java, next).setup().get()
    }

    private fun openVipPage(): WebViewActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The nullable cast keeps null while MoreFragment is not attached yet, so await keeps
        // polling.
        val more = await { main.supportFragmentManager.fragments.firstOrNull { it is MoreFragment } as MoreFragment? }!!
        return open(main) { more.openVipPage() }
    }

    @Test
    fun theVipPageFromTheMoreTabIsFetchedWithTheSignedInToken() {
        val page = openVipPage()
        val web = page.findViewById<WebView>(R.id.webview)
        val url = "https://app.example/wap/vip/index"
        // The load happens after the activity is set up, so the loaded URL is polled for rather
        // than read at once.
        assertEquals(url, await { shadowOf(web).lastLoadedUrl })

        val client = shadowOf(web).webViewClient
        // A non-null response means the client fetched the page itself. Its body is read whole and
        // decoded as UTF-8.
        val html = client.shouldInterceptRequest(web, request(url))!!.data.readBytes().toString(Charsets.UTF_8)
        assertTrue(html, html.contains("member_status=0"))
        // the token goes to the page's own host only
        assertNull(client.shouldInterceptRequest(web, request("https://tracker.example/pixel.gif")))

        // the page's plan button calls the bridge (on the WebView's thread): the payment choice opens
        buyFrom(web)
        assertNotNull(await { page.supportFragmentManager.fragments.firstOrNull { it is PayDialog } })
    }

    /** The plan button of the shown page calls the bridge, on the WebView's own thread. */
    private fun buyFrom(web: WebView) {
        val bridge = shadowOf(web).getJavascriptInterface("callback")
        val buy = bridge.javaClass.getDeclaredMethod("clickOnAndroid", String::class.java, String::class.java)
        buy.isAccessible = true
        // join waits up to 10 000 ms. The call runs off the main thread, as a WebView's bridge
        // calls do.
        Thread { buy.invoke(bridge, "0", "month") }.apply { start(); join(10_000) }
    }

    @Test
    fun aLinkFollowedToAnotherSiteGetsNoPaymentChoice() {
        val page = openVipPage()
        val web = page.findViewById<WebView>(R.id.webview)
        await { shadowOf(web).lastLoadedUrl }
        val other = "https://news.example/story"
        // Following a link to another host makes the view load it, so the page shown is no longer
        // the VIP page when the plan button is called.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, other)
        assertEquals(other, await { shadowOf(web).lastLoadedUrl.takeIf { it == other } })
        buyFrom(web)
        StandInSession.waitFor { true }
        assertNull(page.supportFragmentManager.fragments.firstOrNull { it is PayDialog })
    }

    @Test
    fun pagesThatNeedNoSignInGoWithoutTokenAndSignedOutNothingLoads() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // Tapping leftLayout on About starts the terms page.
        val terms = open(about) { Screens.seen(about.findViewById<View>(R.id.leftLayout)).performClick() }
        val web = terms.findViewById<WebView>(R.id.webview)
        val url = about.getString(R.string.user_service_url)
        // Null means this page is not intercepted, so no token is added to its request.
        assertNull(shadowOf(web).webViewClient.shouldInterceptRequest(web, request(url)))
        // both pages load from the stand-in that the host setting names, which serves them
        val privacy = open(about) { Screens.seen(about.findViewById<View>(R.id.rightLayout)).performClick() }
        for ((page, title) in listOf(terms to "用户服务协议", privacy to "隐私政策")) {
            val loaded = shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl
            // Each loaded URL must start with the server's base URL, and fetching it directly must
            // return HTML whose h1 is that page's title.
            assertTrue(loaded, loaded.startsWith(server.url()) && URL(loaded).readText().contains("<h1>$title</h1>"))
        }
        // the page's title, and the way back to About
        Screens.save(terms, "web-page")
        assertEquals(about.getString(R.string.privacy_protocol_user_service_title),
            Screens.seen(terms.findViewById<TextView>(R.id.tvTitleBarTitle)).text.toString())
        Screens.seen(terms.findViewById<TextView>(R.id.tvTitleBarLeft)).performClick()
        assertTrue(terms.isFinishing)

        // From here on the session is signed out; the privacy page is then opened again.
        AuthManager.clearToken()
        // 350 ms leaves 50 ms of margin over the 300 ms window.
        Thread.sleep(350) // About's rows take one tap in 300 ms (ViewBindingAdapter.setOnClick)
        val signedOut = open(about) { Screens.seen(about.findViewById<View>(R.id.rightLayout)).performClick() }
        // With no token, nothing is loaded into the WebView.
        assertNull(shadowOf(signedOut.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        // await returns the first non-null loading value, which must be true.
        assertEquals(true, await { signedOut.viewModel.loading.value })
        // the error page says what its texts do: the title opens the network settings, the message reloads
        Screens.save(signedOut, "web-error-page")
        assertEquals(about.getString(R.string.error_page_title), Screens.seen(signedOut.findViewById<TextView>(R.id.tvErrorTitle)).text.toString())
        assertEquals(about.getString(R.string.error_page_refresh), Screens.seen(signedOut.findViewById<TextView>(R.id.tvErrorRefresh)).text.toString())
    }
}
