/*
 * Binds an empty-state list item whose only dynamic part is a text view: a nullable Boolean set
 * through setEmpty or setVariable picks one of two string resources for emptyText. Setters record
 * changes as bits in mDirtyFlags and request a rebind, and executeBindings later snapshots and
 * clears those bits under the lock. It updates the view only when a relevant bit is set. The
 * constructor maps the inflated views into a three-slot array, keeps the root, then calls
 * invalidateAll so the first pass always sets the text.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sina.VDisk.R;

public class ItemSharefileEmptyBindingImpl extends ItemSharefileEmptyBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only iv_file needs an id lookup and lands in slot 2; slot 0 (root) and slot 1
        // (emptyText) are found by mapBindings through their binding tags.
        sViewsWithIds.put(R.id.iv_file, 2);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ItemSharefileEmptyBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots, indexes 0 to 2, matching the highest index used by the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemSharefileEmptyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local observable fields are tracked, which is why onFieldChange has nothing to
        // handle and returns false.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            );
        this.emptyText.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means rebind everything. It is assigned rather than ORed, replacing the
                // all-ones start value so the first pass sees a known set of bits.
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
        // Id 27 is the only variable this layout accepts; any other id returns false so the caller
        // can tell it was not applied, and a non-Boolean value fails the cast.
        if (27 == variableId) {
            setEmpty((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setEmpty(@Nullable Boolean Empty) {
        this.mEmpty = Empty;
        synchronized(this) {
            // Bit 0x1 marks the empty value as changed; the field is written before the lock and
            // read by executeBindings after it takes its snapshot.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(27);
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
        java.lang.Boolean empty = mEmpty;
        java.lang.String emptyMessage = null;

        // Mask 0x3 matches either a setEmpty change or a full invalidation. A null Boolean unboxes
        // to false, so null and false show share_canceled while true shows share_dir_canceled.
        if ((dirtyFlags & 0x3L) != 0) {
                // read empty
                boolean emptyBoolean = androidx.databinding.ViewDataBinding.safeUnbox(empty);
                if((dirtyFlags & 0x3L) != 0) {
                    if(emptyBoolean) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }

                // read empty ? @string/share_dir_canceled : @string/share_canceled
                emptyMessage = ((emptyBoolean) ? (emptyText.getResources().getString(R.string.share_dir_canceled)) : (emptyText.getResources().getString(R.string.share_canceled)));
        }
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.emptyText, emptyMessage);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
