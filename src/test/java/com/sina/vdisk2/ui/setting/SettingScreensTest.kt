/*
 * Checks three settings screens under Robolectric with native graphics: the personalized-ad
 * switch, the privacy reset screen and the system permission overview. Each test clicks rows and
 * dialog buttons, then drains the main looper with idle() so dialogs, bindings and saved settings
 * settle before each assertion. The ad test compares the switch with what AdManager and the More
 * tab's items report. The permission test reads list rows through their data bindings, keyed by
 * the permission name shown, and follows the intents the screen starts.
 */
package com.sina.vdisk2.ui.setting

import android.Manifest
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.sina.VDisk.R
import com.sina.vdisk2.databinding.ItemPermissionSettingBinding
import com.sina.vdisk2.ui.ad.AdManager
import com.sina.vdisk2.ui.auth.SettingsMenu
import com.tbruyelle.rxpermissions2.PermissionActivity
import com.tbruyelle.rxpermissions2.PermissionRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.GraphicsMode
import com.sina.vdisk2.testing.Screens

/** The settings screens: the personalized-ad switch, privacy reset and the permission overview. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingScreensTest {

    /**
     * Runs every task already queued on the main looper, such as dialogs shown or rows bound after
     * a click.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The More tab's personalized-ad row: status 1 means personalized ads are off. */
    private fun moreTabAdStatus() = SettingsMenu.buildItems().first { it.id == 10 }.status

    @Test
    fun thePersonalizedAdSwitchIsSavedWhereTheAdsAndTheMoreTabReadIt() {
        // setupActivity builds the screen and runs it to the resumed state.
        val activity = Robolectric.setupActivity(PersonalizedSettingActivity::class.java)
        val row = Screens.seen(activity.findViewById<View>(R.id.itemLayout))
        val switch = activity.findViewById<SwitchCompat>(R.id.switchSettings)
        // Personalized ads start off.
        assertFalse(switch.isChecked)
        assertEquals(activity.getString(R.string.settings_personalized_ad_tips),
            Screens.seen(activity.findViewById<TextView>(R.id.tipsText)).text.toString())
        Screens.save(activity, "personalized-setting")

        // Turning them on needs no confirmation and takes effect at once.
        row.performClick(); idle()
        assertTrue(switch.isChecked)
        assertTrue(AdManager.isPersonalizedAd())
        // The More tab reads the same stored setting, so its status follows the switch.
        assertEquals(0, moreTabAdStatus())

        // turning them off asks first: "no" keeps them, "yes" turns them off
        row.performClick(); idle()
        // Refusing the dialog leaves the setting on.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnAlertDialogNegative).performClick(); idle()
        assertTrue(switch.isChecked && AdManager.isPersonalizedAd())
        row.performClick(); idle()
        // Confirming turns it off, for the switch, AdManager and the More tab alike.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnAlertDialogPositive).performClick(); idle()
        assertFalse(switch.isChecked)
        assertFalse(AdManager.isPersonalizedAd())
        assertEquals(1, moreTabAdStatus())
    }

    @Test
    fun thePermissionOverviewShowsTheSystemsGrantsAndLeadsToThem() {
        val reset = Robolectric.setupActivity(ResetPrivacyProtocolActivity::class.java)
        Screens.save(reset, "reset-privacy")
        // resetting the app's data asks first
        reset.findViewById<View>(R.id.systemPermissionButton).performClick(); idle()
        // Compares the positive button's label with the fixed text the dialog must show.
        assertEquals("重置并退出应用", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btnAlertDialogPositive).text.toString())
        // Dismissing with the negative button leaves the app's data as it was.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnAlertDialogNegative).performClick(); idle()

        // This button starts the permission overview.
        reset.findViewById<View>(R.id.resetProtocolButton).performClick()
        val next = shadowOf(reset).nextStartedActivity
        assertEquals(SystemPermissionSettingActivity::class.java.name, next.component!!.className)
        val app = RuntimeEnvironment.getApplication()
        // Camera is granted before the overview is built, so it must show as on from the start.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val controller = Robolectric.buildActivity(SystemPermissionSettingActivity::class.java, next).setup()
        val screen = controller.get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_permission)
        fun rows(): Map<String, ItemPermissionSettingBinding> {
            // The list is measured and laid out at a fixed 1080 × 1920 px, so it creates its rows
            // before they are read. Children without a permission binding are dropped, and rows
            // are keyed by the name they show.
            idle(); list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            return (0 until list.childCount).mapNotNull { DataBindingUtil.getBinding<ViewDataBinding>(list.getChildAt(it)) as? ItemPermissionSettingBinding }
                .associateBy { it.tvPermissionName.text.toString() }
        }
        val storage = app.getString(R.string.permission_name_storage)
        val camera = app.getString(R.string.permission_name_camera)
        val contacts = app.getString(R.string.permission_name_contacts)
        fun granted() = rows().mapValues { it.value.switchPermission.isChecked }
        // Only the camera switch is on, matching the one grant made above.
        assertEquals(mapOf(storage to false, camera to true, contacts to false), granted())

        // a grant made in the system's settings shows on return
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Pausing and resuming stands in for coming back from the system settings; the screen
        // rereads the grants then.
        controller.pause().resume()
        assertEquals(mapOf(storage to false, camera to true, contacts to true), granted())

        // a granted row opens the app's page in the system settings; another asks for the permission
        rows().getValue(camera).root.performClick()
        val settings = shadowOf(screen).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The page is addressed by a package: URI with the app's package name.
        assertEquals("package:" + app.packageName, settings.dataString)
        // A row not yet granted asks for its permission through the RxPermissions activity
        // instead.
        rows().getValue(storage).root.performClick(); idle()
        val ask = shadowOf(screen).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, ask.component!!.className)
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            ask.getParcelableExtra<PermissionRequest>("request")!!.permissions.toList())
        // The controller was built outside a use block, so it is closed here.
        controller.close()
    }
}
