/*
 * Binds one permission row: each setter stores its value, sets one dirty bit and asks for a
 * rebind, and executeBindings later writes only the views whose bits are set. The item's name goes
 * into the name text. The enabled flag drives both the switch's checked state and the state text's
 * string. On a full rebind the row root gets one click listener, which calls onClick with source
 * id 1. onClick then hands the current item to the current click handler. Dirty bits are read and
 * cleared under the object's lock, so a setter running in between is kept for the next pass.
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
 * Binds one permission row: the switch and state text show whether it is granted, and a tap on the row reports the item.
 */
public class ItemPermissionSettingBindingImpl extends ItemPermissionSettingBinding implements IndexedClickListener.IndexedClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    @Nullable
    private final com.sina.mail.lib.common.binding.OnViewClickListener mCallback1;

    public ItemPermissionSettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has four slots: the root plus three bound views, in the order the casts below
        // use.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemPermissionSettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0 means no observable fields are watched, which is why onFieldChange
        // always answers false.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.SwitchCompat) bindings[3]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Once mapBindings has found the views, their binding tags are no longer needed, so each
        // is cleared.
        this.mboundView0.setTag(null);
        this.tvPermissionName.setTag(null);
        this.tvPermissionState.setTag(null);
        this.switchPermission.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new IndexedClickListener(this, 1);
        // The field starts at all ones, but this call sets it to 0x8 alone. Bit 0x8 is in every
        // mask of executeBindings (0x9, 0xc and 0x8), so the first pass still writes every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, because bit 3 by itself already selects all three
                // blocks of executeBindings.
                mDirtyFlags = 0x8L;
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
        // Ids this layout doesn't declare return false, so the caller can tell that the variable
        // belongs elsewhere.
        boolean variableSet = true;
        if (BR.permissionItem == variableId) {
            setPermissionItem((com.sina.vdisk2.ui.setting.PermissionItem) variable);
        }
        else if (BR.clickHandler == variableId) {
            // At run time only the Callback type is checked, since the type argument is erased.
            setClickHandler((com.sina.mail.lib.common.callback.Callback<com.sina.vdisk2.ui.setting.PermissionItem>) variable);
        }
        else if (BR.enabled == variableId) {
            setEnabled((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The field is written before any rebind, and onClick reads mPermissionItem directly. A tap
     * after this call reports the new item even before the name text changes.
     */
    public void setPermissionItem(@Nullable com.sina.vdisk2.ui.setting.PermissionItem permissionItem) {
        this.mPermissionItem = permissionItem;
        synchronized(this) {
            // Bit 0x1 lies only in mask 0x9, so only the name text is rewritten.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.permissionItem);
        super.requestRebind();
    }

    public void setClickHandler(@Nullable com.sina.mail.lib.common.callback.Callback<com.sina.vdisk2.ui.setting.PermissionItem> clickHandler) {
        this.mClickHandler = clickHandler;
        synchronized(this) {
            // Bit 0x2 is in no mask, so changing the handler rewrites no view. onClick looks the
            // handler up when a tap arrives.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.clickHandler);
        super.requestRebind();
    }

    public void setEnabled(@Nullable java.lang.Boolean enabled) {
        this.mEnabled = enabled;
        synchronized(this) {
            // Bit 0x4 lies in mask 0xc, so both the switch and the state text are rewritten.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.enabled);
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
            // The snapshot and the clear happen under one lock. A setter that runs afterwards sets
            // its bit again, and that change is bound on the next pass.
            mDirtyFlags = 0;
        }
        com.sina.vdisk2.ui.setting.PermissionItem permissionItem = mPermissionItem;
        com.sina.mail.lib.common.callback.Callback<com.sina.vdisk2.ui.setting.PermissionItem> clickHandler = mClickHandler;
        java.lang.Boolean enabled = mEnabled;

        if ((dirtyFlags & 0x9L) != 0) {
            // A null item writes null, so the name text shows nothing.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvPermissionName, permissionItem != null ? permissionItem.getName() : null);
        }

        if ((dirtyFlags & 0xcL) != 0) {
            // safeUnbox turns a null Boolean into false, so a null enabled shows the switch off
            // and the not-granted string. For example, true gives a checked switch and
            // permission_granted.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchPermission, safeUnbox(enabled));
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setTextRes(this.tvPermissionState, safeUnbox(enabled) ? R.string.permission_granted : R.string.permission_not_granted);
        }

        if ((dirtyFlags & 0x8L) != 0) {
            // The listener object never changes, so it is attached only on a full rebind.
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setOnClick(this.mboundView0, mCallback1, null);
        }
    }
    // callback impls
    @Override
    public final void onClick(int sourceId , View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // A tap does nothing while either the handler or the item is null.
                com.sina.mail.lib.common.callback.Callback<com.sina.vdisk2.ui.setting.PermissionItem> c = mClickHandler;
                if (c != null && mPermissionItem != null) {
                    c.accept(mPermissionItem);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): permissionItem
        flag 1 (0x2L): clickHandler
        flag 2 (0x4L): enabled
        flag 3 (0x8L): null
    flag mapping end*/
    //end
}
