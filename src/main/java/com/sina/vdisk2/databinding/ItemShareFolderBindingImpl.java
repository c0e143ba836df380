/*
 * Binds a folder header row to a ShareFileViewModel whose getSearching() LiveData holds the
 * expanded state. When that Boolean is true, the icon loads ic_arrow_up and the title shows
 * folder_close. When it is false or null, they show ic_arrow_down and folder_open. The same
 * unboxed Boolean goes to setVisibleOrGone for the RecyclerView. A click on the header reads that
 * LiveData and hands the inverted value to the expand handler. The views change only when the
 * LiveData or view model is updated. Setters and the LiveData observer set bits in mDirtyFlags and
 * request a rebind, and executeBindings copies and clears them before redrawing.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sina.VDisk.R;

public class ItemShareFolderBindingImpl extends ItemShareFolderBinding implements com.sina.vdisk2.listener.IndexedClickListener.IndexedClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.RelativeLayout mboundView1;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView2;
    // listeners
    @Nullable
    private final com.sina.mail.lib.common.binding.OnViewClickListener mCallback4;

    public ItemShareFolderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five indexed views: 0 is the root LinearLayout, 1 the clickable header RelativeLayout, 2
        // the title text, 3 the icon and 4 the RecyclerView. Indexes 3 and 4 go to the base class
        // fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemShareFolderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field slot, id 0, holds the expanded-state LiveData.
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            );
        this.iconView.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (androidx.appcompat.widget.AppCompatTextView) bindings[2];
        this.mboundView2.setTag(null);
        this.recyclerView.setTag(null);

        setRootTag(root);
        // listeners
        mCallback4 = new com.sina.vdisk2.listener.IndexedClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is invalidate-all. It sits inside the 0xd mask and also drives listener
                // attachment, so it refreshes everything.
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
        if (8 == variableId) {
            setExpandHandler((com.sina.mail.lib.common.callback.Callback<java.lang.Boolean>) variable);
        }
        else if (48 == variableId) {
            setViewModel((com.sina.vdisk2.ui.search.ShareFileViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setExpandHandler(@Nullable com.sina.mail.lib.common.callback.Callback<java.lang.Boolean> ExpandHandler) {
        this.mExpandHandler = ExpandHandler;
        synchronized(this) {
            // 0x2 is in neither mask used by executeBindings (0xd, 0x8), so a new expand handler
            // changes no view; onClick reads it directly.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.sina.vdisk2.ui.search.ShareFileViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only the LiveData is registered under id 0, which is what makes this cast hold.
                return onChangeViewModelExpanded((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelExpanded(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelExpanded, int fieldId) {
        // Setting 0x1 and returning true tells the base class to rebind; other field ids are
        // ignored.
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.sina.vdisk2.ui.search.ShareFileViewModel viewModel = mViewModel;
        android.graphics.drawable.Drawable viewModelExpandedIsTrueIconViewAndroidDrawableIcArrowUpIconViewAndroidDrawableIcArrowDown = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelExpanded = null;
        java.lang.Boolean viewModelExpandedGetValue = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelExpanded = false;
        java.lang.String viewModelExpandedIsTrueTitleViewAndroidStringFolderCloseTitleViewAndroidStringFolderOpen = null;

        // 0xd covers the LiveData change (0x1), view model (0x4) and invalidate-all (0x8). For
        // example, if the value goes from false to true, onChangeViewModelExpanded sets 0x1, and
        // 0x1 & 0xd is nonzero. safeUnbox then yields true, so ic_arrow_up and folder_close are
        // chosen and true reaches setVisibleOrGone.
        if ((dirtyFlags & 0xdL) != 0) {



                if (viewModel != null) {
                    // read viewModel.expanded
                    viewModelExpanded = viewModel.getSearching();
                }
                // Re-registering each pass follows the current view model's LiveData; registering
                // null stops observing the previous one.
                updateLiveDataRegistration(0, viewModelExpanded);


                if (viewModelExpanded != null) {
                    // read viewModel.expanded.getValue()
                    viewModelExpandedGetValue = viewModelExpanded.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.expanded.getValue())
                androidxDatabindingViewDataBindingSafeUnboxViewModelExpanded = androidx.databinding.ViewDataBinding.safeUnbox(viewModelExpandedGetValue);
            if((dirtyFlags & 0xdL) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxViewModelExpanded) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
            }


                // read safeUnbox(viewModel.expanded.getValue()) ? @drawable/ic_arrow_up : @drawable/ic_arrow_down
                viewModelExpandedIsTrueIconViewAndroidDrawableIcArrowUpIconViewAndroidDrawableIcArrowDown = ((androidxDatabindingViewDataBindingSafeUnboxViewModelExpanded) ? (androidx.databinding.ViewDataBinding.getDrawableFromResource(iconView, R.drawable.ic_arrow_up)) : (androidx.databinding.ViewDataBinding.getDrawableFromResource(iconView, R.drawable.ic_arrow_down)));
                // read safeUnbox(viewModel.expanded.getValue()) ? @string/folder_close : @string/folder_open
                viewModelExpandedIsTrueTitleViewAndroidStringFolderCloseTitleViewAndroidStringFolderOpen = ((androidxDatabindingViewDataBindingSafeUnboxViewModelExpanded) ? (mboundView2.getResources().getString(R.string.folder_close)) : (mboundView2.getResources().getString(R.string.folder_open)));
        }
        if ((dirtyFlags & 0xdL) != 0) {
            com.sina.vdisk2.utils.binding.ImageBindingAdapter.loadImage(this.iconView, viewModelExpandedIsTrueIconViewAndroidDrawableIcArrowUpIconViewAndroidDrawableIcArrowDown);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewModelExpandedIsTrueTitleViewAndroidStringFolderCloseTitleViewAndroidStringFolderOpen);
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setVisibleOrGone(this.recyclerView, androidxDatabindingViewDataBindingSafeUnboxViewModelExpanded);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // The listener object never changes, so it is attached only on a full invalidation.
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setOnClick(this.mboundView1, mCallback4, null);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // expandHandler
        com.sina.mail.lib.common.callback.Callback<java.lang.Boolean> expandHandler = mExpandHandler;
        // viewModel
        com.sina.vdisk2.ui.search.ShareFileViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // expandHandler != null
        boolean expandHandlerJavaLangObjectNull = false;
        // viewModel != null ? viewModel.expanded : null
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelExpanded = null;
        // viewModel.expanded.getValue()
        java.lang.Boolean viewModelExpandedGetValue = null;
        // !viewModel.expanded.getValue()
        boolean viewModelExpandedGetValue1 = false;

        expandHandlerJavaLangObjectNull = (expandHandler) != (null);
        viewModelJavaLangObjectNull = (viewModel) != (null);
        // Both the handler and the view model must be non-null; the first flag variable is reused
        // to hold the combined test.
        expandHandlerJavaLangObjectNull = expandHandlerJavaLangObjectNull & viewModelJavaLangObjectNull;
        if (expandHandlerJavaLangObjectNull) {


            if (viewModel != null) {
                // read viewModel.expanded
                viewModelExpanded = viewModel.getSearching();
            }

            // The view-model flag is reused to test the LiveData, so a null LiveData makes the
            // click do nothing.
            viewModelJavaLangObjectNull = (viewModelExpanded) != (null);
            if (viewModelJavaLangObjectNull) {


                // read viewModel.expanded.getValue()
                viewModelExpandedGetValue = viewModelExpanded.getValue();
                // read !viewModel.expanded.getValue()
                viewModelExpandedGetValue1 = !androidx.databinding.ViewDataBinding.safeUnbox(viewModelExpandedGetValue);

                // For example, a current value of true sends false. A null value unboxes to false,
                // so the handler receives true.
                expandHandler.accept(viewModelExpandedGetValue1);
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.expanded
        flag 1 (0x2L): expandHandler
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): all (invalidateAll)
        flag 4 (0x10L): viewModel.expanded.getValue() is false
        flag 5 (0x20L): viewModel.expanded.getValue() is true
        flag 6 (0x40L): viewModel.expanded.getValue() is false
        flag 7 (0x80L): viewModel.expanded.getValue() is true
    flag mapping end*/
}
