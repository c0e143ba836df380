/*
 * Exposes the clear-all text view of the item_clear_all layout and one nullable property, a
 * callback taking an Object. Its setter is left abstract so the concrete binding can mark it dirty
 * and request a rebind. The static bind methods attach a binding to a view already inflated from
 * item_clear_all, the one-argument form using the default component.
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
 * Binding for R.layout.item_clear_all.
 */
public abstract class ItemClearAllBinding extends ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvClearAll;

    /**
     * Writing this field directly skips the dirty flag; the click handler in the concrete binding
     * still reads the current value at tap time.
     */
    @Bindable
    protected com.sina.mail.lib.common.callback.Callback<java.lang.Object> mClearCallback;

    protected ItemClearAllBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatTextView tvClearAll) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvClearAll = tvClearAll;
    }

    public abstract void setClearCallback(@Nullable com.sina.mail.lib.common.callback.Callback<java.lang.Object> clearCallback);

    @Nullable
    public com.sina.mail.lib.common.callback.Callback<java.lang.Object> getClearCallback() {
        return mClearCallback;
    }

    public static ItemClearAllBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemClearAllBinding bind(@NonNull View view, @Nullable Object component) {
        return (ItemClearAllBinding)bind(component, view, R.layout.item_clear_all);
    }

}
