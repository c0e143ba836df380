/*
 * Hosts GdtAdSplashFragment and waits for the shared splashReadyLiveData. When true arrives, it
 * either just finishes, if opened with onlyFinish, or opens MainActivity when an access token
 * exists and LoginActivity otherwise. It finishes itself in every one of these cases.
 */
package com.sina.vdisk2.ui.ad

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProviders
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.ext.livedata.toFlowable
import com.sina.vdisk2.ui.auth.AuthManager
import com.sina.vdisk2.ui.auth.LoginActivity
import com.sina.vdisk2.ui.main.MainActivity
import com.uber.autodispose.autoDispose

class SplashAdActivity : BaseActivity<ViewDataBinding>() {

    /**
     * Scoped to this activity, so the fragment gets the same instance through requireActivity.
     */
    val viewModel: SplashAdViewModel
            by lazy { ViewModelProviders.of(this).get(SplashAdViewModel::class.java) }

    override val layoutId = R.layout.activity_splash


    companion object Factory {
        /**
         * The flag travels as the key_only_finish extra, which onCreate reads back.
         */
        fun createIntent(context: Context, onlyFinish: Boolean): Intent {
            val intent = Intent(context, SplashAdActivity::class.java)
            intent.putExtra("key_only_finish", onlyFinish)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is false when the extra is missing, so the activity then routes to the main or
        // login screen.
        val onlyShowImage = intent.getBooleanExtra("key_only_finish", false)
        // This runs only on first creation; after recreation the FragmentManager restores the
        // fragment, so no second copy is added and no second ad is requested.
        if (savedInstanceState == null) {
            val fragment = GdtAdSplashFragment.newInstance(1)
            supportFragmentManager.beginTransaction().add(R.id.container, fragment).show(fragment).commit()
        }

        // The subscription is disposed through scopeProvider, tying it to this activity's
        // lifecycle.
        toFlowable(viewModel.splashReadyLiveData)
                .autoDispose(scopeProvider)
                .subscribe {
                    // false values are ignored; only true ends the splash.
                    if (it) {
                        if (onlyShowImage) {
                            // Finishing returns to the activity that started the splash, as
                            // AdManager.showAdForUser does.
                            finish()
                        } else {
                            // The token is checked when the splash ends, not when it started.
                            if (AuthManager.getAccessToken() != null) {
                                startActivity(Intent(this, MainActivity::class.java))
                                finish()
                            } else {
                                val intent = Intent(this, LoginActivity::class.java)
                                startActivity(intent)
                                finish()
                            }
                        }
                    }
                }
    }
}
