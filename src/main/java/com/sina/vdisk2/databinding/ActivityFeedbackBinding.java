/*
 * Holds the typed views of the feedback screen and its bindable FeedBackActivity. A subclass
 * passes the views in through this constructor and implements setActivity.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityFeedbackBinding extends ViewDataBinding {

    /**
     * Set only through the subclass's setActivity and read back by getActivity; it is null until
     * then.
     */
    @Bindable
    protected com.sina.vdisk2.ui.auth.FeedBackActivity mActivity;
    @NonNull
    public final androidx.appcompat.widget.AppCompatEditText editTextOne;
    @NonNull
    public final androidx.appcompat.widget.AppCompatEditText editTextTwo;
    @NonNull
    public final com.sina.vdisk2.databinding.LayoutTitleBarBinding layoutTitleBar;
    @NonNull
    public final android.widget.LinearLayout rootLayout;

    protected ActivityFeedbackBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.LinearLayout rootLayout
        , android.view.View view2
        , androidx.appcompat.widget.AppCompatEditText editTextOne
        , androidx.appcompat.widget.AppCompatEditText editTextTwo
        , android.widget.LinearLayout llImg
        , androidx.recyclerview.widget.RecyclerView recyclerView
        , com.sina.vdisk2.databinding.LayoutTitleBarBinding layoutTitleBar
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.editTextOne = editTextOne;
        this.editTextTwo = editTextTwo;
        this.layoutTitleBar = layoutTitleBar;
        // Registers the title bar binding as contained in this one, so its rebind requests go
        // through this binding.
        setContainedBinding(this.layoutTitleBar);
    }
    /**
     * Declared here and implemented by the subclass, which is expected to store the activity and
     * schedule a rebind.
     */
    public abstract void setActivity(@Nullable com.sina.vdisk2.ui.auth.FeedBackActivity activity);

    /**
     * Returns the last activity passed to setActivity, or null if none has been set.
     */
    @Nullable
    public com.sina.vdisk2.ui.auth.FeedBackActivity getActivity() {
        return mActivity;
    }
}
