/*
 * Declares the binding contract for the share-file user item: an item-click callback, a Boolean
 * selection-change callback and the view model as bindable inputs with abstract setters and plain
 * getters, plus three view references supplied by a subclass. The static bind methods attach the
 * binding to a view inflated from item_sharefile_user.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.ui.search.ShareFileViewModel;

public abstract class ItemSharefileUserBinding extends ViewDataBinding {
    @Bindable
    protected Callback<Object> mOnItemClick;
    @Bindable
    protected Callback<Boolean> mOnSelectionChanged;
    @Bindable
    protected ShareFileViewModel mViewModel;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView iconView;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView nameText;
    @NonNull
    public final android.widget.LinearLayout containerLayout;
    /**
     * Views come in the order the subclass casts them from its binding array; _localFieldCount is
     * passed straight to the base class.
     */
    protected ItemSharefileUserBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.view.View vBackground, androidx.appcompat.widget.AppCompatImageView iconView, android.widget.LinearLayout containerLayout, androidx.appcompat.widget.AppCompatTextView nameText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconView = iconView;
        this.containerLayout = containerLayout;
        this.nameText = nameText;
    }
    public abstract void setOnItemClick(@Nullable Callback<Object> OnItemClick);
    public abstract void setOnSelectionChanged(@Nullable Callback<Boolean> OnSelectionChanged);
    public abstract void setViewModel(@Nullable ShareFileViewModel ViewModel);

    public static ItemSharefileUserBinding bind(@NonNull View view) {
        // Uses the process-wide default DataBindingComponent, which is null unless one has been
        // set.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemSharefileUserBinding bind(@NonNull View view, @Nullable Object component) {
        return (ItemSharefileUserBinding)bind(component, view, R.layout.item_sharefile_user);
    }

    /**
     * Getters return the last stored value only, not anything read back from the views.
     */
    @Nullable
    public Callback<Object> getOnItemClick() {
        return mOnItemClick;
    }

    @Nullable
    public Callback<Boolean> getOnSelectionChanged() {
        return mOnSelectionChanged;
    }

    @Nullable
    public ShareFileViewModel getViewModel() {
        return mViewModel;
    }
}
