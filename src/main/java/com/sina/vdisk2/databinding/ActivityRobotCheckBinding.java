/*
 * Gives the robot check screen typed access to its WebView and its included title-bar binding,
 * plus a bindable activity variable. The subclass implements setActivity, which stores the
 * activity and schedules a rebind. getActivity returns the stored value, which is null until
 * setActivity runs.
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
 * Binding for R.layout.activity_robot_check.
 */
public abstract class ActivityRobotCheckBinding extends ViewDataBinding {
    @NonNull
    public final android.webkit.WebView webview;

    @NonNull
    public final LayoutTitleBarBinding titleBar;

    /**
     * Written by the implementation's setActivity. executeBindings reads it to reach the title bar
     * state.
     */
    @Bindable
    protected com.sina.vdisk2.ui.auth.RobotCheckActivity mActivity;

    protected ActivityRobotCheckBinding(Object _bindingComponent, View _root, int _localFieldCount, android.webkit.WebView webview, LayoutTitleBarBinding titleBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.webview = webview;
        this.titleBar = titleBar;
        setContainedBinding(this.titleBar);
    }

    /**
     * Implementations must store the activity in mActivity and request a rebind so the title bar
     * picks up the new source.
     */
    public abstract void setActivity(@Nullable com.sina.vdisk2.ui.auth.RobotCheckActivity activity);

    @Nullable
    public com.sina.vdisk2.ui.auth.RobotCheckActivity getActivity() {
        return mActivity;
    }

}
