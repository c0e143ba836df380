/*
 * Holds the four toolbar views: the left, title and right texts and the right icon. Each is passed
 * in once by the subclass's constructor and kept in a public final field. Nothing is bound from
 * data, so screens set the title text, the icon and the click listeners on these fields
 * themselves.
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
 * Binding for R.layout.layout_toolbar.
 */
public abstract class LayoutToolbarBinding extends ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvTitleBarLeft;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvTitleBarTitle;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvTitleBarRight;

    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivTitleBarRightIcon;

    /**
     * The subclass passes 0 as _localFieldCount, because the toolbar layout watches no observable
     * fields.
     */
    protected LayoutToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatTextView tvTitleBarLeft, androidx.appcompat.widget.AppCompatTextView tvTitleBarTitle, androidx.appcompat.widget.AppCompatTextView tvTitleBarRight, androidx.appcompat.widget.AppCompatImageView ivTitleBarRightIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvTitleBarLeft = tvTitleBarLeft;
        this.tvTitleBarTitle = tvTitleBarTitle;
        this.tvTitleBarRight = tvTitleBarRight;
        this.ivTitleBarRightIcon = ivTitleBarRightIcon;
    }

}
