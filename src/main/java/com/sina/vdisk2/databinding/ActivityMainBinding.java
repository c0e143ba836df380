/*
 * Declares the main layout's pager, bottom tabs and included title-bar binding, plus the
 * TitleBarModel variable that ActivityMainBindingImpl passes to that title bar.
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
 * Binding for R.layout.activity_main.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
    @NonNull
    public final androidx.viewpager.widget.ViewPager vpMain;

    @NonNull
    public final com.google.android.material.tabs.TabLayout tlMainBottom;

    /**
     * This is a binding of its own for the included layout, not a plain view.
     */
    @NonNull
    public final LayoutTitleBarBinding titleBar;

    /**
     * Holds the title-bar model under the id mainViewModel.
     */
    @Bindable
    protected com.sina.vdisk2.ui.main.TitleBarModel mMainViewModel;

    protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.viewpager.widget.ViewPager vpMain, com.google.android.material.tabs.TabLayout tlMainBottom, LayoutTitleBarBinding titleBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.vpMain = vpMain;
        this.tlMainBottom = tlMainBottom;
        this.titleBar = titleBar;
        // Registers the included title-bar binding as a child of this one.
        setContainedBinding(this.titleBar);
    }

    /**
     * Implementations also push the model into titleBar on the next binding pass.
     */
    public abstract void setMainViewModel(@Nullable com.sina.vdisk2.ui.main.TitleBarModel mainViewModel);

    @Nullable
    public com.sina.vdisk2.ui.main.TitleBarModel getMainViewModel() {
        return mMainViewModel;
    }

}
