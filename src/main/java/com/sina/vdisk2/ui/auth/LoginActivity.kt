/*
 * Runs the login screen, where sign-in by mail or by Weibo is allowed only after the agreement
 * checkbox is ticked. The activity puts itself on the layout binding so the layout can reach its
 * public members, and it builds the agreement text with two clickable titles that open
 * WebViewActivity. The Weibo path calls the app-wide wbApi to authorize, and onActivityResult
 * passes the SDK result back. A valid token is saved, account info is fetched, and then
 * MainActivity replaces the whole task.
 */
package com.sina.vdisk2.ui.auth

import android.app.ActivityOptions
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.Toast

import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.sina.VDisk.R
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.widget.toast.Toaster
import com.sina.vdisk2.VDiskApp
import com.sina.vdisk2.databinding.ActivityLoginBinding
import com.sina.vdisk2.ui.common.WebViewActivity
import com.sina.vdisk2.ui.main.MainActivity
import com.sina.vdisk2.utils.AccessToken
import com.sina.vdisk2.utils.toast.ToastUtils
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.common.UiError
import com.uber.autodispose.autoDispose
import com.umeng.analytics.MobclickAgent

import com.afollestad.materialdialogs.MaterialDialog

import io.reactivex.android.schedulers.AndroidSchedulers

class LoginActivity : BaseActivity<ActivityLoginBinding>() {

    override val layoutId = R.layout.activity_login

    /**
     * Looked up lazily on first access, so it must not be read before the content view exists.
     */
    private val checkBox: CheckBox by lazy { findViewById<CheckBox>(R.id.loginCheckBox) }

    /**
     * Each title is used three times: in the warning toast, as the clickable span text, and as the
     * web page title.
     */
    val userService: String by lazy { getString(R.string.privacy_protocol_user_service_title) }
    val privacyTitle: String by lazy { getString(R.string.privacy_protocol_policy_title) }
    /**
     * Sets this activity on the binding before base initialization, then builds the agreement
     * text.
     */
    override fun initViews() {
        binding.loginActivity = this
        super.initViews()
        setupPrivacyText()
    }

    /**
     * The Weibo SDK can return its result here, and forwarding it delivers that result to the
     * WbAuthListener given in loginWithWeibo. If wbApi is null, the result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val ssoHandler = VDiskApp.getInstance().wbApi
        ssoHandler?.authorizeCallback(this, requestCode, resultCode, data)
    }

    /**
     * Returns the checkbox state and shows the warning toast as a side effect when it is
     * unchecked, so callers can simply return on false.
     */
    private fun isPrivacyAccepted() = checkBox.isChecked.also {
        if (!it) ToastUtils.showToast(
            this,
            "您尚未仔细阅读并接受${userService}和${privacyTitle}"
        )
    }

    private fun setupPrivacyText() {

        SpannableStringBuilder().apply {
            append("我已阅读并接受")

            append(userService)
            // The span start is the length after the append minus the title length, so it covers
            // only the title just appended. For example, the 7-character prefix and a 4-character
            // title give a span from 7 to 11. EXCLUSIVE_EXCLUSIVE keeps the span from growing over
            // later appends.
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.start(
                        this@LoginActivity,
                        getString(R.string.user_service_url),
                        userService
                    )
                }

                // super applies the default link style first, then the colour and underline are
                // overridden.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(
                        this@LoginActivity,
                        R.color.privacy_protocol_primary
                    )
                    ds.isUnderlineText = false
                }
            }, length - userService.length, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            append("和")

            append(privacyTitle)
            // The start again comes from the current length, so the span skips the prefix, the
            // first title and "和".
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.start(
                        this@LoginActivity,
                        getString(R.string.privacy_protocol_policy_url),
                        privacyTitle
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(
                        this@LoginActivity,
                        R.color.privacy_protocol_primary
                    )
                    ds.isUnderlineText = false
                }
            }, length - privacyTitle.length, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            append("中的全部条款")


        }.let {
            findViewCached<AppCompatTextView>(com.sina.VDisk.R.id.privacyProtocolContent)!!.text = it
        }

        // Without LinkMovementMethod, the ClickableSpan onClick callbacks would never receive
        // taps.
        findViewCached<AppCompatTextView>(com.sina.VDisk.R.id.privacyProtocolContent)!!.movementMethod =
            LinkMovementMethod.getInstance()

    }

    /**
     * Shows an informational dialog that has only a dismiss button.
     */
    fun showLoginNoteDialog() {
        MaterialDialog(this).show {
            title(R.string.alert)
            message(R.string.login_note)
            positiveButton(R.string.i_know)

        }
    }

    fun loginWithMail() {
        if (!isPrivacyAccepted()) return

        startActivity(
            Intent(this@LoginActivity, MailLoginActivity::class.java),
            ActivityOptions.makeSceneTransitionAnimation(this).toBundle()
        )
    }

    /**
     * The steps run in order: agreement check, analytics event, network check, then SDK authorize.
     * A missing network stops the flow before the SDK is touched.
     */
    fun loginWithWeibo() {
        if (!isPrivacyAccepted()) return

        MobclickAgent.onEvent(this, "login_weibo")
        if (!VDiskApp.getInstance().networkMonitor.isNetworkConnected) {
            ToastUtils.showToastRes(this@LoginActivity, R.string.network_connection_error)
            return
        }
        // Catching Throwable turns any SDK failure into the init-failure tips toast.
        try { //如果微博初始化有问题，此处会报异常
            val ssoHandler = VDiskApp.getInstance().wbApi
            ssoHandler?.authorize(this@LoginActivity, object : WbAuthListener {
                override fun onCancel() {
                    ToastUtils.showToastRes(this@LoginActivity, R.string.weibo_login_canceled)
                }

                override fun onComplete(oauth2AccessToken: Oauth2AccessToken) {
                    // Only valid sessions are turned into a token. The token is saved before the
                    // account request, so it stays stored even if that request fails.
                    if (oauth2AccessToken.isSessionValid) {

                        val token = AccessToken.createWithRefresh(
                            oauth2AccessToken.accessToken,
                            oauth2AccessToken.expiresTime,
                            oauth2AccessToken.refreshToken,
                            oauth2AccessToken.uid
                        )

                    // Both outcomes are handled in doOnSuccess and doOnError. Subscribing with an
                    // empty error callback keeps RxJava from raising
                    // OnErrorNotImplementedException, and autoDispose ends the request with
                    // scopeProvider.
                    AuthManager.saveToken(token)

                    // 获取账户信息后进入主页
                    AuthManager.fetchAccountInfo()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSuccess {
                            val intent = Intent(this@LoginActivity, MainActivity::class.java)
                            // CLEAR_TASK together with NEW_TASK removes this screen from the back
                            // stack, and finish() ends it in any case.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(intent)
                            finish()
                        }
                        .doOnError {
                            Toaster.makeText(
                                this@LoginActivity,
                                it.message.toString(),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        .autoDispose(scopeProvider)
                        .subscribe({}, {})

                } else {
                    ToastUtils.showToast(this@LoginActivity, "微博登录获取数据失败")
                }
                }

                override fun onError(uiError: UiError?) {

                    // uiError may be null, in which case its message is formatted into the string
                    // as null.
                    Toaster.makeText(
                        this@LoginActivity,
                        String.format(
                            (getString(R.string.longin_error)),
                            uiError?.errorMessage
                        ),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
        } catch (e: Throwable) {
            ToastUtils.showToast(
                this@LoginActivity,
                getString(R.string.weibo_sdk_init_fail_tips)
            )
        }
    }

    /**
     * Created on first lookup. It maps view ids to the views found for them.
     */
    private var viewCache: HashMap<Int, View?>? = null

    // 按id缓存已查找到的View
    fun <T : View> findViewCached(@IdRes id: Int): T? {
        // A miss, including an id whose stored value is null, falls back to findViewById and
        // stores the result.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }
        // The cast is unchecked, so T must match the view's real class.
        return view as T?
    }


}
