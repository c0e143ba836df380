/*
 * Binds the title bar so that backIcon, editIcon and moreIcon all share the one
 * OnViewClickListener held as the model. setModel stores the listener, marks bit 0x1 and requests
 * a rebind. executeBindings attaches the listener to all three icons whenever the model changes or
 * every view is invalidated. Nothing is observed, so field changes never start a rebind.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sina.mail.lib.common.binding.OnViewClickListener;
import com.sina.mail.lib.common.binding.ViewBindingAdapter;

public class ItemFileTitleBarBindingImpl extends ItemFileTitleBarBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes =
            null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No views are placed by id; all four are found through their layout tags.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ItemFileTitleBarBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four mapped views: slot 0 is the root LinearLayout and slots 1 to 3 are the icons.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemFileTitleBarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means nothing is observed. The icons are taken from slots 2
        // (back), 1 (edit) and 3 (more).
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            );
        this.backIcon.setTag(null);
        this.editIcon.setTag(null);
        this.moreIcon.setTag(null);
        // The root layout is kept only to clear its tag, because no value is bound to it.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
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
        if (7 == variableId) {
            setModel((OnViewClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable OnViewClickListener Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are taken and cleared under the lock, so a model set during the pass triggers
        // a later pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        OnViewClickListener model = mModel;

        // All three icons receive the same listener, or null when no model is set.
        if ((dirtyFlags & 0x3L) != 0) {
            ViewBindingAdapter.setOnClick(this.backIcon, model, null);
            ViewBindingAdapter.setOnClick(this.editIcon, model, null);
            ViewBindingAdapter.setOnClick(this.moreIcon, model, null);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model
        flag 1 (0x2L): null
    flag mapping end*/
}
