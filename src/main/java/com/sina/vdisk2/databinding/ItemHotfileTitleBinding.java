/*
 * Declares a header row with one bindable String title. The subclass implements setTitle and
 * getTitle returns the stored value. The bind methods attach a binding to a view inflated from
 * item_hotfile_title.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;

public abstract class ItemHotfileTitleBinding extends ViewDataBinding {

    @Bindable
    protected String mTitle;
    /**
     * No views are held as fields, so only the component, root and observable count reach the base
     * class.
     */
    protected ItemHotfileTitleBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    public abstract void setTitle(@Nullable String title);
    /**
     * Uses the default binding component that DataBindingUtil is configured with.
     */
    public static ItemHotfileTitleBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemHotfileTitleBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (ItemHotfileTitleBinding)bind(bindingComponent, view, R.layout.item_hotfile_title);
    }

    @Nullable
    public String getTitle() {
        return mTitle;
    }
}
