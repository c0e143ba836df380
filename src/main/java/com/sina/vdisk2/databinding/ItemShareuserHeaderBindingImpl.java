/*
 * Binds the share-user header to a ShareUserViewModel by observing five of its LiveData values.
 * The hint loads the avatar image, totalCount builds the count text, a keyword equal to "1" shows
 * a view, titleMediator fills countView, and footerVisible picks the follow icon. Each LiveData
 * occupies one local field slot, so its change sets only its own dirty bit and executeBindings
 * reruns only the matching section. Setting the view model or a full invalidate marks every
 * section dirty. A single click listener on the follow icon reads the callback and footerVisible
 * at click time.
 */
package com.sina.vdisk2.databinding;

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
import com.sina.vdisk2.ui.search.ShareUserViewModel;
import com.sina.vdisk2.utils.binding.ImageBindingAdapter;

public class ItemShareuserHeaderBindingImpl extends ItemShareuserHeaderBinding implements IndexedClickListener.IndexedClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // With no ids to look up, all six slots in mapBindings are filled from the layout's tagged
        // views.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.appcompat.widget.AppCompatImageView mboundView3;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView4;
    @NonNull
    private final androidx.appcompat.widget.AppCompatImageView mboundView5;
    // listeners
    @Nullable
    private final OnViewClickListener mCallback1;

    public ItemShareuserHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemShareuserHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 is the number of observed LiveData slots, indexes 0 to 4, as registered in
        // executeBindings.
        super(bindingComponent, root, 5
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            );
        this.avatarView.setTag(null);
        this.headerLayout.setTag(null);
        this.mboundView3 = (androidx.appcompat.widget.AppCompatImageView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (androidx.appcompat.widget.AppCompatTextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (androidx.appcompat.widget.AppCompatImageView) bindings[5];
        this.mboundView5.setTag(null);
        this.countView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new IndexedClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x80 lies in every mask in executeBindings, so a full rebind refreshes each view and
            // attaches the click listener.
            mDirtyFlags = 0x80L;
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
        // Ids not listed return false; a value of the wrong type fails its cast with
        // ClassCastException.
        if (48 == variableId) {
            setViewModel((ShareUserViewModel) variable);
        }
        else if (9 == variableId) {
            setFollowCallback((Callback<java.lang.Boolean>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable ShareUserViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x40 is in every data mask from 0xc1 to 0xd0, so each LiveData is fetched again
            // from the new view model and re-registered.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }
    @Override
    public void setFollowCallback(@Nullable Callback<java.lang.Boolean> FollowCallback) {
        this.mFollowCallback = FollowCallback;
        synchronized(this) {
            // Bit 0x20 is outside 0xdf and every view mask, so setting the callback updates no
            // view; onClick reads the field directly.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration. Each slot maps to one
        // dirty bit, from 0x1 for slot 0 to 0x10 for slot 4.
        switch (localFieldId) {
            case 0 :
                return onHint((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onCount((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onKeyword((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 3 :
                return onTitleMediator((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onFooterVisible((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onHint(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelHint, int fieldId) {
        // Only field id 0, the LiveData value itself, marks the slot dirty; returning true
        // triggers a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onCount(androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelTotalCount, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onKeyword(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelKeyword, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onTitleMediator(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelTitleMediator, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onFooterVisible(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelFooterVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Snapshot and reset under the lock so that bits set by a concurrent change survive
            // for the next pass.
            mDirtyFlags = 0;
        }
        android.graphics.drawable.Drawable viewModelFooterVisibleViewMboundView5AndroidDatabindingViewDataBindingGetDrawableFromResourceViewModelFooterVisibleViewIcUnfollowViewIcFollowInt = null;
        ShareUserViewModel viewModel = mViewModel;
        java.lang.String viewModelTotalCountAndroidStringShareFileCount = null;
        boolean viewModelKeywordAndroidStringEquals1 = false;
        java.lang.String viewModelKeywordViewModelTitleMediatorValue = null;
        java.lang.String viewModelHintValue = null;

        // 0xdf covers every bit except 0x20, so a change to the follow callback alone skips all
        // reads.
        if ((dirtyFlags & 0xdfL) != 0) {
            // For example, a hint change sets 0x1, so 0xc1 matches here and at the avatar update
            // below while the other sections are skipped.
            if ((dirtyFlags & 0xc1L) != 0) {
                LiveData<java.lang.String> viewModelHint = null;
                    if (viewModel != null) {
                        // read viewModel.hint
                        viewModelHint = viewModel.getHint();
                    }
                // Registering slot 0 replaces the previous hint LiveData; a null view model passes
                // null and stops observing.
                updateLiveDataRegistration(0, viewModelHint);
                if (viewModelHint != null) {
                    // read viewModel.hint.getValue()
                    viewModelHintValue = viewModelHint.getValue();
                }
            }
            // The count text is the share_file_count string followed by the total: a totalCount of
            // 5 gives the string followed by 5.
            if ((dirtyFlags & 0xc2L) != 0) {
                LiveData<java.lang.Integer> viewModelTotalCount = null;
                    if (viewModel != null) {
                        // read viewModel.totalCount
                        viewModelTotalCount = viewModel.getTotalCount();
                    }
                updateLiveDataRegistration(1, viewModelTotalCount);
                java.lang.Integer viewModelTotalCountValue = null;
                if (viewModelTotalCount != null) {
                    // read viewModel.totalCount.getValue()
                    viewModelTotalCountValue = viewModelTotalCount.getValue();
                }
                // read @string/share_file_count + viewModel.totalCount.getValue()
                viewModelTotalCountAndroidStringShareFileCount = mboundView4.getResources().getString(R.string.share_file_count) + viewModelTotalCountValue;
            }
            if ((dirtyFlags & 0xc4L) != 0) {
                LiveData<java.lang.String> viewModelKeyword = null;
                    if (viewModel != null) {
                        // read viewModel.getKeyword()
                        viewModelKeyword = viewModel.getKeyword();
                    }
                updateLiveDataRegistration(2, viewModelKeyword);
                java.lang.String viewModelKeywordValue = null;
                if (viewModelKeyword != null) {
                    // read viewModel.getKeyword().getValue()
                    viewModelKeywordValue = viewModelKeyword.getValue();
                }
                // Only the exact string "1" sets the flag; a null or any other keyword leaves it
                // false.
                if (viewModelKeywordValue != null) {
                    // read "1".equals(viewModel.getKeyword().getValue())
                    viewModelKeywordAndroidStringEquals1 = viewModelKeywordValue.equals("1");
                }
            }
            if ((dirtyFlags & 0xc8L) != 0) {
                LiveData<java.lang.String> viewModelTitleMediator = null;
                    if (viewModel != null) {
                        // read viewModel.getTitleMediator()
                        viewModelTitleMediator = viewModel.getTitleMediator();
                    }
                // The titleMediator value goes unchanged into countView's text.
                updateLiveDataRegistration(3, viewModelTitleMediator);
                if (viewModelTitleMediator != null) {
                    // read viewModel.getTitleMediator().getValue()
                    viewModelKeywordViewModelTitleMediatorValue = viewModelTitleMediator.getValue();
                }
            }
            if ((dirtyFlags & 0xd0L) != 0) {
                LiveData<java.lang.Boolean> viewModelFooterVisible1 = null;
                    if (viewModel != null) {
                        // read viewModel.footerVisible
                        viewModelFooterVisible1 = viewModel.getFooterVisible();
                    }
                updateLiveDataRegistration(4, viewModelFooterVisible1);
                java.lang.Boolean viewModelFooterVisibleValue = null;
                if (viewModelFooterVisible1 != null) {
                    // read viewModel.footerVisible.getValue()
                    viewModelFooterVisibleValue = viewModelFooterVisible1.getValue();
                }
                // safeUnbox turns a missing value into false, so an empty LiveData shows
                // ic_follow.
                boolean viewModelFooterVisible = ViewDataBinding.safeUnbox(viewModelFooterVisibleValue);
                if ((dirtyFlags & 0xd0L) != 0) {
                    if (viewModelFooterVisible) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                // True picks ic_unfollow and false picks ic_follow; onClick sends the negation of
                // this same value.
                viewModelFooterVisibleViewMboundView5AndroidDatabindingViewDataBindingGetDrawableFromResourceViewModelFooterVisibleViewIcUnfollowViewIcFollowInt = ViewDataBinding.getDrawableFromResource(this.mboundView5, viewModelFooterVisible ? R.drawable.ic_unfollow : R.drawable.ic_follow);
            }
        }
        // batch finished
        if ((dirtyFlags & 0xc1L) != 0) {
            // The hint string is handed to ImageBindingAdapter.loadImage as the avatar source.
            ImageBindingAdapter.loadImage(this.avatarView, viewModelHintValue);
        }
        if ((dirtyFlags & 0xc4L) != 0) {
            ViewBindingAdapter.setVisibleOrGone(this.mboundView3, viewModelKeywordAndroidStringEquals1);
        }
        if ((dirtyFlags & 0xc2L) != 0) {
            TextViewBindingAdapter.setText(this.mboundView4, viewModelTotalCountAndroidStringShareFileCount);
        }
        if ((dirtyFlags & 0xd0L) != 0) {
            ImageBindingAdapter.loadImage(this.mboundView5, viewModelFooterVisibleViewMboundView5AndroidDatabindingViewDataBindingGetDrawableFromResourceViewModelFooterVisibleViewIcUnfollowViewIcFollowInt);
        }
        // The click listener never changes, so it is attached only on a full rebind.
        if ((dirtyFlags & 0x80L) != 0) {
            ViewBindingAdapter.setOnClick(this.mboundView5, mCallback1, null);
        }
        if ((dirtyFlags & 0xc8L) != 0) {
            TextViewBindingAdapter.setText(this.countView, viewModelKeywordViewModelTitleMediatorValue);
        }
    }

    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // viewModel
        ShareUserViewModel viewModel = mViewModel;
        // followCallback
        Callback<java.lang.Boolean> followCallback = mFollowCallback;

        // Nothing is sent unless both the callback and the view model are set, and a null
        // footerVisible LiveData also drops the click.
        if ((followCallback != null) && (viewModel != null)) {
            LiveData<java.lang.Boolean> viewModelFooterVisible = viewModel.getFooterVisible();
            if (viewModelFooterVisible != null) {
                // footerVisible true sends false, and a null value unboxes to false, so true is
                // sent.
                followCallback.accept(!ViewDataBinding.safeUnbox(viewModelFooterVisible.getValue()));
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = -1L;
}
