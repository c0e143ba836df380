/*
 * Binds a list item holding one text view to a SearchShareFileViewModel and shows one of two
 * string resources, chosen by the Boolean in the view model's getNoResultLiveData(). The setter
 * and the LiveData observer only set bits in mDirtyFlags and request a rebind. A later
 * executeBindings pass copies and clears those bits under the instance lock, reads the LiveData
 * again and writes the text. A true value selects search_no_result. False, a null value, a null
 * LiveData or a null view model all select search_not_allowed.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sina.VDisk.R;

public class ItemSearchNotAllowedBindingImpl extends ItemSearchNotAllowedBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView1;

    public ItemSearchNotAllowedBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree and collects the 2 indexed views into an array that
        // the private constructor casts: index 0 is the LinearLayout root and index 1 is the text
        // view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ItemSearchNotAllowedBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observed local field slot, used as id 0 for the no-result LiveData in
        // executeBindings and onFieldChange.
        super(bindingComponent, root, 1
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clearing the tag removes the binding marker that located the view, once the view is held
        // in a field.
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.appcompat.widget.AppCompatTextView) bindings[1];
        this.mboundView1.setTag(null);

        setRootTag(root);
        // Marking everything dirty makes the first pass set the text even before a view model
        // arrives, and with none the not-allowed string is shown.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, so it replaces the all-ones initial value.
                // Because 0x4 lies inside the 0x7 mask, it alone forces every step of
                // executeBindings to run.
                mDirtyFlags = 0x4L;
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
        // Only id 48 is routed, to setViewModel; any other id leaves the binding untouched and
        // returns false.
        if (48 == variableId) {
            setViewModel((com.sina.vdisk2.ui.search.SearchShareFileViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.sina.vdisk2.ui.search.SearchShareFileViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelNoResultLiveData((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelNoResultLiveData(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelNoResultLiveData, int fieldId) {
        // Setting bit 0x1 and returning true tells the base class the binding is stale; other
        // field ids are ignored.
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
            // Clearing inside the same lock means a change arriving while views are being written
            // sets fresh bits and triggers another pass instead of being lost.
            mDirtyFlags = 0;
        }
        com.sina.vdisk2.ui.search.SearchShareFileViewModel viewModel = mViewModel;
        java.lang.String noResultLiveDataViewStateViewMboundView1AndroidStringSearchNoResultViewStateViewMboundView1AndroidStringSearchNotAllowed = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelNoResultLiveData = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelNoResultLiveData = false;
        java.lang.Boolean viewModelNoResultLiveDataGetValue = null;

        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.noResultLiveData
                    viewModelNoResultLiveData = viewModel.getNoResultLiveData();
                }
                // Re-registering on every pass follows the current view model's LiveData;
                // registering null stops observing the previous one.
                updateLiveDataRegistration(0, viewModelNoResultLiveData);


                if (viewModelNoResultLiveData != null) {
                    // read viewModel.noResultLiveData.getValue()
                    viewModelNoResultLiveDataGetValue = viewModelNoResultLiveData.getValue();
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.noResultLiveData.getValue())
                androidxDatabindingViewDataBindingSafeUnboxViewModelNoResultLiveData = androidx.databinding.ViewDataBinding.safeUnbox(viewModelNoResultLiveDataGetValue);
            if((dirtyFlags & 0x7L) != 0) {
                if(androidxDatabindingViewDataBindingSafeUnboxViewModelNoResultLiveData) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }


                // read safeUnbox(viewModel.noResultLiveData.getValue()) ? @string/search_no_result : @string/search_not_allowed
                noResultLiveDataViewStateViewMboundView1AndroidStringSearchNoResultViewStateViewMboundView1AndroidStringSearchNotAllowed = ((androidxDatabindingViewDataBindingSafeUnboxViewModelNoResultLiveData) ? (mboundView1.getResources().getString(R.string.search_no_result)) : (mboundView1.getResources().getString(R.string.search_not_allowed)));
        }
        // For example, setViewModel leaves flags 0x2, and 0x2 & 0x7 is nonzero, so the text is
        // refreshed from the new view model.
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, noResultLiveDataViewStateViewMboundView1AndroidStringSearchNoResultViewStateViewMboundView1AndroidStringSearchNotAllowed);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.noResultLiveData
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): all (invalidateAll)
        flag 3 (0x8L): viewModel.noResultLiveData.getValue() is false
        flag 4 (0x10L): viewModel.noResultLiveData.getValue() is true
    flag mapping end*/
}
