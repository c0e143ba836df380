/*
 * Maps the share-file search layout's views into fields and keeps one text view's visibility in
 * step with a Boolean LiveData taken from the view model. Setting the view model, or a change in
 * that LiveData, ORs a bit into mDirtyFlags and asks for a rebind. executeBindings later takes and
 * clears the flags under the object lock, and re-reads the LiveData only when a relevant bit is
 * set. The LiveData is watched through observable slot 0, so switching view models moves the
 * observer to the new view model's LiveData.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.binding.ViewBindingAdapter;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.ui.search.SearchShareFileViewModel;

/**
 * Binds the share-file search layout to a SearchShareFileViewModel. The only bound expression
 * shows or hides the text view in slot 1 from viewModel.pageLoadingLiveData.
 */
public class ActivityShareFileSearchBindingImpl extends ActivityShareFileSearchBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // These views are reached by id rather than by binding tag, and each gets a fixed index in
        // the bindings array; indices 0 and 1 are filled from the tagged root and the tagged text
        // view.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.fileSearchEtBg, 2);
        sViewsWithIds.put(R.id.fileSearchIc, 3);
        sViewsWithIds.put(R.id.etFileSearch, 4);
        sViewsWithIds.put(R.id.btnFileSearchClean, 5);
        sViewsWithIds.put(R.id.tvFileSearchCancel, 6);
        sViewsWithIds.put(R.id.rv_search_result, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView1;

    public ActivityShareFileSearchBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array holds 8 entries, indices 0 through 7, which matches the highest index put into
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityShareFileSearchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot is reserved, the slot 0 used for the LiveData in executeBindings;
        // each cast must match the view type found at that index in the layout.
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[4]
            , (View) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag that mapBindings used to find this view, now that the view is held in a
        // field.
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.appcompat.widget.AppCompatTextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings applies the initial visibility.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The flags are replaced rather than ORed: 0x10 alone is enough because every mask
                // in executeBindings includes it.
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
        // Variable ids are compared with fixed constants; an unknown id returns false so the
        // caller can tell that the variable does not belong to this layout.
        if (14 == variableId) {
            setResultCallback((Callback<Object>) variable);
        }
        else if (12 == variableId) {
            setSearchCallback((Callback<Object>) variable);
        }
        else if (48 == variableId) {
            setViewModel((SearchShareFileViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setResultCallback(@Nullable Callback<Object> ResultCallback) {
    }
    @Override
    public void setSearchCallback(@Nullable Callback<Object> SearchCallback) {
    }
    @Override
    public void setViewModel(@Nullable SearchShareFileViewModel ViewModel) {
        // The field is written before the flag is raised and the rebind is requested, so the
        // rebind reads the new view model.
        this.mSearchViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the LiveData registered in executeBindings; changes on any other slot
                // are ignored.
                return onCanClearChanged((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onCanClearChanged(androidx.lifecycle.MutableLiveData<java.lang.Boolean> CanClear, int fieldId) {
        switch (fieldId) {
            // fieldId 0 means the LiveData's value changed; returning true tells the framework a
            // rebind is needed.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing the flags in one locked step means that a change arriving during
            // binding sets a fresh bit and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> canClear = null;
        boolean viewModelCanClearGetValueBoolean = false;
        com.sina.vdisk2.ui.search.SearchShareFileViewModel viewModel = mSearchViewModel;
        // 0x19 is 0x1 | 0x8 | 0x10, that is a LiveData change, a new view model or invalidate all.
        // For example, after invalidateAll the flags are 0x10, and 0x10 & 0x19 is non-zero, so the
        // value is read again.
        if ((dirtyFlags & 0x19L) != 0) {



                if (viewModel != null) {
                    // read viewModel.pageLoadingLiveData
                    canClear = viewModel.getPageLoadingLiveData();
                }
                // Registering null when there is no view model removes any observer left on the
                // previous LiveData.
                updateLiveDataRegistration(0, canClear);


                // When there is no LiveData or its value is null, safeUnbox yields false, and
                // false is what the text view receives.
                if (canClear != null) {
                    // read viewModel.canClear.getValue()
                    viewModelCanClearGetValueBoolean = ViewDataBinding.safeUnbox(canClear.getValue());
                }
        }
        if ((dirtyFlags & 0x19L) != 0) {

            ViewBindingAdapter.setVisibleOrGone(this.mboundView1, viewModelCanClearGetValueBoolean);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: viewModel.canClear
        0x8L: viewModel
        0x10L: invalidate all
    */
}
