/*
 * Central error handling for Rx streams. On an UnauthorizedException, the retry handler tries a
 * silent re-login with the stored Weibo refresh token or the mail auth code, and saves the new
 * token if that works. Every path that fails calls forceLogin instead, which clears the session
 * and opens LoginActivity. Other errors get a default RetryConfig. The resume factories return new
 * ErrorResumeTransformer instances, which pass errors to reportError, and reportError logs them
 * according to exception type. Several public names are aliases for these two factories.
 */
package com.sina.vdisk2.error

import android.content.Intent
import android.text.TextUtils
import com.github.qingmei2.retry.RetryConfig
import com.sina.mail.lib.common.rx.RetryTransformer
import com.sina.mail.lib.common.utils.VLogger
import com.sina.vdisk2.VDiskApp
import com.sina.vdisk2.rest.pojo.SAuthEntry
import com.sina.vdisk2.rest.pojo.SinaMailBaseResp
import com.sina.vdisk2.rest.pojo.WbPojo
import com.sina.vdisk2.ui.auth.AccountManager
import com.sina.vdisk2.ui.auth.AuthManager
import com.sina.vdisk2.ui.auth.LoginActivity
import com.sina.vdisk2.utils.AccessToken
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * Log tag for the retry handler's messages, read through getRetryTag.
 */
private val retryTag = "globalRetryHandler"

fun getRetryTag() = retryTag

/**
 * Logs the user out and sends them to LoginActivity. Each failed re-login path calls this.
 */
fun forceLogin() {
    clearSessionAndLogin()
}

/**
 * Returns a new transformer on every call, so each stream gets its own instance.
 */
fun <T> createResumeTransformer() = ErrorResumeTransformer<T>()

/**
 * The names the callers use for the two global handlers: re-login and retry on 401, and report
 * then pass on the error.
 */
fun <T> apiErrorTransformer() = createGlobalRetryHandler<T>()

fun <T> globalErrorEvent() = createGlobalRetryHandler<T>()

fun <T> globalErrorLogTransformer() = createResumeTransformer<T>()

fun <T> globalErrorResume() = createResumeTransformer<T>()

fun <T> handleError() = createResumeTransformer<T>()

/**
 * Maps each upstream error to a RetryConfig. Only UnauthorizedException gets the re-login block;
 * every other throwable gets default settings.
 */
fun <T> createGlobalRetryHandler() = RetryTransformer<T>({ throwable ->
    when (throwable) {
        is UnauthorizedException -> {
            // The block answers with a Single<Boolean>. It is true only after a fresh token has
            // been saved. Every other path yields false, and each of those paths has already
            // called forceLogin.
            val config = RetryConfig(1, 0) {

                val token = AuthManager.getAccessToken()
                // The run block always returns a Single and never null, so the elvis branch below
                // runs only when no token is stored.
                token?.run {
                    // Any token type other than 0 takes the mail branch.
                    if (type == 0)  {//微博
                        VLogger.instance.log(getRetryTag(), "auto weibo login")
                        val refreshToken = this.refreshToken
                        // A null or empty refresh token cannot be exchanged, so the user goes
                        // straight to login.
                        if (TextUtils.isEmpty(refreshToken)) {
                            forceLogin()
                            Single.just(false)
                        } else {
                            // Runs the exchange on the io scheduler. The Weibo response is turned
                            // into a refreshable AccessToken, which is saved before true is
                            // emitted.
                            AuthManager.fetchWeiboInfo(refreshToken)
                                .subscribeOn(Schedulers.io())
                                .map { wbAccount: WbPojo ->
                                    val accessToken: AccessToken = AccessToken.createWithRefresh(
                                        wbAccount.accessToken, wbAccount.expiresIn.toLong(),
                                        wbAccount.refreshToken, wbAccount.uid
                                    )
                                    // The token is saved inside map, so it is stored before true
                                    // reaches the retry logic.
                                    AuthManager.saveToken(accessToken)
                                    true
                                }
                                .doOnError { forceLogin() }
                                .onErrorReturnItem(false)
                        }
                    } else { //邮箱
                        // The stored mail auth code is the only credential for a silent mail
                        // login. If it is empty, the user must log in again.
                        val authcode = AccountManager.authCode
                        if (!TextUtils.isEmpty(authcode)) {
                            VLogger.instance.debug(getRetryTag(), "auto mail login")
                            AuthManager.loginWithEncryptedToken(authcode)
                                .subscribeOn(Schedulers.io())
                                .map { responseResponseContainer: SinaMailBaseResp<SAuthEntry> ->
                                    val sAuthEntry: SAuthEntry = responseResponseContainer.data!!
                                    // The !! on data, access_token and uid throw inside map. A
                                    // response missing any of them therefore reaches doOnError,
                                    // which forces login and yields false.
                                    val accessToken: AccessToken = AccessToken.createWithUid(
                                        sAuthEntry.access_token!!,
                                        sAuthEntry.expires_in,
                                        sAuthEntry.uid!!
                                    )
                                    AuthManager.saveToken(accessToken)
                                    true
                                }
                                .doOnError { forceLogin() }
                                .onErrorReturnItem(false)
                        } else {
                            // There is no credential to retry with, so forceLogin runs before
                            // false is returned.
                            forceLogin()
                            VLogger.instance.log(getRetryTag(), "jump to login")
                            Single.just(false)
                        }
                    }
                }?: run {
                    // Reached only when AuthManager has no stored token at all.
                    forceLogin()
                    Single.just(false)
                }
            }
            config
        }
        else -> RetryConfig()
    }
})

/**
 * Clears the login state first, then starts LoginActivity from the application context.
 */
private fun clearSessionAndLogin() {
    // 清理登录状态
    AuthManager.logout()

    // 跳转登录
    val intent = Intent(VDiskApp.getInstance(), LoginActivity::class.java)
    // NEW_TASK is required when starting an activity from a non-activity context. CLEAR_TASK
    // removes the activities already in the task, so back navigation cannot return to them.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    VDiskApp.getInstance().startActivity(intent)
}

/**
 * Used by ErrorResumeTransformer for every error it sees; it only logs.
 */
fun reportError(e: Throwable) {
    logError(e)
}

private fun logError(e: Throwable) {
    // NotModifiedError and UnauthorizedException are not logged. SimpleMsgException subclasses are
    // logged as their toString text at plain log level. Anything else goes through the error
    // method together with the throwable itself.
    if (e is NotModifiedError || e is UnauthorizedException) {
        //do nothing
    } else if (e is SimpleMsgException) {
        VLogger.instance.log("RawError", e.toString())
    } else {
        VLogger.instance.error("RawError", e)
    }
}
