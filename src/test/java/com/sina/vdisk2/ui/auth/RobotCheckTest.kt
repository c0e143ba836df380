/*
 * Robolectric tests for the second-step check screen, which is built through
 * RobotCheckActivity.createIntent from a key URL and an optional access id. The WebView loads that
 * URL only while AuthManager holds a token, and the page's result arrives through the JavaScript
 * interface registered as "android". pageReports calls that interface from a background thread,
 * then drains the main looper so that anything the call posted runs before the assertions. The
 * saved token is process-wide state, so it is cleared after each test.
 */
package com.sina.vdisk2.ui.auth

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import com.sina.VDisk.R
import com.sina.vdisk2.utils.AccessToken
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import android.widget.TextView
import com.sina.vdisk2.testing.Screens

/** The second-step (robot) check: a web page whose script reports the result to the screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RobotCheckTest {

    private val keyUrl = "https://check.example/verify?key=k1"

    /**
     * The second test starts by opening the screen with no token. That holds only because the
     * token from an earlier test is cleared here.
     */
    @After
    fun signOut() = AuthManager.clearToken()

    private fun open(accessId: String?): RobotCheckActivity {
        // setup() runs create, start and resume, so when it returns the WebView has either loaded
        // the key URL or skipped it.
        val intent = RobotCheckActivity.createIntent(RuntimeEnvironment.getApplication(), keyUrl, accessId)
        return Robolectric.buildActivity(RobotCheckActivity::class.java, intent).setup().get()
    }

    /** The page's script calls android.onSecondaryAuthResult, on the WebView's own thread. */
    private fun pageReports(check: RobotCheckActivity, result: String) {
        val bridge = shadowOf(check.findViewById<WebView>(R.id.webview)).getJavascriptInterface("android")
        // getDeclaredMethod finds the method whatever its visibility, and isAccessible lets invoke
        // call it from here.
        val method = bridge.javaClass.getDeclaredMethod("onSecondaryAuthResult", String::class.java)
        method.isAccessible = true
        // join waits at most 10 000 ms for the bridge call to return before the looper is drained.
        Thread { method.invoke(bridge, result) }.apply { start(); join(10_000) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun passingTheCheckHandsTheResultAndTheAccessIdBack() {
        AuthManager.saveToken(AccessToken.createWithUid("token", 3600L, "1001"))
        val check = open("access-1")
        assertEquals(keyUrl, shadowOf(check.findViewById<WebView>(R.id.webview)).lastLoadedUrl)

        pageReports(check, "pass")
        assertTrue(check.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(check).resultCode)
        assertEquals("pass", shadowOf(check).resultIntent.getStringExtra("resultAction"))
        assertEquals("access-1", shadowOf(check).resultIntent.getStringExtra("accessId"))
    }

    @Test
    fun signedOutNoPageLoadsAndAResultWithoutAnAccessIdIsIgnored() {
        // No token is saved yet, so nothing is loaded and lastLoadedUrl stays null.
        val signedOut = open("access-1")
        assertNull(shadowOf(signedOut.findViewById<WebView>(R.id.webview)).lastLoadedUrl)

        AuthManager.saveToken(AccessToken.createWithUid("token", 3600L, "1001"))
        val check = open(null)
        // With a null access id, the reported pass leaves the screen open instead of finishing it
        // with a result.
        pageReports(check, "pass")
        assertFalse(check.isFinishing)
        // the way back, under the page's title
        Screens.save(check, "robot-check")
        assertEquals("二次验证", Screens.seen(check.findViewById<TextView>(R.id.tvTitleBarTitle)).text.toString())
        Screens.seen(check.findViewById<TextView>(R.id.tvTitleBarLeft)).performClick()
        assertTrue(check.isFinishing)
    }
}
