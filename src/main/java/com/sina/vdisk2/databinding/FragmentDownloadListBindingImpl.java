/*
 * Binds the download list layout, whose root includes the renewal reminder layout, by passing its
 * VipBannerController down to that included binding. Setting the controller marks bit 0x1 and
 * requests a rebind. executeBindings clears the bits under a lock and hands the controller on when
 * that bit or the full-refresh bit 0x2 is set. It then runs the included binding's pending work.
 */
package com.sina.vdisk2.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.vdisk2.BR;
import com.sina.VDisk.R;
import com.sina.vdisk2.ui.renewal.VipBannerController;

public class FragmentDownloadListBindingImpl extends FragmentDownloadListBinding {


    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final SparseIntArray viewsWithIds;

    static {
        // Three slots: 0 the root, 1 the included reminder layout, 2 the list found by its id.
        includes = new ViewDataBinding.IncludedLayouts(3);
        includes.setIncludes(0, new String[]{"layout_renewal_remind"}, new int[]{1}, new int[]{R.layout
                .layout_renewal_remind});
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.rvDownloadList, 2);
    }

    @Nullable
    private final LayoutRenewalRemindBinding mboundView0;
    @NonNull
    private final LinearLayout root;
    private long mDirtyFlags = -1L;

    public FragmentDownloadListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, viewsWithIds));
    }

    private FragmentDownloadListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (RecyclerView) bindings[2]);
        this.mboundView0 = (LayoutRenewalRemindBinding) bindings[1];
        // Registers the included binding as contained in this one.
        setContainedBinding(this.mboundView0);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable VipBannerController ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only the full-refresh bit and also invalidates the included binding, so both
            // rebind everything on the next pass.
            mDirtyFlags = 0x2L;
        }
        mboundView0.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included reminder also counts as pending here.
        if (mboundView0.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; any other id returns false.
        if (BR.viewModel == variableId) {
            setViewModel((VipBannerController) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed on so the included layout observes with the same lifecycle owner.
        mboundView0.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local observable fields exist, so no change is ever reported.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        VipBannerController viewModel = mViewModel;
        // 0x3 is the view model bit or the full-refresh bit; with neither set, the included
        // binding keeps its current controller.
        if ((dirtyFlags & 0x3L) != 0) {

            this.mboundView0.setViewModel(viewModel);
        }
        // Runs the included binding's pending work within this pass.
        ViewDataBinding.executeBindingsOn(mboundView0);
    }

}
