/*
 * Keeps an image URL, a row position and a click callback for one picture row and pushes them into
 * the views on rebind. The setters store the value, set dirty bit 0x1, 0x2 or 0x4, notify
 * observers and request a rebind. executeBindings takes and clears the bits under the lock. It
 * reloads the image when the URL bit or the initial 0x8 bit is set, and installs the delete
 * listener only on the initial pass. The listener reads the callback and position fields at click
 * time.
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
 * Binds one picked picture: the image loads from imageUrl and the delete icon reports the row position.
 */
public class ItemAddPicBindingImpl extends ItemAddPicBinding implements IndexedClickListener.IndexedClickCallback {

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

    public ItemAddPicBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots are mapped: the root FrameLayout at 0, the picture view at 1 and the delete
        // icon at 2, matching the casts in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemAddPicBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.ivPic.setTag(null);
        this.ivDelete.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new IndexedClickListener(this, 1);
        // This call comes after mCallback1 is created because it schedules the first
        // executeBindings, which installs that listener on the delete icon.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        boolean variableSet = true;
        if (BR.imageUrl == variableId) {
            setImageUrl((java.lang.String) variable);
        }
        else if (BR.position == variableId) {
            setPosition((java.lang.Integer) variable);
        }
        else if (BR.clickCallback == variableId) {
            setClickCallback((com.sina.mail.lib.common.callback.Callback<java.lang.Object>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setImageUrl(@Nullable java.lang.String imageUrl) {
        this.mImageUrl = imageUrl;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.imageUrl);
        super.requestRebind();
    }

    public void setPosition(@Nullable java.lang.Integer position) {
        this.mPosition = position;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.position);
        super.requestRebind();
    }

    public void setClickCallback(@Nullable com.sina.mail.lib.common.callback.Callback<java.lang.Object> clickCallback) {
        this.mClickCallback = clickCallback;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.clickCallback);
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
        java.lang.String imageUrl = mImageUrl;
        java.lang.Integer position = mPosition;
        com.sina.mail.lib.common.callback.Callback<java.lang.Object> clickCallback = mClickCallback;

        // Mask 0x9 is the imageUrl bit plus the initial bit, so setting only the position or the
        // callback skips the image reload. For example, flags 0x2 give 0x2 & 0x9 = 0 and loadImage
        // is not called.
        if ((dirtyFlags & 0x9L) != 0) {
            com.sina.vdisk2.utils.binding.ImageBindingAdapter.loadImage(this.ivPic, imageUrl);
        }

        // The listener is attached once, on the initial pass. Because onClick reads mClickCallback
        // and mPosition when tapped, later changes to them need no rebind.
        if ((dirtyFlags & 0x8L) != 0) {
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setOnClick(this.ivDelete, mCallback1, null);
        }
    }
    // callback impls
    @Override
    public final void onClick(int sourceId , View callbackArg_0) {
        // Source id 1 is the one given to the IndexedClickListener for the delete icon. The
        // callback receives the row position, possibly null, and nothing is called while no
        // callback is set.
        switch(sourceId) {
            case 1: {
                com.sina.mail.lib.common.callback.Callback<java.lang.Object> c = mClickCallback;
                if (c != null) {
                    c.accept(mPosition);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): imageUrl
        flag 1 (0x2L): position
        flag 2 (0x4L): clickCallback
        flag 3 (0x8L): null
    flag mapping end*/
    //end
}
