/*
 * Base of the subscriptions binding: a subclass passes in the views and implements the three
 * setters, while the getters here just return the stored fields. Both included layouts come in as
 * bindings, not views, and the constructor registers them as children.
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
import com.sina.vdisk2.ui.search.MySubscriptionsViewModel;

/**
 * Binding for R.layout.activity_my_subscriptions: the included error page and title bar, the list
 * and its refresh layout, with the view model and the refresh and load-more callbacks.
 */
public abstract class ActivityMySubscriptionsBinding extends ViewDataBinding {
    /**
     * A binding of the included error page; the page's views are reached through it.
     */
    @NonNull
    public final ErrorPageBinding errorPageBinding;

    @NonNull
    public final RecyclerView rvSubscriptions;

    @NonNull
    public final SwipeRefreshLayout refreshLayout;

    @NonNull
    public final LayoutTitleBarBinding titleBarBinding;

    /**
     * Starts null; the getter returns whatever the subclass has stored here.
     */
    @Bindable
    protected Callback<Object> mLoadMoreCallback;

    @Bindable
    protected Callback<Object> mRefreshCallback;

    @Bindable
    protected MySubscriptionsViewModel mViewModel;

    /**
     * Each included binding is registered as a child right after it is stored, so errorPageBinding
     * and titleBarBinding both belong to this binding.
     */
    protected ActivityMySubscriptionsBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ErrorPageBinding errorPageBinding, RecyclerView rvSubscriptions, SwipeRefreshLayout refreshLayout,
            LayoutTitleBarBinding titleBarBinding) {
        super(_bindingComponent, _root, _localFieldCount);
        this.errorPageBinding = errorPageBinding;
        setContainedBinding(this.errorPageBinding);
        this.rvSubscriptions = rvSubscriptions;
        this.refreshLayout = refreshLayout;
        this.titleBarBinding = titleBarBinding;
        setContainedBinding(this.titleBarBinding);
    }

    /**
     * Abstract: the subclass decides how a new callback is stored and bound, and the getter reads
     * mLoadMoreCallback.
     */
    public abstract void setLoadMoreCallback(@Nullable Callback<Object> loadMoreCallback);

    @Nullable
    public Callback<Object> getLoadMoreCallback() {
        return mLoadMoreCallback;
    }

    public abstract void setRefreshCallback(@Nullable Callback<Object> refreshCallback);

    @Nullable
    public Callback<Object> getRefreshCallback() {
        return mRefreshCallback;
    }

    public abstract void setViewModel(@Nullable MySubscriptionsViewModel viewModel);

    @Nullable
    public MySubscriptionsViewModel getViewModel() {
        return mViewModel;
    }
}
