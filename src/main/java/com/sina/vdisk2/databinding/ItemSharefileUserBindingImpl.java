/*
 * Binds one share-user row to a ShareFileViewModel. The user LiveData fills the avatar, the name
 * and the file-count text, shows one view only for member status "1", and picks the
 * follow/unfollow icon. Two IndexedClickListener instances route clicks back into onClick. Setters
 * and LiveData change events set bits in mDirtyFlags and request a rebind; executeBindings later
 * snapshots and clears those bits and updates only the views whose bits are set. The two click
 * callbacks are read from their fields at click time, so changing them needs no view update.
 */
package com.sina.vdisk2.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.binding.OnViewClickListener;
import com.sina.mail.lib.common.binding.ViewBindingAdapter;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.listener.IndexedClickListener;
import com.sina.vdisk2.rest.pojo.ShareUserPojo;
import com.sina.vdisk2.ui.search.ShareFileViewModel;
import com.sina.vdisk2.utils.binding.ImageBindingAdapter;

public class ItemSharefileUserBindingImpl extends ItemSharefileUserBinding implements IndexedClickListener.IndexedClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The divider has no binding expression, so it is found by id and placed in slot 7; slots
        // 0 to 6 come from the layout's tagged views, giving the eight slots passed to
        // mapBindings.
        sViewsWithIds.put(R.id.divider, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final androidx.appcompat.widget.AppCompatImageView mboundView4;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView5;
    @NonNull
    private final androidx.appcompat.widget.AppCompatImageView mboundView6;
    // listeners
    @Nullable
    private final OnViewClickListener mCallback2;
    @Nullable
    private final OnViewClickListener mCallback1;

    public ItemSharefileUserBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ItemSharefileUserBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields: slot 0 holds the view model's shareUser
        // LiveData, registered in executeBindings and dispatched through onFieldChange.
        super(bindingComponent, root, 1
            , (android.view.View) bindings[7]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            );
        // Clearing each tag removes the marker mapBindings used to find the view.
        this.iconView.setTag(null);
        this.containerLayout.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView4 = (androidx.appcompat.widget.AppCompatImageView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (androidx.appcompat.widget.AppCompatTextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (androidx.appcompat.widget.AppCompatImageView) bindings[6];
        this.mboundView6.setTag(null);
        this.nameText.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new IndexedClickListener(this, 2);
        mCallback1 = new IndexedClickListener(this, 1);
        // Forces a first full bind: invalidateAll replaces the initial all-bits value with 0x10,
        // which makes the first pass install the click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Only the full-rebind bit is set, but it lies in both the 0x19 and 0x10 masks, so
            // every view is refreshed and the listeners are reattached.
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
        // The ids match those passed to notifyPropertyChanged in the setters. Any other id returns
        // false, and a value of the wrong type fails its cast with ClassCastException.
        if (48 == variableId) {
            setViewModel((ShareFileViewModel) variable);
        }
        else if (16 == variableId) {
            setOnItemClick((Callback<Object>) variable);
        }
        else if (9 == variableId) {
            setOnSelectionChanged((Callback<Boolean>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable ShareFileViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x8 is in the 0x19 mask, so a new view model makes the next pass reread
            // shareUser and re-register its LiveData.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }
    @Override
    public void setOnItemClick(@Nullable Callback<Object> OnItemClick) {
        this.mOnItemClick = OnItemClick;
        synchronized(this) {
            // No mask in executeBindings tests bit 0x2; the callback only matters when onClick
            // reads it.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }
    @Override
    public void setOnSelectionChanged(@Nullable Callback<Boolean> OnSelectionChanged) {
        this.mOnSelectionChanged = OnSelectionChanged;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the shareUser LiveData; onPojoChanged turns its change into
                // dirty bit 0x1.
                return onPojoChanged((androidx.lifecycle.MutableLiveData<com.sina.vdisk2.rest.pojo.ShareUserPojo>) object, fieldId);
        }
        return false;
    }
    private boolean onPojoChanged(androidx.lifecycle.MutableLiveData<com.sina.vdisk2.rest.pojo.ShareUserPojo> ViewModelPojo, int fieldId) {
        // Only field id 0, the LiveData value itself, marks the row dirty, and returning true asks
        // the base class to rebind; other ids leave the flags unchanged.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags under the lock means a change that arrives during
            // binding sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ShareFileViewModel viewModel = mViewModel;
        boolean mboundView5AndroidStringEquals = false;
        java.lang.String viewModelPojoAvatarLarge = null;
        java.lang.String viewModelPojoScreenName = null;
        Drawable viewModelPojoIsFollowingViewMboundView6AndroidDatabindingViewDataBindingGetDrawableFromResourceViewModelPojoIsFollowingViewIdIcFollowInt = null;
        java.lang.String shareFileCountText = null;

        if ((dirtyFlags & 0x19L) != 0) {
            LiveData<ShareUserPojo> viewModelPojo = null;
            if (viewModel != null) {
                // read viewModel.shareUser
                viewModelPojo = viewModel.getShareUser();
            }
            // Registers the current LiveData as local field 0, replacing any previous one; with a
            // null view model it passes null and the old observation is dropped.
            updateLiveDataRegistration(0, viewModelPojo);
            ShareUserPojo viewModelPojoValue = null;
            if (viewModelPojo != null) {
                // read viewModel.shareUser.value
                viewModelPojoValue = viewModelPojo.getValue();
            }
            java.lang.String viewModelPojoMemberStatus = null;
            boolean viewModelPojoIsFollowing = false;
            int viewModelPojoCountPublic = 0;
            // With no user value every field keeps its default: null name, avatar and status, not
            // following, and a count of 0.
            if (viewModelPojoValue != null) {
                viewModelPojoScreenName = viewModelPojoValue.getScreenName();
                viewModelPojoMemberStatus = viewModelPojoValue.getMemberStatus();
                viewModelPojoIsFollowing = viewModelPojoValue.getFollowing();
                viewModelPojoCountPublic = viewModelPojoValue.getCountPublic();
                viewModelPojoAvatarLarge = viewModelPojoValue.getAvatarLarge();
            }
            if((dirtyFlags & 0x19L) != 0) {
                if(viewModelPojoIsFollowing) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            // A null status leaves the flag false; only the exact string "1" makes
            // setVisibleOrGone receive true.
            if (viewModelPojoMemberStatus != null) {
                // read "1".equals(memberStatus)
                mboundView5AndroidStringEquals = viewModelPojoMemberStatus.equals("1");
            }
            // Following selects ic_unfollow and not following selects ic_follow, so with no user
            // loaded the icon is ic_follow.
            viewModelPojoIsFollowingViewMboundView6AndroidDatabindingViewDataBindingGetDrawableFromResourceViewModelPojoIsFollowingViewIdIcFollowInt = ViewDataBinding.getDrawableFromResource(this.mboundView6, viewModelPojoIsFollowing ? R.drawable.ic_unfollow : R.drawable.ic_follow);
            // read @string/share_file_count + countPublic
            shareFileCountText = mboundView5.getResources().getString(R.string.share_file_count) + viewModelPojoCountPublic;
        }
        // batch finished
        if ((dirtyFlags & 0x19L) != 0) {
            // These five views update together whenever the user LiveData, the view model or a
            // full rebind is dirty.
            ImageBindingAdapter.loadImage(this.iconView, viewModelPojoAvatarLarge);
            ViewBindingAdapter.setVisibleOrGone(this.mboundView4, mboundView5AndroidStringEquals);
            // The text is the share_file_count string with countPublic appended: a count of 12
            // gives the string followed by 12, and no loaded user gives it followed by 0.
            TextViewBindingAdapter.setText(this.mboundView5, shareFileCountText);
            ImageBindingAdapter.loadImage(this.mboundView6, viewModelPojoIsFollowingViewMboundView6AndroidDatabindingViewDataBindingGetDrawableFromResourceViewModelPojoIsFollowingViewIdIcFollowInt);
            TextViewBindingAdapter.setText(this.nameText, viewModelPojoScreenName);
        }
        // The listeners are final and never change, so they are attached only on a full rebind.
        if ((dirtyFlags & 0x10L) != 0) {
            ViewBindingAdapter.setOnClick(this.containerLayout, mCallback1, null);
            ViewBindingAdapter.setOnClick(this.mboundView6, mCallback2, null);
        }
    }

    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the index given to each IndexedClickListener in the constructor.
        switch(sourceId) {
            case 1: {
                // mOnItemClick
                Callback<Object> mOnItemClick = this.mOnItemClick;
                if (mOnItemClick != null) {
                    // The item callback receives the constant 0, not the clicked view.
                    mOnItemClick.accept(0);
                }
                break;
            }
            case 2: {
                // viewModel
                ShareFileViewModel viewModel = mViewModel;
                // mOnSelectionChanged
                Callback<Boolean> mOnSelectionChanged = this.mOnSelectionChanged;
                // The click is dropped unless both the selection callback and the view model exist
                // and the LiveData currently holds a user.
                if (mOnSelectionChanged != null && viewModel != null) {
                    LiveData<ShareUserPojo> viewModelPojo = viewModel.getShareUser();
                    if (viewModelPojo != null) {
                        ShareUserPojo viewModelPojoValue = viewModelPojo.getValue();
                        if (viewModelPojoValue != null) {
                            // Sends the opposite of the current following state: a followed user
                            // yields false and an unfollowed one yields true.
                            mOnSelectionChanged.accept(!viewModelPojoValue.getFollowing());
                        }
                    }
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = -1L;
}
