/*
 * Base activity that inflates a data-binding layout in onCreate and offers lifecycle-scoped Rx
 * helpers and a permission helper. It reports pause and resume to the analytics agent and manages
 * one reusable full-page progress dialog. Subclasses supply layoutId and may override initViews.
 * initViews runs right after binding is set, so binding can be used there but not before onCreate.
 * onDestroy unbinds after the superclass call.
 */
package com.sina.mail.lib.common.base.activity

import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Lifecycle

import com.sina.mail.lib.common.base.fragment.ProgressDialog
import com.sina.mail.lib.common.dialog.DialogHelper
import com.sina.mail.lib.common.utils.VLogger
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.umeng.analytics.MobclickAgent

abstract class BaseActivity<B: ViewDataBinding> : AppCompatActivity() {

    @get:LayoutRes
    abstract val layoutId: Int

    protected lateinit var binding: B
    private var progressDialog: ProgressDialog? = null

    /**
     * The scope ends at ON_DESTROY no matter which event the stream subscribed in, unlike
     * scopeProvider below.
     */
    protected val autoDisposeOnDestroy: AndroidLifecycleScopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)
    }

    /**
     * Streams bound to this provider are disposed at the event matching the one they subscribed in.
     */
    val scopeProvider: AndroidLifecycleScopeProvider by lazy {
        AndroidLifecycleScopeProvider.from(this)
    }

    protected val rxPermissions: RxPermissions by lazy {
        RxPermissions(this)
    }

    val dialogHelper = DialogHelper()

    /**
     * Shows the full-page progress dialog; failures are logged instead of thrown.
     */
    fun showWholePageProgress(cancelable: Boolean = true) {
        try {
            // The dialog fragment is created once and reused across every show and dismiss cycle.
            if (progressDialog == null)
                progressDialog = ProgressDialog()

            // Flushes pending fragment transactions so isAdded reflects an earlier show that has
            // not run yet, which keeps the same fragment from being added twice.
            supportFragmentManager.executePendingTransactions()
            progressDialog?.let { dialog ->
                if (dialog.isAdded) {
                    // If the dialog is already attached, for example hidden, it is shown again
                    // synchronously, even after the state has been saved.
                    supportFragmentManager.beginTransaction()
                        .show(dialog)
                        .commitNowAllowingStateLoss()
                } else if (!dialog.isVisible) {
                    // cancelable is applied only on first show; a re-shown dialog keeps the
                    // setting it had before.
                    dialog.isCancelable = cancelable
                    dialog.show(supportFragmentManager, "wpd")
                }
            }
        } catch (e: Exception) {
            VLogger.instance.error("showWholePageProgress", e , true)
        }
    }

    open fun initViews() {}

    private fun initBinding() {
        // layoutId is read here during onCreate, so a subclass must be able to return it before
        // its own onCreate code runs.
        binding = DataBindingUtil.setContentView(this, layoutId)
        // Lets LiveData used in the layout's binding expressions observe with this activity's
        // lifecycle.
        binding.lifecycleOwner = this
    }


    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The light status bar flag exists from API 23 (M) on; the assignment replaces any other
        // system UI flags set on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // light status bar (dark status bar icons)
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        initBinding()
        initViews()
    }


    protected override fun onDestroy() {
        super.onDestroy()
        // Releases the binding's observers; this relies on initBinding having run in onCreate,
        // since binding is lateinit.
        binding.unbind()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    /**
     * Dismisses the full-page progress dialog; failures are logged instead of thrown.
     */
    fun dismissWholePageProgress() {
        try {
            // Does nothing if the dialog was never shown; the instance is kept so the next show
            // reuses it.
            progressDialog?.run { dismissAllowingStateLoss() }
        } catch (e: Exception) {
            e.printStackTrace()
            VLogger.instance.error("base", e, true)
        }
    }


}
