/*
 * Declares the abstract binding for a tag item. It holds a label view and a detail view, bindable
 * label and detail strings, and a click callback that takes a String, plus static bind methods
 * that attach it to an existing view through the item_tag layout id. Subclasses implement the
 * three setters, and the getters only return the stored fields.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;

public abstract class ItemTagBinding extends ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView labelView;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView detailView;
    @Bindable
    protected String mLabel;
    @Bindable
    protected String mDetail;
    /**
     * Unlike the Boolean callbacks of the other item bindings, this one is typed to receive a
     * String.
     */
    @Bindable
    protected com.sina.mail.lib.common.callback.Callback<java.lang.String> mClickCallback;
    protected ItemTagBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatTextView labelView
        , androidx.appcompat.widget.AppCompatTextView detailView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.labelView = labelView;
        this.detailView = detailView;
    }
    public abstract void setLabel(@Nullable String label);

    public abstract void setDetail(@Nullable String detail);

    public abstract void setClickCallback(@Nullable com.sina.mail.lib.common.callback.Callback<java.lang.String> clickCallback);

    public static ItemTagBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemTagBinding bind(@NonNull View view, @Nullable Object component) {
        return (ItemTagBinding)bind(component, view, R.layout.item_tag);
    }

    @Nullable
    public String getLabel() {
        return mLabel;
    }

    @Nullable
    public String getDetail() {
        return mDetail;
    }

    @Nullable
    public com.sina.mail.lib.common.callback.Callback<java.lang.String> getClickCallback() {
        return mClickCallback;
    }
}
