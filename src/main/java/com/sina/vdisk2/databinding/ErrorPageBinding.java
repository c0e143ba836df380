/*
 * Declares the error page binding's bindable state: an optional visibility flag plus back and
 * refresh callbacks. Each is held in a protected field that a subclass sets through the abstract
 * setters, and the getters return the stored values, which may be null.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.sina.mail.lib.common.callback.Callback;

public abstract class ErrorPageBinding extends ViewDataBinding {
    @Bindable
    protected Boolean mVisible;
    @Bindable
    protected Callback<Object> mOnBackClick;
    @Bindable
    protected Callback<Object> mOnRefreshClick;

    public abstract void setOnBackClick(@Nullable Callback<Object> onBackClick);

    public abstract void setOnRefreshClick(@Nullable Callback<Object> onRefreshClick);

    public abstract void setVisible(@Nullable Boolean visible);

    protected ErrorPageBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @Nullable
    public Boolean getVisible() {
        return mVisible;
    }

    @Nullable
    public Callback<Object> getOnBackClick() {
        return mOnBackClick;
    }

    @Nullable
    public Callback<Object> getOnRefreshClick() {
        return mOnRefreshClick;
    }
}
