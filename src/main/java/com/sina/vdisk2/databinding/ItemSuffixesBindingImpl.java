/*
 * Binds one suffix item: the suffix string becomes suffixView's text, and a click on the root
 * layout calls the click callback with true. Setters set dirty bits and request a rebind, and
 * executeBindings applies only what changed. No LiveData is observed, so there are no local
 * fields.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.sina.mail.lib.common.binding.OnViewClickListener;
import com.sina.mail.lib.common.binding.ViewBindingAdapter;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.listener.IndexedClickListener;

public class ItemSuffixesBindingImpl extends ItemSuffixesBinding implements IndexedClickListener.IndexedClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    @Nullable
    private final OnViewClickListener mCallback1;

    public ItemSuffixesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots, the root layout at 0 and suffixView at 1, both found by tag.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ItemSuffixesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.suffixView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new IndexedClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x4 is the full-rebind bit: it alone installs the click listener, and through the
            // 0x6 mask it also resets the text.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (43 == variableId) {
            setSuffix((String) variable);
        }
        else if (7 == variableId) {
            setClickCallback((Callback<java.lang.Boolean>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSuffix(@Nullable String Suffix) {
        this.mSuffix = Suffix;
        synchronized(this) {
            // Bit 0x2 is in the text mask 0x6, so a new suffix is written on the next pass.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(43);
        super.requestRebind();
    }
    @Override
    public void setClickCallback(@Nullable Callback<java.lang.Boolean> ClickCallback) {
        this.mClickCallback = ClickCallback;
        synchronized(this) {
            // No mask tests bit 0x1; the callback is read only when onClick runs.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because this layout registers no observable fields.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so the text set below uses the value current at binding time.
        java.lang.String mSuffix = this.mSuffix;

        if ((dirtyFlags & 0x4L) != 0) {
            ViewBindingAdapter.setOnClick(this.mboundView0, mCallback1, null);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.suffixView, mSuffix);
        }
    }

    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // clickCallback
        Callback<java.lang.Boolean> clickCallback = mClickCallback;
        // clickCallback != null
        boolean clickCallbackJavaLangObjectNull = false;

        // A click with no callback set does nothing; otherwise the callback always receives true.
        clickCallbackJavaLangObjectNull = (clickCallback) != (null);
        if (clickCallbackJavaLangObjectNull) {
            clickCallback.accept(true);
        }
    }
    // dirty flag
    private  long mDirtyFlags = -1L;
}
