/*
 * Declares the abstract binding for one suffix item: a text view field, a bindable suffix string,
 * a Boolean click callback, and static bind methods that attach it to an existing view using the
 * item_suffixes layout id. Getters return whatever the subclass setters last stored.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;

public abstract class ItemSuffixesBinding extends ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView suffixView;
    @Bindable
    protected String mSuffix;
    @Bindable
    protected com.sina.mail.lib.common.callback.Callback<java.lang.Boolean> mClickCallback;
    protected ItemSuffixesBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatTextView suffixView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.suffixView = suffixView;
    }
    public abstract void setSuffix(@Nullable String suffix);

    public abstract void setClickCallback(@Nullable com.sina.mail.lib.common.callback.Callback<java.lang.Boolean> clickCallback);

    public static ItemSuffixesBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemSuffixesBinding bind(@NonNull View view, @Nullable Object component) {
        return (ItemSuffixesBinding)bind(component, view, R.layout.item_suffixes);
    }

    @Nullable
    public String getSuffix() {
        return mSuffix;
    }

    @Nullable
    public com.sina.mail.lib.common.callback.Callback<java.lang.Boolean> getClickCallback() {
        return mClickCallback;
    }
}
