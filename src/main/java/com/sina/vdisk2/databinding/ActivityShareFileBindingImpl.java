/*
 * Binds the share-file screen to a ShareFileViewModel and two callbacks. Setters and LiveData
 * handlers set bits in mDirtyFlags. executeBindings then reads the network-error, share-info and
 * loading LiveData whose bits are set and pushes them into the error page, the title bar and a
 * loading text view. Callbacks go straight to the error page, and the includes are executed last
 * so they see the new values.
 */
package com.sina.vdisk2.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.binding.ViewBindingAdapter;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.ui.main.TitleBarModel;
import com.sina.vdisk2.ui.search.ShareFileViewModel;

public class ActivityShareFileBindingImpl extends ActivityShareFileBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 (the root) holds layout_title_bar at slot 3, slot 1 (the FrameLayout) holds
        // error_page at slot 4, and the list sits at slot 5.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, 
            new String[] {"layout_title_bar"},
            new int[] {3},
            new int[] {R.layout.layout_title_bar});
        sIncludes.setIncludes(1, 
            new String[] {"error_page"},
            new int[] {4},
            new int[] {R.layout.error_page});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rv_share_files, 5);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final FrameLayout mboundView1;
    /**
     * Slot 2; its visibility follows viewModel.getLoading().
     */
    @NonNull
    private final AppCompatTextView mboundView2;
    // State
    private long mDirtyFlags = -1L;
    public ActivityShareFileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityShareFileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Five observer slots: 0 to 2 hold LiveData and 3 to 4 hold the includes, as dispatched in
        // onFieldChange.
        super(bindingComponent, root, 5
            , (ErrorPageBinding) bindings[4]
            , (RecyclerView) bindings[5]
            , (LayoutTitleBarBinding) bindings[3]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (FrameLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (AppCompatTextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Leaves only bit 0x100 set, so the first pass reads everything.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x100 appears in every mask executeBindings tests (0x120, 0x140, 0x181, 0x182,
                // 0x184), so one bit covers a full refresh.
                mDirtyFlags = 0x100L;
        }
        titleBar.invalidateAll();
        errorPage.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while this binding or either include has unbound changes.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (titleBar.hasPendingBindings()) {
            return true;
        }
        if (errorPage.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 14 maps to shareCallback, 12 to fileCallback and 48 to viewModel; other ids return
        // false and change nothing.
        if (14 == variableId) {
            setShareCallback((Callback<Object>) variable);
        }
        else if (12 == variableId) {
            setFileCallback((Callback<Object>) variable);
        }
        else if (48 == variableId) {
            setViewModel((ShareFileViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFileCallback(@Nullable Callback<Object> FileCallback) {
        this.mFileCallback = FileCallback;
        synchronized(this) {
            // Bit 0x40 feeds the 0x140 mask, so only the error page's refresh-click is rebound.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Override
    public void setShareCallback(@Nullable Callback<Object> ShareCallback) {
        this.mShareCallback = ShareCallback;
        synchronized(this) {
            // Bit 0x20 feeds the 0x120 mask, so only the error page's back-click is rebound.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable ShareFileViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x80 is in 0x181, 0x182 and 0x184, so a new view model re-reads and re-registers
            // all three LiveData, but not the callbacks.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // The owner is passed down so the includes observe LiveData on the same lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        titleBar.setLifecycleOwner(lifecycleOwner);
        errorPage.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot n sets bit 1<<n. Slot 0 is networkError, slot 1 shareInfo, slot 2 loading, slot 3
        // the title bar and slot 4 the error page. Only fieldId 0 marks a bit; any other fieldId
        // returns false.
        switch (localFieldId) {
            case 0 :
                return onLoadingChanged((MutableLiveData<Boolean>) object, fieldId);
            case 1 :
                return onStateChanged((MutableLiveData<TitleBarModel>) object, fieldId);
            case 2 :
                return onSelectionChanged((MutableLiveData<Boolean>) object, fieldId);
            case 3 :
                return onTitleBarChanged((LayoutTitleBarBinding) object, fieldId);
            case 4 :
                return onErrorPageChanged((ErrorPageBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Slot 0 is the LiveData registered from viewModel.getNetworkError().
     */
    private boolean onLoadingChanged(MutableLiveData<Boolean> ViewModelLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 1 is the LiveData registered from viewModel.getShareInfo().
     */
    private boolean onStateChanged(MutableLiveData<TitleBarModel> ViewModelState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 2 is the LiveData registered from viewModel.getLoading().
     */
    private boolean onSelectionChanged(MutableLiveData<Boolean> ViewModelSelection, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onTitleBarChanged(LayoutTitleBarBinding TitleBarBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onErrorPageChanged(ErrorPageBinding ErrorPageBinding, int fieldId) {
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
            // Snapshot and clear under the lock, so changes arriving mid-pass set new bits for
            // another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // shareVMCallback
        Callback<Object> shareVMCallback = mShareCallback;
        // fileVMCallback
        Callback<Object> fileVMCallback = mFileCallback;
        // viewModel
        ShareFileViewModel viewModel = mViewModel;
        // viewModel.networkError.get()
        Boolean viewModelNetworkErrorGet = null;
        // viewModel.loading.get()
        boolean viewModelLoadingGetUnboxViewModelLoadingGet = false;
        // viewModel.shareInfo.get()
        TitleBarModel viewModelShareInfoGet = null;

        // 0x120 is a full invalidation or a new shareCallback; 0x140 is a full invalidation or a
        // new fileCallback.
        long dirtySet280 = dirtyFlags & 0x120L;
        long dirtySet040 = dirtyFlags & 0x140L;
        // 0x187 is the union of the LiveData masks. For example, after only a loading change,
        // dirtyFlags is 0x4: 0x4 & 0x181 = 0 and 0x4 & 0x182 = 0, so only the loading block runs.
        if ((dirtyFlags & 0x187L) != 0) {

            if ((dirtyFlags & 0x181L) != 0) {
                // viewModel.networkError
                LiveData<Boolean> viewModelNetworkError = null;

                if (viewModel != null) {
                    // read viewModel.networkError
                    viewModelNetworkError = viewModel.getNetworkError();
                }
                // Re-registering, even with null, points slot 0 at the current LiveData, so an old
                // view model's LiveData no longer triggers rebinds.
                updateLiveDataRegistration(0, viewModelNetworkError);

                if (viewModelNetworkError != null) {
                    // read viewModel.networkError.get()
                    viewModelNetworkErrorGet = viewModelNetworkError.getValue();
                }
            }

            if ((dirtyFlags & 0x182L) != 0) {
                // viewModel.shareInfo
                LiveData<TitleBarModel> viewModelShareInfo = null;

                if (viewModel != null) {
                    // read viewModel.shareInfo
                    viewModelShareInfo = viewModel.getShareInfo();
                }
                updateLiveDataRegistration(1, viewModelShareInfo);

                if (viewModelShareInfo != null) {
                    // read viewModel.shareInfo.get()
                    viewModelShareInfoGet = viewModelShareInfo.getValue();
                }
            }

            if ((dirtyFlags & 0x184L) != 0) {
                // viewModel.loading
                LiveData<Boolean> viewModelLoading = null;
                // viewModel.loading.get()
                Boolean viewModelLoadingGet = null;

                if (viewModel != null) {
                    // read viewModel.loading
                    viewModelLoading = viewModel.getLoading();
                }
                // Slot 2 now follows this view model's loading LiveData.
                updateLiveDataRegistration(2, viewModelLoading);

                if (viewModelLoading != null) {
                    // read viewModel.loading.get()
                    viewModelLoadingGet = viewModelLoading.getValue();
                }

                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.loading.get())
                viewModelLoadingGetUnboxViewModelLoadingGet = ViewDataBinding.safeUnbox(viewModelLoadingGet);
            }
        }
        if ((dirtyFlags & 0x181L) != 0) {
            // A possibly-null Boolean goes straight into the include's visible variable.
            this.errorPage.setVisible(viewModelNetworkErrorGet);
        }
        if (dirtySet280 != 0) {
            // shareCallback becomes the error page's back-click handler.
            this.errorPage.setOnBackClick(shareVMCallback);
        }
        if (dirtySet040 != 0) {
            // fileCallback becomes the error page's refresh-click handler.
            this.errorPage.setOnRefreshClick(fileVMCallback);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            // setVisibleOrGone shows the text view for true and removes it from layout for false.
            ViewBindingAdapter.setVisibleOrGone(this.mboundView2, viewModelLoadingGetUnboxViewModelLoadingGet);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            this.titleBar.setViewModel(viewModelShareInfoGet);
        }
        // The includes bind after receiving this pass's values.
        executeBindingsOn(titleBar);
        executeBindingsOn(errorPage);
    }
}
