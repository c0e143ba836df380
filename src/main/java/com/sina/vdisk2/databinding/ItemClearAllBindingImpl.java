/*
 * Holds one callback for the clear-all row and connects taps on the text view to it.
 * setClearCallback stores the callback and sets dirty bit 0x1, but executeBindings acts only on
 * the initial 0x2 bit from invalidateAll, installing an IndexedClickListener with source id 1
 * once. Each tap then reaches onClick, which reads the current callback and passes it the tapped
 * view.
 */
package com.sina.vdisk2.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;
import com.sina.vdisk2.BR;

import com.sina.vdisk2.listener.IndexedClickListener;

/**
 * Binds the clear-history row: a tap runs clearCallback.
 */
public class ItemClearAllBindingImpl extends ItemClearAllBinding implements IndexedClickListener.IndexedClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    // listeners
    @Nullable
    private final com.sina.mail.lib.common.binding.OnViewClickListener mCallback1;

    public ItemClearAllBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots are mapped: the root FrameLayout at 0 and the clear-all text view at 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ItemClearAllBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvClearAll.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new IndexedClickListener(this, 1);
        // This call comes after mCallback1 is built, because the first executeBindings it
        // schedules attaches that listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
        // Only clearCallback is recognised; any other id returns false with no change, and a value
        // that is not a callback throws from the cast.
        if (BR.clearCallback == variableId) {
            setClearCallback((com.sina.mail.lib.common.callback.Callback<java.lang.Object>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setClearCallback(@Nullable com.sina.mail.lib.common.callback.Callback<java.lang.Object> clearCallback) {
        this.mClearCallback = clearCallback;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.clearCallback);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.sina.mail.lib.common.callback.Callback<java.lang.Object> clearCallback = mClearCallback;

        // Mask 0x2 ignores the clearCallback bit 0x1, so swapping the callback does not re-attach
        // the listener; onClick picks up the new one on the next tap.
        if ((dirtyFlags & 0x2L) != 0) {
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setOnClick(this.tvClearAll, mCallback1, null);
        }
    }
    // callback impls
    @Override
    public final void onClick(int sourceId , View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                com.sina.mail.lib.common.callback.Callback<java.lang.Object> c = mClearCallback;
                if (c != null) {
                    // Unlike the picture row, the argument here is the clicked View itself; with
                    // no callback set, the tap is ignored.
                    c.accept(callbackArg_0);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clearCallback
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}
