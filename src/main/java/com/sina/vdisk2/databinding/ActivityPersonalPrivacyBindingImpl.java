/*
 * Binds the privacy layout, which has no variables and observes nothing. The constructor maps six
 * views and passes five to the base. The dirty flag only records that one empty binding pass is
 * still due.
 */
package com.sina.vdisk2.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.VDisk.R;

public class ActivityPersonalPrivacyBindingImpl extends ActivityPersonalPrivacyBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are no includes; sViewsWithIds gives each id-only view a slot from 1 to 5, and
        // slot 0 is the root ConstraintLayout.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.privacyProtocolRV, 1);
        sViewsWithIds.put(R.id.privacyProtocolTips, 2);
        sViewsWithIds.put(R.id.privacyProtocolContent, 3);
        sViewsWithIds.put(R.id.personalPrivacyNotAgree, 4);
        sViewsWithIds.put(R.id.personalPrivacyAgree, 5);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;
    // State
    private long mDirtyFlags = -1L;
    public ActivityPersonalPrivacyBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityPersonalPrivacyBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // With zero local fields there are no observer slots. The parameter order differs from
        // slot order: slot 5 is the first view passed, slot 1 the fourth.
        super(bindingComponent, root, 0
            , (AppCompatTextView) bindings[5]
            , (AppCompatTextView) bindings[4]
            , (AppCompatTextView) bindings[3]
            , (RecyclerView) bindings[1]
            , (AppCompatTextView) bindings[2]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets bit 0x1, so hasPendingBindings stays true until one executeBindings pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // There is nothing to bind, so clearing the flag under the lock is the whole pass.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
