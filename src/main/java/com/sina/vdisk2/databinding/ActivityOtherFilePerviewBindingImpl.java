/*
 * Turns an inflated preview layout into a binding whose update pass does no view work. mapBindings
 * fills a 9-slot array. Slot 0 is the root LinearLayout, slots 1 to 7 are the views with ids
 * listed in sViewsWithIds, and slot 8 is one more bound view. The private constructor casts those
 * slots into the parent's fields, so the indices here and the casts must stay in step. With no
 * variables and no observed fields, a rebind only reads and clears the dirty flag.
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

public class ActivityOtherFilePerviewBindingImpl extends ActivityOtherFilePerviewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each id maps to the bindings-array index that the private constructor casts. For
        // example, R.id.tvFileName lands in slot 3 and becomes tvFileName.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivClose, 1);
        sViewsWithIds.put(R.id.ivFileIcon, 2);
        sViewsWithIds.put(R.id.tvFileName, 3);
        sViewsWithIds.put(R.id.tvFileSize, 4);
        sViewsWithIds.put(R.id.rlSaveToGallery, 5);
        sViewsWithIds.put(R.id.tvSaveToGallery, 6);
        sViewsWithIds.put(R.id.tvOpenByOther, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.view.View mboundView8;

    public ActivityOtherFilePerviewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the total slot count: root at 0, seven id views at 1 to 7, and mboundView8 at 8. A
        // larger view count in the layout without a larger number here would leave views unmapped.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityOtherFilePerviewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (android.widget.RelativeLayout) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the binding tag that mapBindings used to locate this view, so it is not matched
        // again later.
        this.mboundView0.setTag(null);
        this.mboundView8 = (android.view.View) bindings[8];
        this.mboundView8.setTag(null);
        // Attaches this binding to the root view so the binding can be looked up from that view.
        setRootTag(root);
        // Schedules the first binding pass. Without it, hasPendingBindings would keep reporting
        // the initial all-ones flags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1L is the only flag this binding has, and it means a full rebind.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Checks under the same lock that executeBindings uses to clear the flags, so it never
            // reads a half-updated value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // The layout has no variables, so nothing is stored. Every variableId still yields
            // true.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is registered, so no change can mark this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and resets the flags under the lock. Flags set by another thread after this point
        // start a new pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    //end
}
