/*
 * Holds typed references to the system permission settings screen: a RecyclerView for the
 * permission list and the included toolbar binding, with no data variables. The constructor
 * registers the toolbar as a contained binding so that invalidation, pending checks and rebinds
 * can reach it through this parent binding.
 */
package com.sina.vdisk2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;

/**
 * Binding for R.layout.activity_system_permission_setting.
 */
public abstract class ActivitySystemPermissionSettingBinding extends ViewDataBinding {
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView rvPermission;

    /**
     * This field holds the binding of the included toolbar layout rather than a plain view, so it
     * has its own bindings and lifecycle handling.
     */
    @NonNull
    public final LayoutToolbarPermissionBinding toolbarBinding;

    protected ActivitySystemPermissionSettingBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.recyclerview.widget.RecyclerView rvPermission, LayoutToolbarPermissionBinding toolbarBinding) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rvPermission = rvPermission;
        this.toolbarBinding = toolbarBinding;
        setContainedBinding(this.toolbarBinding);
    }

}
