/*
 * Runs a permission prompt: it reads a PermissionRequest from the "request" intent extra, asks the
 * system for its permissions as soon as it is created, and returns the permissions with their
 * grant results as a RESULT_OK result before finishing. While the system dialog covers the screen,
 * onPause posts a delayed runnable that fills in the background, icon, title and text, and onStop
 * removes that runnable again. The request and views are lazy, so nothing is read until first use.
 */
package com.tbruyelle.rxpermissions2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import com.sina.VDisk.R

class PermissionActivity : AppCompatActivity() {

    /**
     * If the extra is missing, the cast of null to the non-null type throws on first access.
     */
    private val request by lazy {
        @Suppress("DEPRECATION")
        intent.getParcelableExtra<Parcelable>("request") as PermissionRequest
    }

    private val container by lazy {
        findViewById<ViewGroup>(R.id.containerPermission)
    }

    private val ivIcon by lazy {
        findViewById<AppCompatImageView>(R.id.icPermissionIcon)
    }

    private val tvTitle by lazy {
        findViewById<AppCompatTextView>(R.id.tvPermissionTipsTitle)
    }

    private val tvContent by lazy {
        findViewById<AppCompatTextView>(R.id.tvPermissionTipsContent)
    }


    private val handler = Handler(Looper.getMainLooper())
    private val uiUpdater = Runnable {
        with(request) {
            container.setBackgroundResource(R.color.permissionWindowBackground)
            // An iconRes of 0 leaves the icon view as the layout set it.
            iconRes.takeIf { it != 0 }?.let {
                ivIcon.setImageResource(it)
                ivIcon.visibility = View.VISIBLE
            }
            tvTitle.text = title
            tvContent.text = content
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)

        // look the views up right after the content view is set
        ivIcon
        tvTitle
        tvContent

        ActivityCompat.requestPermissions(this, request.permissions, PERMISSIONS_REQUEST_CODE)
    }

    override fun onPause() {
        super.onPause()
        // The runnable only runs if the delay ends first; if onStop comes sooner, removeCallbacks
        // drops it and the tips never show.
        handler.postDelayed(uiUpdater, 380)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for any other request code are ignored and the activity stays open.
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return
        }

        // The two arrays are parallel, with one grant result per permission at the same index.
        val data = Intent().apply {
            putExtra("com.sina.mail.PERMISSIONS", permissions)
            putExtra("com.sina.mail.PERMISSION_GRANT_RESULTS", grantResults)
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onStop() {
        super.onStop()
        handler.removeCallbacks(uiUpdater)
    }

    companion object {
        private const val PERMISSIONS_REQUEST_CODE = 11
    }
}
