/*
 * Holds typed references to the shutdown-notice screen's views: the notice text view, the confirm
 * button and the included title bar binding. It also declares the activity variable, whose setter
 * is left abstract for the subclass that stores it and binds it. The constructor registers the
 * title bar as a contained binding so that rebinds and invalidation reach it through this binding.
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
 * Binding for R.layout.activity_shutdown_show.
 */
public abstract class ActivityShutdownShowBinding extends ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView noticeText;

    @NonNull
    public final android.widget.Button btnConfirm;

    @NonNull
    public final LayoutTitleBarBinding titleBar;

    /**
     * Backing field for the activity variable. The subclass's setActivity writes it, and both the
     * binding pass and the button click read it, so it may be null until the activity is set.
     */
    @Bindable
    protected com.sina.vdisk2.ui.auth.shutdown.ShutdownShowActivity mActivity;

    protected ActivityShutdownShowBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatTextView noticeText, android.widget.Button btnConfirm, LayoutTitleBarBinding titleBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.noticeText = noticeText;
        this.btnConfirm = btnConfirm;
        this.titleBar = titleBar;
        // Registering the include here means the title bar binding is already known to the parent
        // before the first binding pass.
        setContainedBinding(this.titleBar);
    }

    public abstract void setActivity(@Nullable com.sina.vdisk2.ui.auth.shutdown.ShutdownShowActivity activity);

    @Nullable
    public com.sina.vdisk2.ui.auth.shutdown.ShutdownShowActivity getActivity() {
        return mActivity;
    }

}
