/*
 * Holds the permission screen toolbar's back and title texts. Each is handed in once by the
 * subclass's constructor and kept in a public final field. Callers set the title and the back
 * action on these fields directly.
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
 * Binding for R.layout.layout_toolbar_permission.
 */
public abstract class LayoutToolbarPermissionBinding extends ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView backTextView;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView titleTextView;

    /**
     * The subclass passes 0 as _localFieldCount, since the layout watches no fields.
     */
    protected LayoutToolbarPermissionBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatTextView backTextView, androidx.appcompat.widget.AppCompatTextView titleTextView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backTextView = backTextView;
        this.titleTextView = titleTextView;
    }

}
