/*
 * Binds a tag row to three variables: a label string, a detail string and a callback that takes a
 * string. Each setter stores its value, sets one dirty bit and asks for a rebind. executeBindings
 * then takes and clears the bits and updates only the text views whose bits are set. Tapping the
 * detail view runs onClick, which passes the current detail string to the callback.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.sina.vdisk2.listener.IndexedClickListener;

/**
 * mDirtyFlags bits: 0x1 is the click callback, 0x2 the detail, 0x4 the label, and 0x8 a full
 * refresh set by invalidateAll. The flags start at -1, so every bit is set before the first pass.
 */
public class ItemTagBindingImpl extends ItemTagBinding implements IndexedClickListener.IndexedClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    @Nullable
    private final com.sina.mail.lib.common.binding.OnViewClickListener mboundView3;

    // state
    private long mDirtyFlags = -1L;

    @SuppressWarnings("unused")
    public ItemTagBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a three-slot array from the root: slot 0 is the LinearLayout root, and
        // slots 1 and 2 are the label and detail views that the private constructor hands to the
        // superclass.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ItemTagBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            );
        this.labelView.setTag(null);
        this.detailView.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mboundView3 = new com.sina.vdisk2.listener.IndexedClickListener(this, 1);
        // The listener built just above reports source id 1 to onClick. invalidateAll schedules
        // the first pass, which fills both texts and attaches that listener to the detail view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This replaces the flags rather than OR-ing into them. The 0x8 bit alone still
                // selects every block in executeBindings, because the masks 0xc and 0xa both
                // include it.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true from construction, when the flags are -1, until executeBindings clears
            // them.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Each accepted id is the one its setter passes to notifyPropertyChanged. Any other id
        // stores nothing and returns false, so the caller knows the id was not handled.
        if (7 == variableId) {
            setClickCallback((com.sina.mail.lib.common.callback.Callback<java.lang.String>) variable);
        }
        else if (43 == variableId) {
            setLabel((java.lang.String) variable);
        }
        else if (1 == variableId) {
            setDetail((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClickCallback(@Nullable com.sina.mail.lib.common.callback.Callback<java.lang.String> ClickCallback) {
        this.mClickCallback = ClickCallback;
        synchronized(this) {
            // Bit 0x1 matches no mask in executeBindings, so a new callback changes no view.
            // onClick reads the field when the tap happens instead.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setLabel(@Nullable java.lang.String Label) {
        this.mLabel = Label;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(43);
        super.requestRebind();
    }
    @Override
    public void setDetail(@Nullable java.lang.String Detail) {
        this.mDetail = Detail;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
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
            // The flags are copied and cleared under the lock. A setter that runs during the pass
            // then sets fresh bits and schedules another rebind, so its change is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String detail = this.mDetail;
        java.lang.String label = this.mLabel;
        // Example: after setLabel alone the flags are 0x4. Since 0x4 & 0xc is nonzero the label is
        // set, and since 0x4 & 0xa is zero the detail view is skipped.
        if ((dirtyFlags & 0xcL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.labelView, label);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.detailView, detail);
        }
        // Only a full refresh attaches the click listener, because the listener object never
        // changes after construction.
        if ((dirtyFlags & 0x8L) != 0) {
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setOnClick(this.detailView, (com.sina.mail.lib.common.binding.OnViewClickListener)this.mboundView3, null);
        }
    }
    // callback impls
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // clickCallback
        com.sina.mail.lib.common.callback.Callback<java.lang.String> clickCallback = this.mClickCallback;
        // detail
        java.lang.String detail = this.mDetail;
        // clickCallback != null
        boolean mClickCallbackJavaLangObjectNull = false;

        // sourceId is not checked, because only the one listener with id 1 calls this method. A
        // null callback turns the tap into a no-op, and a null detail is passed on unchanged.
        mClickCallbackJavaLangObjectNull = (((clickCallback) != (null)));
        if (mClickCallbackJavaLangObjectNull) {


            clickCallback.accept(detail);
        }
    }

}
