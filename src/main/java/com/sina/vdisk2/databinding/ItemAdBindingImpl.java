/*
 * Keeps four String variables for an ad row and, whenever any of them changes, chooses the slot id
 * and app id to hand to the ad view. Each setter stores its value, sets its own dirty bit (0x1
 * slot id, 0x2 app id, 0x4 description, 0x8 title), notifies observers and requests a rebind.
 * executeBindings later takes and clears all bits under the lock and calls the ad adapter. The
 * constructor's invalidateAll sets 0x10 so that the first pass runs even before any variable is
 * set.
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

/**
 * Binds one ad row: once both the slot id and the app id are known, the ad view loads.
 */
public class ItemAdBindingImpl extends ItemAdBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ItemAdBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots are mapped: the root FrameLayout at 0 and the AdView at 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ItemAdBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.sina.vdisk2.ui.ad.AdView) bindings[1]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.adView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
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
        // Routes a variable by its BR id to the matching setter. An unknown id changes nothing and
        // returns false, while a non-String value for a known id throws ClassCastException from
        // the cast.
        if (BR.adSlotId == variableId) {
            setAdSlotId((java.lang.String) variable);
        }
        else if (BR.appId == variableId) {
            setAppId((java.lang.String) variable);
        }
        else if (BR.adDescription == variableId) {
            setAdDescription((java.lang.String) variable);
        }
        else if (BR.adTitle == variableId) {
            setAdTitle((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setAdSlotId(@Nullable java.lang.String adSlotId) {
        this.mAdSlotId = adSlotId;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.adSlotId);
        super.requestRebind();
    }

    public void setAppId(@Nullable java.lang.String appId) {
        this.mAppId = appId;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.appId);
        super.requestRebind();
    }

    public void setAdDescription(@Nullable java.lang.String adDescription) {
        this.mAdDescription = adDescription;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.adDescription);
        super.requestRebind();
    }

    public void setAdTitle(@Nullable java.lang.String adTitle) {
        this.mAdTitle = adTitle;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.adTitle);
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
        java.lang.String adSlotId = mAdSlotId;
        java.lang.String appId = mAppId;
        java.lang.String adDescription = mAdDescription;
        java.lang.String adTitle = mAdTitle;

        // Mask 0x1f covers all four variable bits plus the 0x10 bit from invalidateAll. A change
        // to any variable, even description or title alone, therefore re-runs the choice below.
        if ((dirtyFlags & 0x1fL) != 0) {
            // The slot id falls back to the description and the app id to the title. Example:
            // adSlotId null, adDescription "d1", appId "a1" and adTitle "t1" give id "d1" and app
            // "a1", so bindAd(adView, "d1", "a1") runs.
            java.lang.String id = adSlotId != null ? adSlotId : adDescription;
            java.lang.String app = appId != null ? appId : adTitle;
            // If either choice is still null the adapter is not called, and the ad view keeps its
            // previous state.
            if (id != null && app != null) {
                com.sina.vdisk2.utils.binding.AdBindingAdapter.bindAd(this.adView, id, app);
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): adSlotId
        flag 1 (0x2L): appId
        flag 2 (0x4L): adDescription
        flag 3 (0x8L): adTitle
        flag 4 (0x10L): null
    flag mapping end*/
    //end
}
