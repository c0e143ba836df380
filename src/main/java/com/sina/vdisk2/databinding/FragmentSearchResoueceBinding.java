/*
 * Holds typed references to the find-resources tab: the search bar layout, a swipe-refresh
 * container around the hot files list, and the included error page binding. It declares three
 * variables, a view model and two callbacks, whose setters are left abstract for the subclass that
 * stores them and pushes them into the error page. The error page is registered as a contained
 * binding so that rebinds and invalidation reach it.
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
 * Binding for R.layout.fragment_search_resouece.
 */
public abstract class FragmentSearchResoueceBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.RelativeLayout rlSearch;

    @NonNull
    public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout srlHotFile;

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView rvHotFiles;

    @NonNull
    public final ErrorPageBinding errorPage;

    /**
     * The view model supplies the network error LiveData that decides, through the subclass,
     * whether the error page is visible.
     */
    @Bindable
    protected com.sina.vdisk2.ui.search.SearchResourceViewModel mViewModel;

    /**
     * This callback is handed to the error page's refresh click handler and may be null.
     */
    @Bindable
    protected com.sina.mail.lib.common.callback.Callback<java.lang.Object> mRefreshCallback;

    /**
     * Despite its name, the subclass binds this callback to the error page's back click handler.
     */
    @Bindable
    protected com.sina.mail.lib.common.callback.Callback<java.lang.Object> mRetryCallback;

    protected FragmentSearchResoueceBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.RelativeLayout rlSearch, androidx.swiperefreshlayout.widget.SwipeRefreshLayout srlHotFile, androidx.recyclerview.widget.RecyclerView rvHotFiles, ErrorPageBinding errorPage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rlSearch = rlSearch;
        this.srlHotFile = srlHotFile;
        this.rvHotFiles = rvHotFiles;
        this.errorPage = errorPage;
        // Registering the include lets this binding's passes run the error page's own bindings.
        setContainedBinding(this.errorPage);
    }

    public abstract void setViewModel(@Nullable com.sina.vdisk2.ui.search.SearchResourceViewModel viewModel);

    @Nullable
    public com.sina.vdisk2.ui.search.SearchResourceViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setRefreshCallback(@Nullable com.sina.mail.lib.common.callback.Callback<java.lang.Object> refreshCallback);

    @Nullable
    public com.sina.mail.lib.common.callback.Callback<java.lang.Object> getRefreshCallback() {
        return mRefreshCallback;
    }

    public abstract void setRetryCallback(@Nullable com.sina.mail.lib.common.callback.Callback<java.lang.Object> retryCallback);

    @Nullable
    public com.sina.mail.lib.common.callback.Callback<java.lang.Object> getRetryCallback() {
        return mRetryCallback;
    }

}
