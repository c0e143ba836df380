/*
 * Base binding for the share user screen. It keeps the included error page and title bar bindings,
 * the swipe refresh layout, and three bindable variables: two callbacks and a ShareUserViewModel.
 * A subclass implements the setters, while the getters return the last stored values.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.ui.search.ShareUserViewModel;

public abstract class ActivityShareUserBinding extends ViewDataBinding {
    @NonNull
    public final ErrorPageBinding errorPage;
    @NonNull
    public final SwipeRefreshLayout refreshLayout;
    @NonNull
    public final LayoutTitleBarBinding titleBar;
    /**
     * The subclass hands this to the error page as its refresh click handler.
     */
    @Bindable
    protected Callback<Object> refreshListener;
    @Bindable
    protected ShareUserViewModel viewModel;
    /**
     * The subclass hands this to the error page as its back click handler.
     */
    @Bindable
    protected Callback<Object> retryListener;

    protected ActivityShareUserBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ErrorPageBinding errorPage, RecyclerView shareFilesView,
            SwipeRefreshLayout refreshLayout, LayoutTitleBarBinding titleBar) {
        // The local field count sizes the observable slots that the subclass uses for its LiveData
        // and contained bindings.
        super(_bindingComponent, _root, _localFieldCount);
        this.errorPage = errorPage;
        // Both included bindings are linked to this one, so their rebind requests are routed
        // through it.
        setContainedBinding(this.errorPage);
        this.refreshLayout = refreshLayout;
        this.titleBar = titleBar;
        setContainedBinding(this.titleBar);
    }

    public abstract void setRefreshListener(@Nullable Callback<Object> refreshListener);

    public abstract void setViewModel(@Nullable ShareUserViewModel viewModel);

    public abstract void setRetryListener(@Nullable Callback<Object> retryListener);

    @Nullable
    public Callback<Object> getRefreshListener() {
        return refreshListener;
    }

    @Nullable
    public ShareUserViewModel getViewModel() {
        return viewModel;
    }

    @Nullable
    public Callback<Object> getRetryListener() {
        return retryListener;
    }
}
