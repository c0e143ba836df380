/*
 * Base type for the guide screen binding. It holds the guide view model and a page callback as
 * bindable variables and exposes the root RelativeLayout. Setting the variables is left to the
 * implementation, which schedules the rebind.
 */
package com.sina.vdisk2.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.sina.mail.lib.common.callback.Callback;
import com.sina.mail.lib.common.widget.InkPageIndicator;
import com.sina.vdisk2.ui.common.GuideViewModel;

public abstract class ActivityGuideBinding extends ViewDataBinding {

    @Bindable
    protected GuideViewModel mguideViewModel;
    /**
     * Read when a tap arrives, not during binding passes.
     */
    @Bindable
    protected Callback<Integer> mpageListener;

    @NonNull
    public final RelativeLayout rootLayout;

    protected ActivityGuideBinding(Object bindingComponent, View root, int localFieldCount
                                                 , RelativeLayout rootLayout, InkPageIndicator indicator, ViewPager vpGuide) {
        super(bindingComponent, root, localFieldCount);
                this.rootLayout = rootLayout;
    }
    public abstract void setPageListener(@Nullable Callback<Integer> PageListener);

    public abstract void setGuideViewModel(@Nullable GuideViewModel GuideViewModel);

    /**
     * Returns the last value set, which may be null.
     */
    @Nullable
    public GuideViewModel getGuideViewModel() {
        return mguideViewModel;
    }

    @Nullable
    public Callback<Integer> getPageListener() {
        return mpageListener;
    }
}
