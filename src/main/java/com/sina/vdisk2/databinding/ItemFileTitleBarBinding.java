/*
 * Declares a title bar with three icon views and one bindable click listener, held in mModel.
 * Concrete subclasses must implement setModel, and the getter returns whatever was last stored.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.sina.mail.lib.common.binding.OnViewClickListener;

public abstract class ItemFileTitleBarBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatImageView backIcon;
    @NonNull
    public final AppCompatImageView editIcon;
    @NonNull
    public final AppCompatImageView moreIcon;
    @Bindable
    protected OnViewClickListener mModel;
    /**
     * The three icons come from the subclass's view mapping and are fixed for the binding's
     * lifetime.
     */
    protected ItemFileTitleBarBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatImageView backIcon,
                                      AppCompatImageView editIcon, AppCompatImageView moreIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backIcon = backIcon;
        this.editIcon = editIcon;
        this.moreIcon = moreIcon;
    }
    public abstract void setModel(@Nullable OnViewClickListener model);

    @Nullable
    public OnViewClickListener getModel() {
        return mModel;
    }
}
