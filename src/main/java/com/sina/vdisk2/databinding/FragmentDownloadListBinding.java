/*
 * Declares a binding whose only bindable state is a VipBannerController, stored by a subclass's
 * setter and returned by getViewModel; the RecyclerView passed to the constructor is not kept.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.vdisk2.ui.renewal.VipBannerController;

public abstract class FragmentDownloadListBinding extends ViewDataBinding {
    @Bindable
    protected VipBannerController mViewModel;

    protected FragmentDownloadListBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView rvDownloadList) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setViewModel(@Nullable VipBannerController viewModel);

    @Nullable
    public VipBannerController getViewModel() {
        return mViewModel;
    }
}
