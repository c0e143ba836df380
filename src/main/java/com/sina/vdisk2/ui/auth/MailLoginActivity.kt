/*
 * Lets a user sign in with a mail account and password, suggesting full addresses built from a
 * fixed list of mail domains while the account is typed. initViews wires the suggestion adapter
 * into the list, and a text watcher refills the shared suggestions list on every edit; tapping a
 * suggestion fills the account field and hides the list. login checks the input, calls the view
 * model, saves the returned token, fetches account info and then opens the main screen in a
 * cleared task. Keyboard height callbacks, registered in onResume and unregistered in onDestroy,
 * shift the form so the submit button stays visible.
 */
package com.sina.vdisk2.ui.auth

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.transition.Slide
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sina.VDisk.R
import com.sina.mail.lib.common.base.activity.BaseActivity
import com.sina.mail.lib.common.base.adapter.BaseDataBindingAdapter
import com.sina.mail.lib.common.callback.Callback
import com.sina.mail.lib.common.utils.DensityUtil
import com.sina.mail.lib.common.widget.toast.Toaster
import com.sina.mail.lib.common.widget.recyclerview.divider.HorizontalDividerItemDecoration
import com.sina.vdisk2.databinding.ActivityMailLoginBinding
import com.sina.vdisk2.databinding.ItemSuffixesBinding
import com.sina.vdisk2.error.createGlobalRetryHandler
import com.sina.vdisk2.error.createResumeTransformer
import com.sina.vdisk2.rest.pojo.AccountInfo
import com.sina.vdisk2.rest.pojo.SAuthEntry
import com.sina.vdisk2.ui.main.MainActivity
import com.sina.vdisk2.utils.AccessToken
import com.sina.vdisk2.utils.KeyBroadcastManager
import com.uber.autodispose.AutoDispose
import com.umeng.analytics.MobclickAgent
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_mail_login.*
import java.util.ArrayList
import java.util.regex.Pattern

class MailLoginActivity : BaseActivity<ActivityMailLoginBinding>(),
    KeyBroadcastManager.OnKeyboardHeightListener {
    override val layoutId = R.layout.activity_mail_login

    /**
     * Created on first access and scoped to this activity, so it survives configuration changes.
     */
    val viewModel: LoginViewModel by lazy {
        ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }

    private val mailDomains = arrayOf("vip.mail.example", "mail.example", "mail-cn.example", "2008.mail.example")

    /**
     * One list instance, cleared and refilled on every account edit and then handed to the
     * adapter.
     */
    private val suffixes: ArrayList<String> = ArrayList()

    private var suffixAdapter: BaseDataBindingAdapter<String, ItemSuffixesBinding>? = null

    lateinit var keyBroadManager: KeyBroadcastManager

    /**
     * Animates both views back to zero translation, undoing the offsets set in
     * onKeyboardHeightChanged.
     */
    override fun resetViewPositions() {
        container.animate().translationY(0.0f)
        return_btn.animate().translationY(0.0f)
    }

    override fun initViews() {
        // keyBroadManager is lateinit, so this must run before onResume and onDestroy call
        // register and unregister on it.
        keyBroadManager = KeyBroadcastManager(this)

        // Exposes this activity to the layout's binding variable, so layout expressions can reach
        // its members.
        binding.mailLoginActivity = this
        super.initViews()

        suffixAdapter = BaseDataBindingAdapter(R.layout.item_suffixes, ItemSuffixesBinding::bind,
            { item, data, position ->
                item.suffix = data
                // The Boolean is ignored. setText fires the account watcher, which makes the list
                // visible again because the text is non-empty, so the list is hidden only after
                // the text has been set.
                item.clickCallback = object : Callback<Boolean> {
                    override fun accept(t: Boolean) {
                        et_sauth_pwd.requestFocus()
                        et_sauth_account.setText(data)
                        et_sauth_account.setSelection(data.length)
                        suffix_list.visibility = View.GONE
                    }
                }
            }
        )
        suffix_list.layoutManager = LinearLayoutManager(this)
        // initBinding only returns suffixAdapter, so the adapter must already be built above or
        // the list gets null.
        suffix_list.adapter = initBinding()
        et_sauth_pwd.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus)
                suffix_list.visibility = View.GONE
        }
        suffix_list.addItemDecoration(
            HorizontalDividerItemDecoration.HorizontalDividerBuilder(this)
                .visibilityProvider()
                .colorResId(android.R.color.darker_gray)
                .size(1)
                .build()
        )

        et_sauth_account.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                if (text != null && text.isNotEmpty()) {
                    val split = text.split("@", limit = 2)
                    if (split.size > 1) {
                        suffixes.clear()
                        val dropIndex = ArrayList<String>()
                        mailDomains.forEach {
                            if (it.startsWith(split[1]))
                                dropIndex.add(it)
                        }
                        for (i in 0 until dropIndex.size) {
                            suffixes.add(String.format("%s@%s", split[0], dropIndex[i]))
                        }
                        // notifyDataSetChanged follows so the rows redraw even though the adapter
                        // is handed the same list object each time.
                        suffixAdapter?.submitList(suffixes)
                        suffixAdapter?.notifyDataSetChanged()
                        suffix_list.visibility = View.VISIBLE
                    } else {
                        suffixes.clear()
                        for (i in 0 until mailDomains.size) {
                            suffixes.add(String.format("%s@%s", text, mailDomains[i]))
                        }
                        suffixAdapter?.submitList(suffixes)
                        suffixAdapter?.notifyDataSetChanged()
                        suffix_list.visibility = View.VISIBLE
                    }
                } else {
                    suffix_list.visibility = View.GONE
                }
            }

        })


    }

    fun initBinding(): BaseDataBindingAdapter<String, ItemSuffixesBinding>? {
        return suffixAdapter
    }

    /**
     * Entering slides in from the bottom and leaving slides out toward the top; both are set
     * before super.onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.exitTransition = Slide(Gravity.TOP)
        window.enterTransition = Slide(Gravity.BOTTOM)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        keyBroadManager.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        keyBroadManager.register(this)
    }

    fun login() {
        MobclickAgent.onEvent(this, "login_other")
        val account = et_sauth_account.text.toString()
        val pwd = et_sauth_pwd.text.toString()
        // Both fields must be non-empty and the account must match isValidEmail; otherwise only a
        // tip toast is shown.
        if (!account.isEmpty() && !pwd.isEmpty() && isValidEmail(account)) {
            showWholePageProgress(false)
            viewModel.login(account, pwd)
                .compose(createGlobalRetryHandler())
                .compose(createResumeTransformer())
                .flatMap {
                    // A failed cast or a null access_token or uid throws inside flatMap, and that
                    // error goes to onErrorResumeNext like any other.
                    val entry = it.data as SAuthEntry
                    val accessToken = AccessToken.createWithUid(
                        entry.access_token!!,
                        entry.expires_in,
                        entry.uid!!
                    )
                    // The token is stored before account info is fetched, so it stays saved even
                    // if that fetch fails.
                    AuthManager.saveToken(accessToken)
                    AuthManager.fetchAccountInfo()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSuccess {
                            dismissWholePageProgress()
                            val intent = Intent(this, MainActivity::class.java)
                            // Clearing the task removes this screen, so Back from the main screen
                            // does not return to login.
                            intent.flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(intent)
                        }
                }
                .onErrorResumeNext {
                    // A null message is shown as the text "null". Single.never then keeps the
                    // chain from ending, so doFinally runs only on success or when AutoDispose
                    // disposes.
                    Toaster.makeText(this, it.message.toString(), Toast.LENGTH_SHORT).show()
                    dismissWholePageProgress()
                    Single.never<AccountInfo>()
                }
                .doFinally { dismissWholePageProgress() }
                .`as`(AutoDispose.autoDisposable<AccountInfo>(scopeProvider))
                .subscribe()
        } else {
            val message = getString(R.string.input_account_pwd_tips)
            Toaster.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Example: button top at 1500, height 120, visible bottom 1400 and 5 dp equal to 10 px gives
     * temp 230, so the container moves up 230 and the return button moves down 230. If the button
     * is already above the keyboard, temp is negative and the container moves down.
     */
    override fun onKeyboardHeightChanged(height: Int) {
        val r = Rect()
        container.getWindowVisibleDisplayFrame(r)
        val array = IntArray(2)
        btn_sauth_submit.getLocationInWindow(array)
        val btnPosY = array[1]
        // lift the form so the submit button stays above the keyboard
        val temp = btnPosY + btn_sauth_submit.height - r.bottom + DensityUtil.dpToPx(this, 5.0f)
        container.animate().translationY(-temp.toFloat())
        return_btn.animate().translationY(temp.toFloat())
    }

    private fun isValidEmail(account: String): Boolean {
        val pattern = "\\S+@\\S+"
        return Pattern.matches(pattern, account)
    }
}
