/*
 * Declares the bindable state of the share dialog layout: a share payload, a file's metadata and
 * two click callbacks. Each is kept in a protected field that a subclass fills through the
 * abstract setters. The constructor takes every view the layout exposes but keeps only five as
 * public fields. The static bind methods return the binding for a view inflated from
 * R.layout.dialog_share, using the default binding component when none is given.
 */
package com.sina.vdisk2.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.db.entity.FileMeta;

public abstract class DialogShareBinding extends ViewDataBinding {
    @Bindable
    protected Object mShareData;
    @Bindable
    protected Callback<Object> mOnPublicClick;
    @Bindable
    protected Callback<Object> mOnPrivateClick;
    @Bindable
    protected FileMeta mFileInfo;
    @NonNull
    public final AppCompatTextView tvTitle;
    @NonNull
    public final AppCompatImageView ivIcon;
    @NonNull
    public final AppCompatRadioButton rbPublic;
    @NonNull
    public final RadioGroup rgShareType;
    @NonNull
    public final AppCompatTextView tvName;

    @Nullable
    public FileMeta getFileInfo() {
        return mFileInfo;
    }

    public abstract void setFileInfo(@Nullable FileMeta fileInfo);

    public abstract void setOnPrivateClick(@Nullable Callback<Object> onPrivateClick);

    public abstract void setOnPublicClick(@Nullable Callback<Object> onPublicClick);

    public abstract void setShareData(@Nullable Object shareData);

    /**
     * Views arrive in the order the subclass passes them. divider, divider2, llSetting, rbPrivate
     * and rvShare are accepted but not stored.
     */
    protected DialogShareBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatTextView tvTitle, View divider, View divider2, AppCompatImageView ivIcon, LinearLayout llSetting, AppCompatRadioButton rbPrivate, AppCompatRadioButton rbPublic, RadioGroup rgShareType, RecyclerView rvShare, AppCompatTextView tvName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvTitle = tvTitle;
        this.ivIcon = ivIcon;
        this.rbPublic = rbPublic;
        this.rgShareType = rgShareType;
        this.tvName = tvName;
    }

    public static DialogShareBinding bind(@NonNull View view) {
        // Delegates using the app-wide default component from DataBindingUtil, which may be null.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogShareBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id tells ViewDataBinding which binding to create, so the cast holds only for
        // a view inflated from dialog_share.
        return (DialogShareBinding) ViewDataBinding.bind(component, view, R.layout.dialog_share);
    }

    @Nullable
    public Object getShareData() {
        return mShareData;
    }

    @Nullable
    public Callback<Object> getOnPublicClick() {
        return mOnPublicClick;
    }

    @Nullable
    public Callback<Object> getOnPrivateClick() {
        return mOnPrivateClick;
    }
}
