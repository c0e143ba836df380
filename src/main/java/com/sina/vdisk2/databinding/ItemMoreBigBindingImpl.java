/*
 * Fills the big "more" row from a MoreItemData and forwards row clicks to a callback. The item and
 * click setters store the value, set a dirty bit and request a rebind. executeBindings clears the
 * bits, refreshes the icon and texts only when the item bit or the full bit is set, and attaches
 * the click listener only on a full refresh. A click reaches onClick through a listener built
 * around this object, which hands the current item to the click callback. The checked-listener
 * variable is accepted but not stored.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sina.mail.lib.common.binding.OnViewClickListener;
import com.sina.mail.lib.common.binding.ViewBindingAdapter;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.listener.IndexedClickListener;
import com.sina.vdisk2.ui.auth.MoreItemData;

public class ItemMoreBigBindingImpl extends ItemMoreBigBinding implements IndexedClickListener.IndexedClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    @Nullable
    private final OnViewClickListener mCallback0;

    public ItemMoreBigBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four tagged views: index 0 is the row layout, 1 the icon, 2 the count text and 3 the
        // title text, matching the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemMoreBigBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.ivIcon.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvCount.setTag(null);
        this.tvTitle.setTag(null);
        setRootTag(root);
        // listeners
        mCallback0 = new IndexedClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only the full bit 0x8. The item mask 0xc includes it, so a full refresh
                // updates the icon, the texts and the click handler.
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
        // Ids 10, 15 and 18 match the ids passed to notifyPropertyChanged. Id 15 goes to the no-op
        // setCheckedListener but still returns true.
        if (10 == variableId) {
            setClickListener((Callback<java.lang.Object>) variable);
        }
        else if (15 == variableId) {
            setCheckedListener((Callback<java.lang.Boolean>) variable);
        }
        else if (18 == variableId) {
            setItem((MoreItemData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setClickListener(@Nullable Callback<java.lang.Object> ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            // Bit 0x1 is not tested in executeBindings. onClick reads mClickListener directly, so
            // this rebind changes no view.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
        /**
         * Exists so that setVariable can accept id 15. The value passed in is dropped.
         */
        public void setCheckedListener(@Nullable Callback<java.lang.Boolean> CheckedListener) {
        // Ignore.
    }
    @Override
    public void setItem(@Nullable MoreItemData Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(18);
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
        int itemIntNameId = 0;
        java.lang.String itemDesc = null;
        int itemResId = 0;
        MoreItemData item = mItem;

        // 0xc is item bit 0x4 plus full bit 0x8. With a null item the locals keep 0, 0 and null,
        // and those defaults are still pushed to the views; for example, setImageRes receives 0.
        if ((dirtyFlags & 0xcL) != 0) {
                if (item != null) {
                    // read item.resId
                    itemResId = item.getResId();
                    // read item.nameId
                    itemIntNameId = item.getNameId();
                    // read item.desc
                    itemDesc = item.getDesc();
                }
        }
        if ((dirtyFlags & 0xcL) != 0) {
            ViewBindingAdapter.setImageRes(this.ivIcon, itemResId);
            // The count view receives the item's name resource id, and the title view receives the
            // description string.
            ViewBindingAdapter.setTextRes(this.tvCount, itemIntNameId);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, itemDesc);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // Done only on a full refresh, because mCallback0 never changes after construction.
            ViewBindingAdapter.setOnClick(this.mboundView0, mCallback0, null);
        }
    }
    // callback impls
    @Override
    public final void onClick(int index, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // clickListener
        Callback<java.lang.Object> clickListener = mClickListener;
        // clickListener != null
        boolean clickListenerJavaLangObjectNull = false;
        // item
        MoreItemData item = mItem;

        // Without a click callback the click is dropped. The item passed along may be null.
        clickListenerJavaLangObjectNull = (clickListener) != (null);
        if (clickListenerJavaLangObjectNull) {
            clickListener.accept((item));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clickListener
        flag 2 (0x4L): item
        flag 3 (0x8L): null
    flag mapping end*/
}
