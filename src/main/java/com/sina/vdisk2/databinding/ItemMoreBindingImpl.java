/*
 * Fills a settings row from a MoreItemData and forwards row clicks and switch changes to
 * callbacks. The item's status picks the trailing widget: -1 shows the title text and hides the
 * switch, while any other value shows the switch, checked only when the status is 1. Setters store
 * their value, set a dirty bit and request a rebind. executeBindings clears the bits, refreshes
 * the item views when the item bit or the full bit is set, and attaches both listeners only on a
 * full refresh. Both callbacks are read when the event fires, so changing them needs no view
 * update.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sina.vdisk2.listener.CheckedChangeListener;
import com.sina.mail.lib.common.binding.OnViewClickListener;
import com.sina.mail.lib.common.binding.ViewBindingAdapter;
import com.sina.mail.lib.common.callback.BiCallback;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.mail.lib.common.binding.OnCheckedChangeListener;
import com.sina.vdisk2.listener.IndexedClickListener;
import com.sina.vdisk2.ui.auth.MoreItemData;

public class ItemMoreBindingImpl extends ItemMoreBinding implements IndexedClickListener.IndexedClickCallback, CheckedChangeListener.CheckedChangeCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    @Nullable
    private final OnViewClickListener mCallback0;
    /**
     * The switch's listener, paired with mCallback0 for the row. Both are created once and never
     * replaced.
     */
    @Nullable
    private final OnCheckedChangeListener mCallback1;

    public ItemMoreBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six tagged views: 0 is the row, 1 the icon, 2 the subtitle, 3 the title, 4 the switch
        // and 5 the divider. The parent constructor takes them in a different order from these
        // indexes, as the casts below show.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemMoreBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[5]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (android.widget.Switch) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.divider.setTag(null);
        this.ivIcon.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.switchToggle.setTag(null);
        this.tvTitle.setTag(null);
        this.tvSubtitle.setTag(null);
        setRootTag(root);
        // listeners
        mCallback0 = new IndexedClickListener(this, 1);
        // Index 2 distinguishes this listener from the click listener's 1. Neither callback method
        // reads the index.
        mCallback1 = new CheckedChangeListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only 0x8. The item mask 0xc includes it, so a full refresh updates every
                // view and reattaches both listeners.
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
        // 10 is the click callback, 15 the checked callback and 18 the item, the same ids sent to
        // notifyPropertyChanged. Any other id returns false.
        if (10 == variableId) {
            setClickListener((Callback<java.lang.Object>) variable);
        }
        else if (15 == variableId) {
            setCheckedListener((BiCallback<java.lang.Object, java.lang.Boolean>) variable);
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
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
        @Override
        public void setCheckedListener(@Nullable BiCallback<java.lang.Object, java.lang.Boolean> CheckedListener) {
            this.mCheckedListener = CheckedListener;
        synchronized(this) {
            // Bit 0x2 is not tested in executeBindings, because onChecked reads mCheckedListener
            // when the switch changes.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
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
        int itemIntStatus = 0;
        boolean itemSwitchChecked = false;
        int itemResId = 0;
        int itemNameId = 0;
        java.lang.String itemDesc = null;
        boolean itemBooleanShowDivider = false;
        MoreItemData item = mItem;
        boolean itemStatusNotMinusOne = false;
        boolean itemStatusMinusOne = false;

        // Examples: a null item leaves the status at 0, so the switch is shown unchecked and the
        // title hidden. Status -1 hides the switch and shows the title. Status 1 shows the switch
        // checked.
        if ((dirtyFlags & 0xcL) != 0) {
                if (item != null) {
                    // read item.resId
                    itemResId = item.getResId();
                    // read item.underLine
                    itemBooleanShowDivider = item.getUnderLine();
                    // read item.nameId
                    itemNameId = item.getNameId();
                    // read item.status
                    itemIntStatus = item.getStatus();
                    // read item.desc
                    itemDesc = item.getDesc();
                }

                // read (item.status) != (-1)
                itemStatusNotMinusOne = (itemIntStatus) != (-1);
                // read (item.status) == (1)
                itemSwitchChecked = (itemIntStatus) == (1);
                // read (item.status) == (-1)
                itemStatusMinusOne = (itemIntStatus) == (-1);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            ViewBindingAdapter.setVisibleOrGone(this.divider, itemBooleanShowDivider);
            ViewBindingAdapter.setImageRes(this.ivIcon, itemResId);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchToggle, itemSwitchChecked);
            ViewBindingAdapter.setVisibleOrGone(this.switchToggle, itemStatusNotMinusOne);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, itemDesc);
            // The title uses the opposite test from the switch, so exactly one of the two is
            // visible for any status.
            ViewBindingAdapter.setVisibleOrGone(this.tvTitle, itemStatusMinusOne);
            ViewBindingAdapter.setTextRes(this.tvSubtitle, itemNameId);
        }
        // The listeners never change after construction, so they are attached only on a full
        // refresh.
        if ((dirtyFlags & 0x8L) != 0) {
            ViewBindingAdapter.setOnClick(this.mboundView0, mCallback0, null);
            ViewBindingAdapter.setOnCheckedChange(this.switchToggle, mCallback1);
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

        clickListenerJavaLangObjectNull = (clickListener) != (null);
        // Without a click callback the click is dropped. The item may be null.
        if (clickListenerJavaLangObjectNull) {
            clickListener.accept((item));
        }
    }
    @Override
    public final void onChecked(int index, android.widget.CompoundButton callbackArg_0, java.lang.Boolean callbackArg_1) {
        // localize variables for thread safety
        // item
        MoreItemData item = mItem;
        // checkedListener
        BiCallback<java.lang.Object, java.lang.Boolean> checkedListener = mCheckedListener;
        // checkedListener != null
        boolean checkedListenerJavaLangObjectNull = false;

        checkedListenerJavaLangObjectNull = (checkedListener) != (null);
        if (checkedListenerJavaLangObjectNull) {
            // Passes the item as it is when the event fires, together with the new checked value.
            // Nothing happens if no checked callback is set.
            checkedListener.accept((item), ((callbackArg_1)));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clickListener
        flag 1 (0x2L): checkedListener
        flag 2 (0x4L): item
        flag 3 (0x8L): null
    flag mapping end*/
}
