/*
 * Declares the views of the login layout and the LoginActivity variable; ActivityLoginBindingImpl
 * supplies the views through the constructor and implements the setter.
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
 * Binding for R.layout.activity_login.
 */
public abstract class ActivityLoginBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.Button btnWeiboLogin;

    @NonNull
    public final android.widget.Button btnMailLogin;

    @NonNull
    public final android.widget.CheckBox loginCheckBox;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView privacyProtocolContent;

    /**
     * Stored by setLoginActivity and read by the implementation's onClick on each press; while it
     * is null, button presses do nothing.
     */
    @Bindable
    protected com.sina.vdisk2.ui.auth.LoginActivity mLoginActivity;

    /**
     * Views come in already cast from the slots mapBindings filled; the fields are final, so they
     * stay fixed for the binding's lifetime.
     */
    protected ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button btnWeiboLogin, android.widget.Button btnMailLogin, android.widget.CheckBox loginCheckBox, androidx.appcompat.widget.AppCompatTextView privacyProtocolContent) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnWeiboLogin = btnWeiboLogin;
        this.btnMailLogin = btnMailLogin;
        this.loginCheckBox = loginCheckBox;
        this.privacyProtocolContent = privacyProtocolContent;
    }

    /**
     * Implementations also mark the variable dirty and request a rebind.
     */
    public abstract void setLoginActivity(@Nullable com.sina.vdisk2.ui.auth.LoginActivity loginActivity);

    @Nullable
    public com.sina.vdisk2.ui.auth.LoginActivity getLoginActivity() {
        return mLoginActivity;
    }

}
