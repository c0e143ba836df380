/*
 * Binds the share user screen to a ShareUserViewModel and two callbacks. Four LiveData values from
 * the view model drive the error page visibility, the title bar model, a loading-more text view
 * and the swipe refresh indicator, while the two callbacks become the error page's click handlers.
 * Refreshing is two-way: the view model's loading value sets the indicator, and
 * refreshChangeListener writes the layout's refreshing state back into loading. Setters and
 * LiveData callbacks OR bits into mDirtyFlags and request a rebind; executeBindings consumes those
 * bits and finally runs the title bar and error page bindings.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.binding.ViewBindingAdapter;
import com.sina.mail.lib.common.binding.support.SwipeRefreshBindings;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.ui.main.TitleBarModel;
import com.sina.vdisk2.ui.search.ShareUserViewModel;

public class ActivityShareUserBindingImpl extends ActivityShareUserBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are seven slots: the root at index 0 includes layout_title_bar at index 4, and the
        // frame at index 2 includes error_page at index 5.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(0
            , new String[] {"layout_title_bar"}
            , new int[] {4}
            , new int[] {R.layout.layout_title_bar});
        sIncludes.setIncludes(2
            , new String[] {"error_page"}
            , new int[] {5}
            , new int[] {R.layout.error_page});
        sViewsWithIds = new android.util.SparseIntArray();
        // The share file list is found by id at index 6 and handed to the base constructor.
        sViewsWithIds.put(R.id.rv_share_files, 6);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.FrameLayout mboundView2;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView3;
    // Inverse Binding Event Handlers
    private InverseBindingListener refreshChangeListener = new InverseBindingListener() {
        // This reads this.viewModel at the moment of each change, so it follows whichever view
        // model is currently set.
        @Override
        public void onChange() {
            // writes the refreshing state of refreshLayout back into viewModel.loading
            boolean refreshing = SwipeRefreshBindings.getSrlRefreshing(ActivityShareUserBindingImpl.this.refreshLayout);
            ShareUserViewModel viewModel = ActivityShareUserBindingImpl.this.viewModel;
            // When there is no view model or no loading LiveData, the user's refresh state is
            // dropped.
            if (viewModel != null) {
                MutableLiveData<java.lang.Boolean> loading = viewModel.getLoading();
                if (loading != null) {
                    // Setting loading also fires the slot 5 observer, so the next executeBindings
                    // pushes the same value back to the layout.
                    loading.setValue(refreshing);
                }
            }
        }
    };

    public ActivityShareUserBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityShareUserBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Six observable slots are reserved: 0 hasData, 1 toolbarData, 2 loadingMore, 3 title bar,
        // 4 error page, 5 loading. Index 1 holds the swipe refresh layout.
        super(bindingComponent, root, 6
            , (com.sina.vdisk2.databinding.ErrorPageBinding) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[1]
            , (com.sina.vdisk2.databinding.LayoutTitleBarBinding) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.FrameLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (androidx.appcompat.widget.AppCompatTextView) bindings[3];
        this.mboundView3.setTag(null);
        this.refreshLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x200 belongs to every mask in executeBindings and, on its own, triggers
                // attaching refreshChangeListener; both included bindings are invalidated too.
                mDirtyFlags = 0x200L;
        }
        titleBar.invalidateAll();
        errorPage.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either included binding counts as pending here.
        if (titleBar.hasPendingBindings()) {
            return true;
        }
        if (errorPage.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 14, 12 and 48 go to the retry listener, the refresh listener and the view model; any
        // other id returns false.
        if (14 == variableId) {
            setRetryListener((Callback<Object>) variable);
        }
        else if (12 == variableId) {
            setRefreshListener((Callback<Object>) variable);
        }
        else if (48 == variableId) {
            setViewModel((ShareUserViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRefreshListener(@Nullable Callback<Object> RefreshListener) {
        this.refreshListener = RefreshListener;
        synchronized(this) {
            // 0x80 reaches only the error page's refresh click, through mask 0x280.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable ShareUserViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x100 re-reads all four LiveData sources, since each one is taken from the view
            // model.
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }
    @Override
    public void setRetryListener(@Nullable Callback<Object> RetryListener) {
        this.retryListener = RetryListener;
        synchronized(this) {
            // 0x40 reaches only the error page's back click, through mask 0x240.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included bindings share this lifecycle owner, so their LiveData observers follow it
        // too.
        titleBar.setLifecycleOwner(lifecycleOwner);
        errorPage.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The LiveData slots match the updateLiveDataRegistration calls: 0 hasData, 1 toolbarData,
        // 2 loadingMore, 5 loading. Slots 3 and 4 go to the title bar and error page handlers.
        switch (localFieldId) {
            case 0 :
                return onHasDataChanged((MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onShareListChanged((MutableLiveData<com.sina.vdisk2.ui.main.TitleBarModel>) object, fieldId);
            case 2 :
                return onEmptyStateChanged((MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onTitleBarChanged((com.sina.vdisk2.databinding.LayoutTitleBarBinding) object, fieldId);
            case 4 :
                return onErrorPageChanged((com.sina.vdisk2.databinding.ErrorPageBinding) object, fieldId);
            case 5 :
                return onRefreshingChanged((MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onHasDataChanged(MutableLiveData<java.lang.Boolean> HasData, int fieldId) {
        switch (fieldId) {
            // In each of these handlers, fieldId 0 means the observed value changed; only that
            // case sets a bit and returns true.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onShareListChanged(MutableLiveData<com.sina.vdisk2.ui.main.TitleBarModel> ShareList, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onEmptyStateChanged(MutableLiveData<java.lang.Boolean> EmptyState, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onTitleBarChanged(com.sina.vdisk2.databinding.LayoutTitleBarBinding TitleBar, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onErrorPageChanged(com.sina.vdisk2.databinding.ErrorPageBinding ErrorPage, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onRefreshingChanged(MutableLiveData<java.lang.Boolean> Refreshing, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and zeroed under the lock, so changes made during binding raise
            // new bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Callback<java.lang.Object> retryListener = this.retryListener;
        Callback<java.lang.Object> refreshListener = this.refreshListener;
        ShareUserViewModel viewModel = this.viewModel;
        MutableLiveData<java.lang.Boolean> hasData = null;
        java.lang.Boolean hasDataGetValue = null;
        MutableLiveData<TitleBarModel> toolbarData = null;
        TitleBarModel toolbarDataValue = null;
        MutableLiveData<java.lang.Boolean> loadingMore = null;
        boolean viewModelLoadingMoreGetValue = false;
        MutableLiveData<java.lang.Boolean> loading = null;
        boolean refreshingGetValueUnboxRefreshingGetValue = false;

        // 0x327 is the union of the four LiveData masks: hasData, toolbarData, loadingMore and
        // loading, plus viewModel and invalidate all. For example, a loadingMore change sets 0x4;
        // 0x4 & 0x327 is non-zero, but among the inner blocks only the 0x304 one matches.
        if ((dirtyFlags & 0x327L) != 0) {
            if ((dirtyFlags & 0x301L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.hasData
                        hasData = viewModel.getHasData();
                    }
                    // Each registration follows the view model's current LiveData, or drops its
                    // slot when there is no view model.
                    updateLiveDataRegistration(0, hasData);


                    // hasData is left boxed and is not passed through safeUnbox, so it stays null
                    // when there is no view model or no value.
                    if (hasData != null) {
                        // read viewModel.hasData.getValue()
                        hasDataGetValue = hasData.getValue();
                    }
            }
            if ((dirtyFlags & 0x302L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.toolbarData
                        toolbarData = viewModel.getToolbarData();
                    }
                    updateLiveDataRegistration(1, toolbarData);


                    if (toolbarData != null) {
                        // read viewModel.toolbarData.getValue()
                        toolbarDataValue = toolbarData.getValue();
                    }
            }
            if ((dirtyFlags & 0x304L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.loadingMore
                        loadingMore = viewModel.getLoadingMore();
                    }
                    updateLiveDataRegistration(2, loadingMore);


                    // safeUnbox turns a null value into false.
                    if (loadingMore != null) {
                        // read viewModel.loadingMore.getValue()
                        viewModelLoadingMoreGetValue = ViewDataBinding.safeUnbox(loadingMore.getValue());
                    }
            }
            if ((dirtyFlags & 0x320L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.loading
                        loading = viewModel.getLoading();
                    }
                    updateLiveDataRegistration(5, loading);


                    if (loading != null) {
                        // read viewModel.loading.getValue()
                        refreshingGetValueUnboxRefreshingGetValue = ViewDataBinding.safeUnbox(loading.getValue());
                    }
            }
        }
        if ((dirtyFlags & 0x301L) != 0) {

            // The error page receives the boxed hasData value as it is, null included.
            this.errorPage.setVisible(hasDataGetValue);
        }
        if ((dirtyFlags & 0x240L) != 0) {

            this.errorPage.setOnBackClick(retryListener);
        }
        if ((dirtyFlags & 0x280L) != 0) {

            this.errorPage.setOnRefreshClick(refreshListener);
        }
        if ((dirtyFlags & 0x304L) != 0) {

            ViewBindingAdapter.setVisibleOrGone(this.mboundView3, viewModelLoadingMoreGetValue);
        }
        if ((dirtyFlags & 0x320L) != 0) {

            // Pushes loading to the indicator; when the user's refresh set loading, this writes
            // back the same state.
            SwipeRefreshBindings.setSrlRefreshing(this.refreshLayout, refreshingGetValueUnboxRefreshingGetValue);
        }
        if ((dirtyFlags & 0x200L) != 0) {

            // The inverse listener is attached whenever everything is invalidated, including from
            // the constructor.
            SwipeRefreshBindings.setSrlRefreshingListener(this.refreshLayout, refreshChangeListener);
        }
        if ((dirtyFlags & 0x302L) != 0) {

            // This only sets the title bar's variable; its views change when executeBindingsOn
            // runs below.
            this.titleBar.setViewModel(toolbarDataValue);
        }
        // The child bindings run after their variables have been set in this pass.
        executeBindingsOn(titleBar);
        executeBindingsOn(errorPage);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: viewModel.hasData
        0x2L: viewModel.toolbarData
        0x4L: viewModel.loadingMore
        0x8L: titleBar
        0x10L: errorPage
        0x20L: viewModel.loading
        0x40L: retryListener
        0x80L: refreshListener
        0x100L: viewModel
        0x200L: invalidate all
    */
}
