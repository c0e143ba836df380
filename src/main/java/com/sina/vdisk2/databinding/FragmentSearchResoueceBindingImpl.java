/*
 * Keeps the error page of the find-resources tab in step with three variables. The view model's
 * network error LiveData is observed in slot 0, and its value drives the error page's visibility.
 * The refresh and retry callbacks go to the page's refresh and back click handlers. Each setter
 * raises its own dirty bit and invalidateAll raises bit 0x10. executeBindings runs only the blocks
 * whose mask meets the bits it took, then runs the error page's own bindings.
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
 * Binds the find-resources tab: the error page shows while the view model reports a network error, and its two buttons run the given callbacks.
 */
public class FragmentSearchResoueceBindingImpl extends FragmentSearchResoueceBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Seven slots are mapped: root 0, search bar 1, a text view 2, refresh layout 3, list 4, a
        // FrameLayout at 5 holding the error page include, and the error page binding at 6.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(5,
            new String[] {"error_page"},
            new int[] {6},
            new int[] {R.layout.error_page});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rl_search, 1);
        sViewsWithIds.put(R.id.srlHotFile, 3);
        sViewsWithIds.put(R.id.rv_hot_files, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * The text view at slot 2 is held only so that its tag can be cleared; no expression in
     * executeBindings touches it.
     */
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView2;
    @NonNull
    private final android.widget.FrameLayout mboundView5;

    public FragmentSearchResoueceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentSearchResoueceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves slot 0 for the network error LiveData.
        super(bindingComponent, root, 1
            , (android.widget.RelativeLayout) bindings[1]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (ErrorPageBinding) bindings[6]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (androidx.appcompat.widget.AppCompatTextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView5 = (android.widget.FrameLayout) bindings[5];
        this.mboundView5.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x10 is part of all three masks, 0x13, 0x14 and 0x18, so a full invalidation
                // reruns every block.
                mDirtyFlags = 0x10L;
        }
        // The error page keeps separate flags, so it is invalidated on its own.
        errorPage.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending error page work counts as pending here, because executeBindings runs it.
        if (errorPage.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.sina.vdisk2.ui.search.SearchResourceViewModel) variable);
        }
        else if (BR.refreshCallback == variableId) {
            setRefreshCallback((com.sina.mail.lib.common.callback.Callback<java.lang.Object>) variable);
        }
        else if (BR.retryCallback == variableId) {
            setRetryCallback((com.sina.mail.lib.common.callback.Callback<java.lang.Object>) variable);
        }
        else {
            // Any id outside the three variables returns false.
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.sina.vdisk2.ui.search.SearchResourceViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // Bit 0x2 lies only in mask 0x13, so a new view model reruns just the visibility block
            // and re-registers its LiveData.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    public void setRefreshCallback(@Nullable com.sina.mail.lib.common.callback.Callback<java.lang.Object> refreshCallback) {
        this.mRefreshCallback = refreshCallback;
        synchronized(this) {
            // Bit 0x4 lies only in mask 0x14, so only the refresh handler is rebound.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.refreshCallback);
        super.requestRebind();
    }

    public void setRetryCallback(@Nullable com.sina.mail.lib.common.callback.Callback<java.lang.Object> retryCallback) {
        this.mRetryCallback = retryCallback;
        synchronized(this) {
            // Bit 0x8 lies only in mask 0x18, so only the back handler is rebound.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.retryCallback);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The owner is forwarded so that the error page observes its data with the same lifecycle.
        errorPage.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Only slot 0, the network error LiveData registered in executeBindings, is observed;
            // other slots return false.
            case 0 :
                return onViewModelNetworkErrorStateChange((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onViewModelNetworkErrorStateChange(androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelNetworkErrorState, int fieldId) {
        // Only a BR._all change marks bit 0x1. The visibility block then reruns and reads the
        // LiveData's current value.
        if (fieldId == BR._all) {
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
            // The flags are taken and cleared under the lock, so changes made during the pass set
            // new bits for a later pass.
            mDirtyFlags = 0;
        }
        com.sina.vdisk2.ui.search.SearchResourceViewModel viewModel = mViewModel;
        com.sina.mail.lib.common.callback.Callback<java.lang.Object> refreshCallback = mRefreshCallback;
        com.sina.mail.lib.common.callback.Callback<java.lang.Object> retryCallback = mRetryCallback;
        java.lang.Boolean error = null;

        if ((dirtyFlags & 0x13L) != 0) {
            // A null view model gives a null state. Registering null drops any earlier LiveData
            // from slot 0 and leaves error null.
            androidx.lifecycle.MutableLiveData<java.lang.Boolean> state = viewModel != null ? viewModel.getNetworkErrorState() : null;
            updateLiveDataRegistration(0, state);
            if (state != null) {
                error = state.getValue();
            }
            // error may be null as well as true or false, and it is passed as is. Example: a
            // LiveData update sets 0x1, and 0x1 & 0x13 is nonzero, so the new value reaches the
            // page.
            this.errorPage.setVisible(error);
        }

        if ((dirtyFlags & 0x14L) != 0) {
            // The callback is passed on even when it is null.
            this.errorPage.setOnRefreshClick(refreshCallback);
        }

        if ((dirtyFlags & 0x18L) != 0) {
            // The retry callback is bound to the error page's back click, not to a refresh action.
            this.errorPage.setOnBackClick(retryCallback);
        }
        // This runs after visibility and both handlers were set, so the error page binds them in
        // the same pass.
        executeBindingsOn(errorPage);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModelNetworkErrorState
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): refreshCallback
        flag 3 (0x8L): retryCallback
        flag 4 (0x10L): null
    flag mapping end*/
    //end
}
