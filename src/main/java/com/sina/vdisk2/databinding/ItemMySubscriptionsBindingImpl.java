/*
 * Fills a subscription row from a SubscriptionsPojo, a name string and a selected flag, and
 * reports row clicks by passing the current count to a callback. Each of the five setters stores
 * its value, sets its own dirty bit and requests a rebind. executeBindings clears the bits and
 * updates only the views whose inputs changed, with bit 0x20 marking a full refresh. The count and
 * its callback feed no view; they are read only in onClick, so setting them changes nothing on
 * screen.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sina.mail.lib.common.binding.OnViewClickListener;
import com.sina.mail.lib.common.binding.ViewBindingAdapter;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.listener.IndexedClickListener;
import com.sina.vdisk2.rest.pojo.ShareInfo;
import com.sina.vdisk2.rest.pojo.SubscriptionsPojo;
import com.sina.vdisk2.utils.binding.ImageBindingAdapter;

public class ItemMySubscriptionsBindingImpl extends ItemMySubscriptionsBinding implements IndexedClickListener.IndexedClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.appcompat.widget.AppCompatImageView mboundView5;
    // listeners
    @Nullable
    private final OnViewClickListener mCallback0;

    public ItemMySubscriptionsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six tagged views: 0 is the root, 1 the avatar, 2 the screen name, 3 the share name, 4
        // the summary and 5 the selection image. The parent constructor takes them in a different
        // order from these indexes.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemMySubscriptionsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            );
        this.rootLayout.setTag(null);
        this.avatar.setTag(null);
        this.mboundView5 = (androidx.appcompat.widget.AppCompatImageView) bindings[5];
        this.mboundView5.setTag(null);
        this.tvShareName.setTag(null);
        this.tvSummary.setTag(null);
        this.tvScreenName.setTag(null);
        setRootTag(root);
        // listeners
        mCallback0 = new IndexedClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only 0x20. Every mask in executeBindings includes it, so a full refresh
                // updates every view and attaches the click listener.
                mDirtyFlags = 0x20L;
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
        // 33 is the name, 26 the count, 7 the count callback, 41 the subscription and 28 the
        // selected flag, matching the notifyPropertyChanged ids. Other ids return false.
        if (33 == variableId) {
            setName((java.lang.String) variable);
        }
        else if (26 == variableId) {
            setCount((java.lang.Integer) variable);
        }
        else if (7 == variableId) {
            setCountListener((Callback<java.lang.Integer>) variable);
        }
        else if (41 == variableId) {
            setSubscription((SubscriptionsPojo) variable);
        }
        else if (28 == variableId) {
            setSelected((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setName(@Nullable java.lang.String Name) {
        this.mName = Name;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(33);
        super.requestRebind();
    }
    @Override
    public void setCount(@Nullable java.lang.Integer Count) {
        this.mCount = Count;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }
    @Override
    public void setCountListener(@Nullable Callback<java.lang.Integer> CountListener) {
        this.mCountListener = CountListener;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setSubscription(@Nullable SubscriptionsPojo Subscription) {
        this.mSubscription = Subscription;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(41);
        super.requestRebind();
    }
    @Override
    public void setSelected(@Nullable java.lang.Boolean Selected) {
        this.mSelected = Selected;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(28);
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
        java.lang.String name = mName;
        java.lang.String itemAvatarLarge = null;
        java.lang.String itemScreenName = null;
        boolean selected = false;
        ShareInfo shareInfo = null;
        SubscriptionsPojo item = mSubscription;
        java.lang.String shareInfoName = null;
        java.lang.Boolean safeUnboxSelected = mSelected;

        // 0x28 is subscription bit 0x8 plus full bit 0x20. A null subscription or null shareInfo
        // leaves the avatar URL and texts null, and the views receive null.
        if ((dirtyFlags & 0x28L) != 0) {
            if (item != null) {
                // read item.shareInfo
                shareInfo = item.getShareInfo();
                // read item.avatarLarge
                itemAvatarLarge = item.getAvatarLarge();
                // read item.screenName
                itemScreenName = item.getScreenName();
            }

            if (shareInfo != null) {
                // read shareInfo.name
                shareInfoName = shareInfo.getName();
            }
        }
        // 0x30 is selected bit 0x10 plus the full bit. safeUnbox turns a null Boolean into false,
        // which hides the selection image.
        if ((dirtyFlags & 0x30L) != 0) {
            selected = androidx.databinding.ViewDataBinding.safeUnbox(safeUnboxSelected);
        }
        if ((dirtyFlags & 0x20L) != 0) {
            ViewBindingAdapter.setOnClick(this.rootLayout, mCallback0, null);
        }
        if ((dirtyFlags & 0x28L) != 0) {
            ImageBindingAdapter.loadCircleImage(this.avatar, itemAvatarLarge);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvScreenName, itemScreenName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvShareName, shareInfoName);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            ViewBindingAdapter.setVisibleOrGone(this.mboundView5, selected);
        }
        // 0x21 is name bit 0x1 plus the full bit. The name goes into the summary view, not the
        // share name view.
        if ((dirtyFlags & 0x21L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSummary, name);
        }
    }
    // callback impls
    @Override
    public final void onClick(int index, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // count
        java.lang.Integer count = mCount;
        // countListener
        Callback<java.lang.Integer> countListener = mCountListener;
        // countListener != null
        boolean countListenerJavaLangObjectNull = false;

        // Without a count callback the click is ignored. A null count is passed on as null.
        countListenerJavaLangObjectNull = (countListener) != (null);
        if (countListenerJavaLangObjectNull) {
            countListener.accept((count));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): name
        flag 1 (0x2L): count
        flag 2 (0x4L): countListener
        flag 3 (0x8L): subscription
        flag 4 (0x10L): selected
        flag 5 (0x20L): null
    flag mapping end*/
}
