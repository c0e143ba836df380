/*
 * Tests the consent screen `PrivacyProtocolActivity`, which is launched for a result through its
 * own `start` method. `open` builds the screen from the intent `start` produced and lets its rows
 * lay out. `agree` clicks the agree button and returns the permission request intent the screen
 * then starts for a result. `answer` feeds grant results back through the activity shadow.
 * Together they cover the granted path, the denied path that leads to the system app-details
 * settings, and the two terms links that open in `WebViewActivity`.
 */
package com.sina.vdisk2.ui.privacy

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sina.VDisk.R
import com.sina.mail.lib.common.utils.SpUtils
import com.sina.vdisk2.ui.common.WebViewActivity
import com.tbruyelle.rxpermissions2.PermissionRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.GraphicsMode
import com.sina.vdisk2.testing.Screens
import java.time.Duration

/** The privacy and permission consent screen: agreeing asks for the permissions left checked. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrivacyProtocolActivityTest {

    /** Starts the screen for a result, as its launcher does, with its rows laid out. */
    private fun open(): ActivityController<PrivacyProtocolActivity> {
        val host = Robolectric.setupActivity(Activity::class.java)
        PrivacyProtocolActivity.start(host)
        val started = shadowOf(host).nextStartedActivityForResult
        // The screen must be launched with request code 1001, since the caller's result handling
        // is keyed on it.
        assertEquals(1001, started.requestCode)
        val controller = Robolectric.buildActivity(PrivacyProtocolActivity::class.java, started.intent).setup()
        // Idling the main looper for 100 ms lets delayed posts run, so the list rows exist before
        // the tests look for them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return controller
    }

    /** Agrees and returns the permission request the screen makes. */
    private fun agree(screen: PrivacyProtocolActivity): Intent {
        Screens.seen(screen.findViewById<TextView>(R.id.personalPrivacyAgree)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The permission prompt is started as an activity for a result, and its intent is what
        // `answer` later replies to.
        return shadowOf(screen).nextStartedActivityForResult.intent
    }

    private fun answer(screen: PrivacyProtocolActivity, ask: Intent, result: Int) {
        // The grant array must be as long as the request's permission list, and every entry gets
        // the same result.
        val count = ask.getParcelableExtra<PermissionRequest>("request")!!.permissions.size
        // The result code is always `RESULT_OK`; a denial travels only in the grant array under
        // this extra key.
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK,
            Intent().putExtra("com.sina.mail.PERMISSION_GRANT_RESULTS", IntArray(count) { result }))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun agreeingAsksForTheCheckedPermissionsAndReportsBack() {
        // `use` closes the controller when the block ends, tearing down the activity even if an
        // assertion fails.
        open().use {
            val screen = it.get()
            val list = screen.findViewById<RecyclerView>(R.id.privacyProtocolRV)
            Screens.save(screen, "privacy-terms")
            assertEquals(screen.getString(R.string.agree), screen.findViewById<TextView>(R.id.personalPrivacyAgree).text.toString())
            // Clicking the row with this title toggles its permission, so that permission is left
            // out of the request asserted below.
            Screens.seen((0 until list.childCount).map { i -> list.getChildAt(i) }
                .first { row -> row.findViewById<TextView>(R.id.itemPrivacyTitle)?.text == "位置" }).performClick()

            val ask = agree(screen)
            assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE),
                ask.getParcelableExtra<PermissionRequest>("request")!!.permissions.toList())
            // Agreeing stores this flag under that key even before any permission has been
            // answered.
            assertEquals(true, SpUtils.getSpValue("channel_privacy_protocol", "privacyProtocolShow2", false))
            answer(screen, ask, PackageManager.PERMISSION_GRANTED)
            assertTrue(screen.isFinishing)
            // After every permission is granted, the screen finishes itself and reports
            // `RESULT_OK` to its launcher.
            assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        }
    }

    @Test
    fun aRefusalExplainsAndLeadsToTheSystemSettings() {
        open().use {
            val screen = it.get()
            answer(screen, agree(screen), PackageManager.PERMISSION_DENIED)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnAlertDialogPositive).performClick()
            val settings = shadowOf(screen).nextStartedActivity
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
            // The settings intent carries this app's package URI, so it opens this app's own
            // details page.
            assertEquals("package:" + screen.packageName, settings.dataString)
        }
    }

    @Test
    fun theTermsLinksOpenTheirPagesInTheWebScreen() {
        open().use {
            val screen = it.get()
            val content = screen.findViewById<TextView>(R.id.privacyProtocolContent)
            val text = content.text as Spanned
            // The spans are sorted by their start offset so the pages compare in text order: user
            // service first, then the policy.
            val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { span -> text.getSpanStart(span) }
            val pages = links.map { span ->
                span.onClick(content)
                // Each click's intent is consumed before the next click, so each pair belongs to
                // its own span.
                val next = shadowOf(screen).nextStartedActivity
                assertEquals(WebViewActivity::class.java.name, next.component!!.className)
                next.getStringExtra("url") to next.getStringExtra("title")
            }
            assertEquals(listOf(
                screen.getString(R.string.user_service_url) to screen.getString(R.string.privacy_protocol_user_service_title),
                screen.getString(R.string.privacy_protocol_policy_url) to screen.getString(R.string.privacy_protocol_policy_title)), pages)
        }
    }
}
