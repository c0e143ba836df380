/*
 * Concrete binding for the file list layout. A setter records its change as one bit in mDirtyFlags
 * and requests a rebind; executeBindings later takes and clears those bits under the object lock
 * and pushes only the affected values into the views and the two included layouts. The view
 * model's loading LiveData is observed as local field 1, and refreshListener writes the
 * swipe-refresh state back into it, making the refresh indicator two-way. The title bar and
 * renewal-remind bindings are invalidated, checked for pending work and given the lifecycle owner
 * together with this one.
 */
package com.sina.vdisk2.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.binding.OnViewClickListener;
import com.sina.mail.lib.common.binding.support.SwipeRefreshBindings;
import com.sina.vdisk2.ui.file.FileViewModel;
import com.sina.vdisk2.ui.renewal.VipBannerController;

public class FragmentFileListBindingImpl extends FragmentFileListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Five view slots in all; the two layouts included under the root view (slot 0) land in
        // slots 2 and 3.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"item_file_title_bar", "layout_renewal_remind"},
            new int[] {2, 3},
            new int[] {R.layout.item_file_title_bar,
                R.layout.layout_renewal_remind});
        sViewsWithIds = new SparseIntArray();
        // The recycler view has no bound expression, so it is found by id and placed in slot 4.
        sViewsWithIds.put(R.id.rvMainFileList, 4);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    @Nullable
    private final LayoutRenewalRemindBinding mboundView3;

    public FragmentFileListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and fills a five-element array indexed by the
        // slot numbers above; the private constructor then casts each slot to its field.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentFileListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observed local fields: 0 for the title bar binding and 1 for
        // viewModel.loading, matching the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (ItemFileTitleBarBinding) bindings[2]
            , (RecyclerView) bindings[4]
            , (SwipeRefreshLayout) bindings[1]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the marker tag the layout used so mapBindings could find this view, now that the
        // view is held in a field.
        this.mboundView0.setTag(null);
        this.mboundView3 = (LayoutRenewalRemindBinding) bindings[3];
        setContainedBinding(this.mboundView3);
        this.refreshLayout.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first executeBindings pushes every value and attaches the
        // refresh listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than ORed: every mask tested in executeBindings includes 0x20,
                // so this single bit re-runs every branch.
                mDirtyFlags = 0x20L;
        }
        // The nested bindings keep their own dirty state, so they must be invalidated separately.
        titleBar.invalidateAll();
        mboundView3.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // There is work pending if this binding or either nested binding still has dirty bits.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (titleBar.hasPendingBindings()) {
            return true;
        }
        if (mboundView3.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        titleBar.setLifecycleOwner(lifecycleOwner);
        mboundView3.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // These ids are the same values the setters pass to notifyPropertyChanged (35 fileList, 23
        // viewModel, 20 renewalRemind); any other id returns false, meaning the variable is not
        // part of this layout.
        if (35 == variableId) {
            setFileList((OnViewClickListener) variable);
        }
        else if (23 == variableId) {
            setViewModel((FileViewModel) variable);
        }
        else if (20 == variableId) {
            setRenewalRemind((VipBannerController) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFileList(@Nullable OnViewClickListener FileList) {
        this.mFileList = FileList;
        synchronized(this) {
            // Bit 0x4 is tested with mask 0x24, which passes the listener to the title bar.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(35);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable FileViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x8 is part of mask 0x2a, so a new view model causes its loading LiveData to be
            // read again and re-registered.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }
    @Override
    public void setRenewalRemind(@Nullable VipBannerController RenewalRemind) {
        this.mRenewalRemind = RenewalRemind;
        synchronized(this) {
            // Bit 0x10 is part of mask 0x30, which forwards the controller to the renewal-remind
            // layout.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(20);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids match the slots registered for the title bar (0) and the loading
        // LiveData (1); returning true tells the base class a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeTitleBar((ItemFileTitleBarBinding) object, fieldId);
            case 1 :
                return onChangeViewModelLoading((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTitleBar(ItemFileTitleBarBinding TitleBar, int fieldId) {
        // Only fieldId 0 counts as a change here; any other id returns false and schedules
        // nothing.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelLoading(MutableLiveData<Boolean> ViewModelLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock means a change that arrives during this pass sets
            // fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        OnViewClickListener fileList = mFileList;
        FileViewModel viewModel = mViewModel;
        VipBannerController renewalRemind = mRenewalRemind;
        boolean viewModelLoadingUnboxViewModelLoadingGetValue = false;

        // Mask 0x2a = viewModel.loading (0x2) | viewModel (0x8) | full rebind (0x20).
        if ((dirtyFlags & 0x2aL) != 0) {
            MutableLiveData<Boolean> viewModelLoading = null;
            if (viewModel != null) {
                // read viewModel.loading
                viewModelLoading = viewModel.getLoadingLive();
            }
            // Observes whichever loading LiveData is current as local field 1, replacing any
            // earlier registration, so later value changes call onChangeViewModelLoading.
            updateLiveDataRegistration(1, viewModelLoading);

            Boolean viewModelLoadingGetValue = null;
            if (viewModelLoading != null) {
                // read viewModel.loading.getValue()
                viewModelLoadingGetValue = viewModelLoading.getValue();
            }
            // safeUnbox turns a null Boolean into false, so a missing view model or an unset value
            // leaves the layout not refreshing.
            viewModelLoadingUnboxViewModelLoadingGetValue = ViewDataBinding.safeUnbox(viewModelLoadingGetValue);
        }
        if ((dirtyFlags & 0x24L) != 0) {
            // Example: after only setFileList, dirtyFlags is 0x4, and 0x4 & 0x24 is nonzero, so
            // this branch and the nested executes are the only work done.
            titleBar.setModel(fileList);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            this.mboundView3.setViewModel(renewalRemind);
        }
        if ((dirtyFlags & 0x2aL) != 0) {
            SwipeRefreshBindings.setSrlRefreshing(this.refreshLayout, viewModelLoadingUnboxViewModelLoadingGetValue);
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // Attached only on a full rebind, because the listener reads mViewModel each time it
            // fires instead of capturing a view model.
            SwipeRefreshBindings.setSrlRefreshingListener(this.refreshLayout, refreshListener);
        }
        // Nested bindings execute last so they pick up the model values set just above.
        executeBindingsOn(titleBar);
        executeBindingsOn(mboundView3);
    }
    // Listener Stub Implementations
    private InverseBindingListener refreshListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the refresh state of the layout back into viewModel.loading
            boolean callbackArg0 = SwipeRefreshBindings.getSrlRefreshing(refreshLayout);
            // Uses the view model current at the moment the user pulls; if there is no view model
            // or no LiveData, the new state is dropped.
            FileViewModel viewModel = mViewModel;
            boolean viewModelLoadingJavaLangObjectNull = false;
            MutableLiveData<Boolean> viewModelLoading = null;

            viewModelLoadingJavaLangObjectNull = (viewModel) != (null);
            if (viewModelLoadingJavaLangObjectNull) {
                viewModelLoading = viewModel.getLoadingLive();

                viewModelLoadingJavaLangObjectNull = (viewModelLoading) != (null);
                if (viewModelLoadingJavaLangObjectNull) {
                    viewModelLoading.setValue(callbackArg0);
                }
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: titleBar
        0x2L: viewModel.loading
        0x4L: fileList
        0x8L: viewModel
        0x10L: renewalRemind
        0x20L: full rebind
    flag mapping end*/
}
