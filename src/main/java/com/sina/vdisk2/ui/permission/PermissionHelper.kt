/*
 * Builds single-permission request objects for storage, camera and contacts, each carrying a title
 * and explanation read from the app's string resources. It also shows one shared, non-cancelable
 * "permission denied" dialog whose positive button opens this app's details page in system
 * settings. The build functions only return data. The show functions are separate entry points
 * that need the activity that will host the dialog.
 */
package com.sina.vdisk2.ui.permission

import android.Manifest
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.BaseApp
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.dialog.BaseAlertDialog
import com.sina.vdisk2.VDiskApp
import com.tbruyelle.rxpermissions2.PermissionRequest

object PermissionHelper {

    /**
     * Returns a bare request, unlike the camera and contacts builders, which wrap theirs in a
     * one-element array.
     */
    fun createStoragePermissionRequest(): PermissionRequest {
        val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val app = VDiskApp.getInstance()
        val title = app.getString(R.string.permission_storage_title)
        val content = app.getString(R.string.permission_storage_content)

        return PermissionRequest(permissions, 0, title, content)
    }

    fun showStoragePermissionDeniedDialog(activity: BaseActivity<*>) {
        showPermissionDeniedDialog(activity, R.string.permission_storage_denied)
    }

    /**
     * All three denied-dialog wrappers route here and differ only in msgRes. The title, buttons
     * and settings action are the same for every permission.
     */
    fun showPermissionDeniedDialog(activity: BaseActivity<*>,
                                   @StringRes msgRes: Int) {
        // Every denied dialog shown through this method uses the same builder tag, "permission".
        val dialog = BaseAlertDialog.Builder("permission")
                .apply {
                    setCancelable(false)
                    setTitleRes(R.string.permission_require)
                    setMessageRes(msgRes)
                    setPositiveRes(R.string.goto_setting)
                    // Opens the system settings page of this app
                    setPositiveCallback {
                        Intent().apply {
                            action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                            // The package: URI names this app's own package, so the settings
                            // screen opens on this app's details.
                            data = Uri.parse("package:${BaseApp.accessor.app.packageName}")
                            activity.startActivity(this)
                        }
                    }
                    setNegativeRes(R.string.cancel)
                }

        // The dialog is shown through the activity's dialog helper. No negative callback is set,
        // so the cancel button does nothing beyond what the dialog does by default.
        activity.dialogHelper.getOrCreateHelper(BaseAlertDialog.ShowHelper::class.java)
                .show(activity, dialog)
    }

    /**
     * Wraps the single request in a one-element array, matching buildContractsRequest's return
     * type.
     */
    fun buildCameraRequest(): Array<PermissionRequest> {
        val app = VDiskApp.getInstance()
        return arrayOf(PermissionRequest(arrayOf(Manifest.permission.CAMERA), 0,
                app.getString(R.string.permission_camera_title), app.getString(R.string.permission_camera_content)))
    }

    fun buildContractsRequest(): Array<PermissionRequest> {
        val app = VDiskApp.getInstance()
        return arrayOf(PermissionRequest(arrayOf(Manifest.permission.READ_CONTACTS), 0,
                app.getString(R.string.permission_contact_title), app.getString(R.string.permission_contact_content)))
    }

    fun showPermissionCameraDialog(activity: BaseActivity<*>) {
        showPermissionDeniedDialog(activity, R.string.permission_camera_denied)
    }

    fun showPermissionContactDialog(activity: BaseActivity<*>) {
        showPermissionDeniedDialog(activity, R.string.permission_contact_denied)
    }

}
