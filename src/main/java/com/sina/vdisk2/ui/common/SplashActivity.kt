/*
 * Launch screen that decides where the app opens. If a launcher start lands on an existing task,
 * it just finishes; otherwise it waits for privacy agreement and then runs checkAccountAndProceed.
 * With a stored access token it fetches account info from the server, or falls back to the local
 * account, and then initBinding asks AdManager2 whether to show the ad splash or go straight to
 * MainActivity. Without a token it logs an analytics event and shows the ad splash; a failed
 * local-account read leads to login. Each path ends by finishing this activity.
 */
package com.sina.vdisk2.ui.common

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.widget.toast.Toaster
import com.sina.vdisk2.databinding.ActivitySplashBinding
import com.sina.vdisk2.error.createResumeTransformer
import com.sina.vdisk2.rest.pojo.ADShowPojo
import com.sina.vdisk2.rest.pojo.AccountInfo
import com.sina.vdisk2.ui.ad.AdManager
import com.sina.vdisk2.ui.ad.AdManager2
import com.sina.vdisk2.ui.auth.AccountManager
import com.sina.vdisk2.ui.auth.AuthManager
import com.sina.vdisk2.ui.auth.LoginActivity
import com.sina.vdisk2.ui.main.MainActivity
import com.sina.vdisk2.ui.privacy.PrivacyDialogHelper
import com.sina.vdisk2.ui.privacy.isPrivacyProtocolAgreed
import com.uber.autodispose.AutoDispose
import com.umeng.analytics.MobclickAgent
import ui.statusbar.StatusBarStylerHolder
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class SplashActivity : BaseActivity<ActivitySplashBinding>() {
    override val layoutId: Int
        get() = R.layout.activity_splash

    override fun onCreate(savedInstanceState: Bundle?) {
        // The status bar style is applied to the window before super.onCreate runs.
        StatusBarStylerHolder.apply(window)
        super.onCreate(savedInstanceState)
    }

    private fun initBinding() {
        // Every outcome finishes the splash: showing the ad, opening MainActivity, or, on error,
        // opening MainActivity in doOnError.
        AdManager2.checkAdShow("29").toObservable()
                .subscribeOn(Schedulers.io())
                .compose(createResumeTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    if (it.isShow) {
                        AdManager.showSplash(this)
                    } else {
                        startActivity(Intent(this, MainActivity::class.java))
                    }
                    finish()
                }
                .doOnError {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
                .onErrorResumeNext(AdErrorFallback)
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe()
    }

    private object AdErrorFallback : Function<Throwable, ObservableSource<out ADShowPojo>> {
        override fun apply(e: Throwable): ObservableSource<out ADShowPojo> {
            // Only logs the failure and completes without items.
            e.printStackTrace()
            return Observable.empty()
        }
    }

    private fun goToLogin() {
        startActivity(Intent(this, LoginActivity::class.java))
        // Fades between the splash and the login screen instead of the default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    private fun checkAccountAndProceed() {
        // A Handler created here posts to the current thread's looper; the 1 ms delay runs the
        // check after the current message, so after initViews has returned.
        Handler().postDelayed({
            if (AuthManager.getAccessToken() != null) {
                AuthManager.fetchAccountInfo().toObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doAfterNext {
                            // Runs the ad check once the account info has been delivered.
                            initBinding()
                        }
                        .onErrorResumeNext { e: Throwable ->
                            Toaster.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
                            Observable.empty<AccountInfo>()
                        }
                        .switchIfEmpty(ObservableSource<AccountInfo> { _ ->
                            // 读取本地账户，失败则去登录
                            AccountManager.curAccount
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnError {
                                        // No usable local account, so the user must sign in.
                                        goToLogin()
                                    }
                                    .doOnSuccess {
                                        initBinding()
                                    }.`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe({ }, { })
                        })
                        .`as`(AutoDispose.autoDisposable(scopeProvider))
                        .subscribe()
            } else {
                // 统计普通登录情况
                MobclickAgent.onEvent(this, "login_normal")
                // Without a token the user goes to the ad splash, not straight to login.
                AdManager.showSplash(this)
                finish()
            }
        }, 1)
    }

    override fun initViews() {
        // 非任务栈根且从桌面图标启动时，直接结束
        if (!isTaskRoot) {
            val intent = intent
            if (intent != null) {
                val action = intent.action
                if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    // Another task already holds the app, so this extra splash closes.
                    finish()
                    return
                }
            }
        }

        // 隐私条款/用户协议 同意后方可使用
        if (!isPrivacyProtocolAgreed()) {
            //未同意
            PrivacyDialogHelper().apply {
                // Only runs after the user agrees; nothing here moves on if the dialog is
                // declined.
                agreeCallback = {
                    checkAccountAndProceed()
                }
            }.showPrivacyProtocolDialog(this)
        } else {
            //已经同意
            checkAccountAndProceed()
        }
    }
}
