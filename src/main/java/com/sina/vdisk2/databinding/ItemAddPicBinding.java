/*
 * Exposes the picture view and the delete icon from the item_add_pic layout and three nullable
 * properties: an image URL, the row position and a callback taking an Object. The setters are
 * abstract so the concrete binding can mark each property dirty and request a rebind; the getters
 * return the stored field. The static bind methods attach a binding to a view already inflated
 * from item_add_pic, the one-argument form with the default component.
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
 * Binding for R.layout.item_add_pic.
 */
public abstract class ItemAddPicBinding extends ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivPic;

    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivDelete;

    @Bindable
    protected java.lang.String mImageUrl;

    /**
     * The position is a boxed Integer and may be null; the concrete binding passes this value,
     * null included, to the click callback.
     */
    @Bindable
    protected java.lang.Integer mPosition;

    @Bindable
    protected com.sina.mail.lib.common.callback.Callback<java.lang.Object> mClickCallback;

    protected ItemAddPicBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatImageView ivPic, androidx.appcompat.widget.AppCompatImageView ivDelete) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivPic = ivPic;
        this.ivDelete = ivDelete;
    }

    public abstract void setImageUrl(@Nullable java.lang.String imageUrl);

    @Nullable
    public java.lang.String getImageUrl() {
        return mImageUrl;
    }

    public abstract void setPosition(@Nullable java.lang.Integer position);

    @Nullable
    public java.lang.Integer getPosition() {
        return mPosition;
    }

    public abstract void setClickCallback(@Nullable com.sina.mail.lib.common.callback.Callback<java.lang.Object> clickCallback);

    @Nullable
    public com.sina.mail.lib.common.callback.Callback<java.lang.Object> getClickCallback() {
        return mClickCallback;
    }

    public static ItemAddPicBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemAddPicBinding bind(@NonNull View view, @Nullable Object component) {
        return (ItemAddPicBinding)bind(component, view, R.layout.item_add_pic);
    }

}
