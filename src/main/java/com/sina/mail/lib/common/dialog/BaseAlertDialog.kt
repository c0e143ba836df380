/*
 * Shows an alert-style dialog fragment with a title, a message, up to two buttons and an optional
 * text input. Display values are stored in the bundle from getRequestArgs(), and most of their
 * setters re-render at once. Callbacks, the validator and the movement method are plain fields.
 * Builder collects the settings, and ShowHelper reuses the fragment with the builder's tag or
 * creates a new one, applies the builder and shows it. The view is inflated from layoutId.
 * onViewCreated then inflates the input stub if needed, renders the stored values and binds the
 * buttons; the positive button runs the validator before dismissing.
 */
package com.sina.mail.lib.common.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.MovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import com.google.android.material.textfield.TextInputLayout
import com.sina.VDisk.R
import com.sina.mail.lib.common.binding.textColor
import com.sina.mail.lib.common.binding.textFromAny
import com.sina.mail.lib.common.binding.visibleOrGone
import com.sina.mail.lib.common.ext.getString2
import com.sina.mail.lib.common.ext.getText2

/**
 * 类似[android.app.AlertDialog]的基础Dialog
 *
 */
class BaseAlertDialog : BaseDialogFragment() {

    /**
     * 输入框内容的校验函数，返回错误信息，为空表示校验通过
     */
    var inputValidator: ((String) -> String)? = null

    /**
     * 对话框内容的MovementMethod
     */
    var movementMethod: MovementMethod? = null
    /**
     * Cached so the watcher that onDismiss removes is the same instance that onViewCreated added.
     */
    private var textWatcher: TextWatcher? = null

    /**
     * Creates the watcher on first call and returns the cached one afterwards.
     */
    private fun obtainTextWatcher(): TextWatcher
    {
        if(this.textWatcher == null)
        {
            this.textWatcher = object : TextWatcher{
                override fun afterTextChanged(s: Editable?) {
                    // 当文本改变时，清空错误
                    view?.findViewById<TextInputLayout>(R.id.tilAlertDialog)?.run {
                        val error = this.error
                        // Error is only reset when one is shown, so typing with no error showing
                        // leaves the layout untouched.
                        if(!error.isNullOrEmpty()) this.error = ""
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            }
        }

        // Non-null here because the branch above assigns the field whenever it was null.
        return this.textWatcher!!
    }

    /**
     * 绑定按钮事件，会在 [onViewCreated] 中被调用
     */
    private fun bindButtons()
    {
        // 绑定确定按钮事件
        view?.findViewById<TextView>(R.id.btnAlertDialogPositive)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // 如果显示了输入框，则对缩入的文本进行验证
                val error = if(isInputShown)
                {
                    // A missing EditText gives the validator "", and a null validator makes error
                    // null, which counts as passing.
                    inputValidator?.invoke(
                        view?.findViewById<AppCompatEditText>(R.id.etAlertDialog)
                            ?.text?.toString() ?: ""
                    )
                }
                else null

                // Null or "" passes: a validator returning "" dismisses the dialog, while one
                // returning "Required" keeps it open and shows that text.
                if(error.isNullOrEmpty())
                {
                    // 如果验证通过，则执行回调事件，以及关闭弹窗
                    dismiss()
                    // The callback runs after dismiss() has been called and receives this dialog
                    // instance.
                    positiveCallback?.invoke(this@BaseAlertDialog)
                }
                else {
                    // 验证错误，则显示错误
                    view?.findViewById<TextInputLayout>(R.id.tilAlertDialog)?.run {
                        // The shown error stays until the next text change, when the watcher
                        // clears it.
                        this.error = error
                    }
                }
            }
        })

        // 绑定取消按钮事件
        view?.findViewById<TextView>(R.id.btnAlertDialogNegative)?.setOnClickListener(object : View.OnClickListener{
        override fun onClick(v: View?) {
            // No validation on this button: it always dismisses, then calls the negative callback
            // if one is set.
            dismiss()
            negativeCallback?.invoke(this@BaseAlertDialog)
        }
        })
    }

    /**
     * 刷新所有的视图
     */
    private fun refreshViews()
    {
        // Every lookup is null-safe. Before the view exists this does nothing, so setters called
        // from Builder.applyTo only store values, and onViewCreated renders them later.
        view?.findViewById<AppCompatTextView>(R.id.tvAlertDialogTitle)?.run {
            this.textFromAny = this@BaseAlertDialog.title
            this.visibleOrGone = this@BaseAlertDialog.title.isNotEmpty()
            val titleGravity = this@BaseAlertDialog.titleGravity
            // Zero means unset, so the title keeps the gravity from the layout.
            if (titleGravity != 0) {
                this.gravity = titleGravity
            }
        }

        view?.findViewById<AppCompatTextView>(R.id.tvAlertDialogMsg)?.run {
            this.textFromAny = this@BaseAlertDialog.message
            this.visibleOrGone = this@BaseAlertDialog.message.isNotEmpty()
            // A null movementMethod leaves whatever the TextView already has.
            this@BaseAlertDialog.movementMethod?.let {
                this.movementMethod = it
            }
        }

        view?.findViewById<AppCompatTextView>(R.id.btnAlertDialogPositive)?.run {
            this.textFromAny = positiveText
            // An empty text hides the button. For example, negativeText "" leaves only the
            // positive button visible.
            this.visibleOrGone = positiveText.isNotEmpty()
            this.textColor = this@BaseAlertDialog.positiveColor
        }

        view?.findViewById<AppCompatTextView>(R.id.btnAlertDialogNegative)?.run {
            this.textFromAny = negativeText
            this.visibleOrGone = negativeText.isNotEmpty()
            this.textColor = this@BaseAlertDialog.negativeColor
        }

        // The hint is applied only if the layout or the inflated stub contains tilAlertDialog.
        view?.findViewById<TextInputLayout>(R.id.tilAlertDialog)?.run {
            hint = this@BaseAlertDialog.hint
        }
    }

    // -------------------------------------------------------------------------
    /**
     * 输入框的提示文字
     */
    var hint: String
        get() = getRequestArgs().getString("hint", "")
        set(value) {
            // Like the other bundle-backed properties, the value lives in getRequestArgs() and
            // existing views are refreshed at once.
            getRequestArgs().putString("hint", value)
            refreshViews()
        }

    /**
     * Dialog的主题，即布局的id
     */
    @get:LayoutRes
    var layoutId: Int
        get() = getRequestArgs().getInt(BUNDLE_LAYOUT)
        set(value) { getRequestArgs().putInt(BUNDLE_LAYOUT, value)}

    /**
     * 对话框内容
     */
    var message: CharSequence
        get() = getRequestArgs().getCharSequence("msg", "")
        set(value) {
            getRequestArgs().putCharSequence("msg", value)
            refreshViews()
        }

    /**
     * 取消按钮的文字
     */
    var negativeText: String
        get() = getRequestArgs().getString("negative", "")
        set(value) {
            getRequestArgs().putString("negative", value)
            refreshViews()
        }

    /**
     * 点击取消按钮的回调函数
     */
    var negativeCallback: ((BaseAlertDialog) -> Unit)? = null

    /**
     * 取消按钮的文字颜色
     */
    @get:ColorRes
    var negativeColor: Int
        get() = getRequestArgs().getInt("negativeColor", 0)
        set(value) {
            getRequestArgs().putInt("negativeColor", value)
            refreshViews()
        }

    /**
     * 确定按钮的文字
     */
    var positiveText: String
        get() = getRequestArgs().getString("positive", "")
        set(value) {
            getRequestArgs().putString("positive", value)
            refreshViews()
        }

    /**
     * 点击确认按钮的回调函数
     */
    var positiveCallback: ((BaseAlertDialog) -> Unit)? = null

    /**
     * 确认按钮的文字颜色
     */
    @get:ColorRes
    var positiveColor: Int
        get() = getRequestArgs().getInt("positiveColor", 0)
        set(value) {
            getRequestArgs().putInt("positiveColor", value)
            refreshViews()
        }

    /**
     * 标题
     */
    var title: String
        get() = getRequestArgs().getString("title", "")
        set(value) {
            getRequestArgs().putString("title", value)
            refreshViews()
        }

    /**
     * 标题的对齐方式
     */
    var titleGravity: Int
        get() = getRequestArgs().getInt("titleGravity")
        set(value) {
            // Stored without calling refreshViews, so a new value shows on the next refresh, such
            // as the one in onViewCreated.
            getRequestArgs().putInt("titleGravity", value)
        }


    /**
     * 是否显示输入框
     */
    var isInputShown: Boolean
        get() = getRequestArgs().getBoolean("isShowInput", false)
        set(value) { getRequestArgs().putBoolean("isShowInput", value) }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses an AppCompatDialog with the alert theme overlay, then hands it to
        // applyRoundedBackground before returning it.
        val dialog = AppCompatDialog(context, R.style.AppThemeOverlay_Dialog_Alert)
        applyRoundedBackground(dialog)
        return dialog
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflates without attaching to the container, because the dialog hosts the returned view.
        return inflater.inflate(layoutId, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Removes the watcher added in onViewCreated before the base class handles the dismissal.
        // The cached instance makes the removed object match the added one.
        view?.findViewById<EditText>(R.id.etAlertDialog)?.removeTextChangedListener(obtainTextWatcher())
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if(isInputShown)
        {
            //[WARNING] 必须inflate，否则EditText会无法正常显示
            view.findViewById<ViewStub>(R.id.stubAlertDialogEditText).inflate()
            // Must follow the stub's inflate(): the EditText lives inside the stub, so before that
            // the lookup returns null and this non-null call would throw.
            view.findViewById<AppCompatEditText>(R.id.etAlertDialog).addTextChangedListener(obtainTextWatcher())
        }

        // Renders the values stored before the view existed, including the hint on the
        // now-inflated input.
        refreshViews()
        bindButtons()
    }

    /**
     * Entry point for showing the dialog from an activity with a Builder.
     */
    class ShowHelper : DialogHelper()
    {
        /**
         * 传入Builder，并显示弹窗，通过FragmentManager的findFragment方法，可以避免重复弹框
         * [Builder]
         * [DialogHelper.findFragment]
         */
        fun show(activity: FragmentActivity, builder: Builder): BaseAlertDialog
        {
            // An existing BaseAlertDialog with the same tag is reconfigured and shown again
            // instead of a second instance being added.
            val dialog = (findFragment(builder.getFragmentTag()) as? BaseAlertDialog) ?: BaseAlertDialog()
            // Applied before showing so that the bundle values and callbacks are in place when
            // onViewCreated reads them.
            builder.applyTo(activity, dialog)
            return dialog.apply {
                super.showFragment(this, activity.supportFragmentManager, builder.getFragmentTag())
            }
        }
    }

    /**
     * [BaseAlertDialog]的构造器
     */
    class Builder(fragmentTag: String) : BaseDialogFragment.Builder<BaseAlertDialog>(fragmentTag)
    {
        private var title = ""
        @StringRes
        private var titleRes = 0
        private var message: CharSequence = ""
        @StringRes
        private var messageRes = 0
        private var positiveText = ""
        @StringRes
        private var positiveRes = 0
        @ColorRes
        private var positiveColor = 0
        private var negativeText = ""
        @StringRes
        private var negativeRes = 0
        @ColorRes
        private var negativeColor = 0
        private var cancelable = true
        private var positiveCallback: ((BaseAlertDialog) -> Unit)? = null
        private var negativeCallback: ((BaseAlertDialog) -> Unit)? = null

        private var showInput = false
        private var hint = ""
        @StringRes
        private var hintRes = 0
        private var inputValidator: ((String) -> String)? = null
        @LayoutRes
        private var layoutId = R.layout.layout_alert_dialog
        private var movementMethod: MovementMethod? = null
        /**
         * Passed as titleGravity by applyTo; no setter in this Builder changes it, so it stays
         * Gravity.CENTER.
         */
        private var gravity = Gravity.CENTER

        /**
         * Calls the base applyTo first, then copies every setting onto the dialog. For example,
         * titleRes 0 with title "Delete" gives "Delete", while a non-zero titleRes replaces it
         * with that resource's string.
         */
        override fun applyTo(context: Context, dialog: BaseAlertDialog) {
            super.applyTo(context, dialog)

            dialog.apply {
                // Each bundle-backed assignment calls refreshViews, which does nothing until the
                // dialog's view exists.
                title = getString2(context, this@Builder.titleRes, this@Builder.title)
                message = getText2(context, this@Builder.messageRes, this@Builder.message)
                positiveText = getString2(context, this@Builder.positiveRes, this@Builder.positiveText)
                positiveColor = this@Builder.positiveColor
                negativeText = getString2(context, this@Builder.negativeRes, this@Builder.negativeText)
                negativeColor = this@Builder.negativeColor
                // Passes the Builder's cancelable flag, true by default, to the dialog fragment's
                // isCancelable.
                isCancelable = this@Builder.cancelable
                // Callbacks, validator and movement method are plain fields outside getRequestArgs(),
                // held only by this instance.
                positiveCallback = this@Builder.positiveCallback
                negativeCallback = this@Builder.negativeCallback

                isInputShown = this@Builder.showInput
                hint = getString2(context, this@Builder.hintRes, this@Builder.hint)
                inputValidator = this@Builder.inputValidator

                this.layoutId = this@Builder.layoutId
                this.movementMethod = this@Builder.movementMethod
                titleGravity = this@Builder.gravity
            }
        }

        fun setCancelable(cancelable: Boolean) {
            this.cancelable = cancelable
        }
        fun setLayoutId(@LayoutRes layoutId: Int) {
            this.layoutId = layoutId
        }
        fun setMessage(message: CharSequence) {
            this.message = message
        }
        fun setMessageRes(@StringRes messageRes: Int) {
            this.messageRes = messageRes
        }

        fun setNegativeCallback(negativeCallback: ((BaseAlertDialog) -> Unit)?){
            this.negativeCallback = negativeCallback
        }
        fun setNegativeRes(@StringRes negativeRes: Int) {
            this.negativeRes = negativeRes
        }
        fun setNegativeText(negativeText: String) {
            this.negativeText = negativeText
        }
        fun setPositiveCallback(positiveCallback: ((BaseAlertDialog) -> Unit)?){
            this.positiveCallback = positiveCallback
        }
        fun setPositiveColor(@ColorRes positiveColor: Int) {
            this.positiveColor = positiveColor
        }
        fun setNegativeColor(@ColorRes negativeColor: Int) {
            this.negativeColor = negativeColor
        }
        fun setPositiveRes(@StringRes positiveRes: Int) {
            this.positiveRes = positiveRes
        }
        fun setPositiveText(positiveText: String) {
            this.positiveText = positiveText
        }
        fun setTitle(title: String) {
            this.title = title
        }
        fun setTitleRes(@StringRes titleRes: Int) {
            this.titleRes = titleRes
        }
        fun setMovementMethod(movementMethod: MovementMethod?)
        {
            this.movementMethod = movementMethod
        }
    }

    companion object
    {
        // Bundle key read and written by the layoutId property.
        const val BUNDLE_LAYOUT = "layoutId"
    }
}
