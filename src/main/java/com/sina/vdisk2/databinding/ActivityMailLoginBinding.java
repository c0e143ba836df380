/*
 * Declares the views of the mail login layout and the MailLoginActivity variable;
 * ActivityMailLoginBindingImpl passes in the views and implements the setter, so other code can
 * reach the account and password fields and the suffix list through these fields.
 */
package com.sina.vdisk2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;

/**
 * Binding for R.layout.activity_mail_login.
 */
public abstract class ActivityMailLoginBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout container;

    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView returnBtn;

    @NonNull
    public final android.widget.EditText etSauthAccount;

    @NonNull
    public final android.widget.EditText etSauthPwd;

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView suffixList;

    @NonNull
    public final android.widget.Button btnSauthSubmit;

    /**
     * Read by the implementation's onClick on every press of the close or login button; while it
     * is null, both presses do nothing.
     */
    @Bindable
    protected com.sina.vdisk2.ui.auth.MailLoginActivity mMailLoginActivity;

    /**
     * All six views are required and stay fixed for the binding's lifetime; the subclass casts
     * them from the slots mapBindings filled.
     */
    protected ActivityMailLoginBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout container, androidx.appcompat.widget.AppCompatImageView returnBtn, android.widget.EditText etSauthAccount, android.widget.EditText etSauthPwd, androidx.recyclerview.widget.RecyclerView suffixList, android.widget.Button btnSauthSubmit) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.returnBtn = returnBtn;
        this.etSauthAccount = etSauthAccount;
        this.etSauthPwd = etSauthPwd;
        this.suffixList = suffixList;
        this.btnSauthSubmit = btnSauthSubmit;
    }

    /**
     * Implementations mark the variable dirty and request a rebind as well as storing it.
     */
    public abstract void setMailLoginActivity(@Nullable com.sina.vdisk2.ui.auth.MailLoginActivity mailLoginActivity);

    @Nullable
    public com.sina.vdisk2.ui.auth.MailLoginActivity getMailLoginActivity() {
        return mMailLoginActivity;
    }

}
