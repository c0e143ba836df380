/*
 * Binds a screen made of a title bar include, a swipe-refresh list and an error-page include to a
 * MySubscriptionsViewModel and two callbacks. Setters and LiveData handlers only set bits in
 * mDirtyFlags and request a rebind. executeBindings later snapshots and clears those bits, reads
 * just the view-model LiveData whose bits are set, pushes the values into the includes and the
 * refresh layout, then runs the includes. The refresh state also flows back: checkedChangeListener
 * copies the layout's state into viewModel.getRefreshing().
 */
package com.sina.vdisk2.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.binding.support.SwipeRefreshBindings;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.ui.main.TitleBarModel;
import com.sina.vdisk2.ui.search.MySubscriptionsViewModel;

public class ActivityMySubscriptionsBindingImpl extends ActivityMySubscriptionsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Six binding slots in all: slot 0 (the root) holds layout_title_bar at slot 3, and slot 2
        // (the FrameLayout) holds error_page at slot 4.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, 
            new String[] {"layout_title_bar"},
            new int[] {3},
            new int[] {R.layout.layout_title_bar});
        sIncludes.setIncludes(2, 
            new String[] {"error_page"},
            new int[] {4},
            new int[] {R.layout.error_page});
        sViewsWithIds = new SparseIntArray();
        // The list has an id but no expressions; slot 5 only lets the constructor hand it to the
        // superclass.
        sViewsWithIds.put(R.id.rv_subscriptions, 5);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * Slot 2, the container that hosts the error_page include.
     */
    @NonNull
    private final FrameLayout mboundView2;
    // listeners
    private InverseBindingListener checkedChangeListener = new InverseBindingListener() {
        // Installed on the refresh layout in executeBindings. It reads the layout's refreshing
        // state and stores it with setValue into viewModel.getRefreshing(), which must run on the
        // main thread. A null view model or a null LiveData makes it do nothing.
        @Override
        public void onChange() {
            // Inverse of viewModel.refreshing.get()
            //         is viewModel.refreshing.set((boolean) callbackArg_0)
            boolean checked = SwipeRefreshBindings.getSrlRefreshing(refreshLayout);
            // viewModel
            MySubscriptionsViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.refreshing
            MutableLiveData<Boolean> viewModelRefreshing = null;
            // viewModel.refreshing != null
            boolean viewModelRefreshingJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModelRefreshing = viewModel.getRefreshing();

                viewModelRefreshingJavaLangObjectNull = (viewModelRefreshing) != (null);
                if (viewModelRefreshingJavaLangObjectNull) {

                    // If this is the same LiveData registered at slot 4, the write sets bit 0x10,
                    // and the next pass pushes the value straight back to the layout.
                    viewModelRefreshing.setValue(((boolean) checked));
                }
            }
        }
    };
    // State
    private long mDirtyFlags = -1L;
    public ActivityMySubscriptionsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree into 6 slots, using sIncludes for the includes and
        // sViewsWithIds for the list.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityMySubscriptionsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 5 reserves observer slots 0 to 4, which onFieldChange dispatches
        // on; bindings[1] is the SwipeRefreshLayout that becomes refreshLayout.
        super(bindingComponent, root, 5
            , (ErrorPageBinding) bindings[4]
            , (RecyclerView) bindings[5]
            , (SwipeRefreshLayout) bindings[1]
            , (LayoutTitleBarBinding) bindings[3]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Bound views have their tags reset to null once captured.
        this.mboundView0.setTag(null);
        this.mboundView2 = (FrameLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.refreshLayout.setTag(null);
        setRootTag(root);
        // Leaves only bit 0x100 set, so the first executeBindings pass reads every value and
        // installs the refresh listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Every mask tested in executeBindings (0x120, 0x140, 0x181, 0x182, 0x190, 0x100)
                // contains 0x100, so this one bit makes a pass refresh everything, and any other
                // bits are not needed.
                mDirtyFlags = 0x100L;
        }
        // Each include keeps its own dirty state, so it has to be invalidated separately.
        titleBarBinding.invalidateAll();
        errorPageBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Own flags are read under the same lock the setters use; the result is true if this
        // binding or either include still has work.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (titleBarBinding.hasPendingBindings()) {
            return true;
        }
        if (errorPageBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 14, 12 and 48 select loadMoreCallback, refreshCallback and viewModel; any other id
        // changes nothing and returns false.
        if (14 == variableId) {
            setLoadMoreCallback((Callback<Object>) variable);
        }
        else if (12 == variableId) {
            setRefreshCallback((Callback<Object>) variable);
        }
        else if (48 == variableId) {
            setViewModel((MySubscriptionsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLoadMoreCallback(@Nullable Callback<Object> LoadMoreCallback) {
        this.mLoadMoreCallback = LoadMoreCallback;
        synchronized(this) {
            // Bit 0x20 only enters the 0x120 mask, so this rebinds just the error page's
            // back-click.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    @Override
    public void setRefreshCallback(@Nullable Callback<Object> RefreshCallback) {
        this.mRefreshCallback = RefreshCallback;
        synchronized(this) {
            // Bit 0x40 only enters the 0x140 mask, so this rebinds just the error page's
            // refresh-click.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable MySubscriptionsViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x80 is in masks 0x181, 0x182 and 0x190, so a new view model re-reads all three
            // LiveData and moves their observers. Because 0x80 & 0x120 and 0x80 & 0x140 are both
            // 0, the callbacks are left alone.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passing the owner down lets the includes' LiveData observation follow the same
        // lifecycle.
        titleBarBinding.setLifecycleOwner(lifecycleOwner);
        errorPageBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Observer slot n sets bit 1<<n: slot 0 → 0x1, slot 1 → 0x2, slot 2 → 0x4, slot 3 → 0x8,
        // slot 4 → 0x10. Each handler marks its bit only for fieldId 0 and returns false for any
        // other fieldId, which requests no rebind.
        switch (localFieldId) {
            case 0 :
                return onRefreshChanged((MutableLiveData<Boolean>) object, fieldId);
            case 1 :
                return onStateChanged((MutableLiveData<TitleBarModel>) object, fieldId);
            case 2 :
                return onTitleBarChanged((LayoutTitleBarBinding) object, fieldId);
            case 3 :
                return onErrorPageChanged((ErrorPageBinding) object, fieldId);
            case 4 :
                return onLoadingChanged((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Slot 0 is the LiveData that executeBindings registers from viewModel.getNeedLogin().
     */
    private boolean onRefreshChanged(MutableLiveData<Boolean> ViewModelRefresh, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 1 is the LiveData registered from viewModel.getToolbarData().
     */
    private boolean onStateChanged(MutableLiveData<TitleBarModel> ViewModelState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 2 receives changes from the title bar include.
     */
    private boolean onTitleBarChanged(LayoutTitleBarBinding TitleBarBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 3 receives changes from the error page include.
     */
    private boolean onErrorPageChanged(ErrorPageBinding ErrorPageBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 4 is the LiveData registered from viewModel.getRefreshing().
     */
    private boolean onLoadingChanged(MutableLiveData<Boolean> ViewModelLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are snapshotted and cleared under the lock, so a change arriving while
            // binding sets fresh bits and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // loadMoreVMCallback
        Callback<Object> loadMoreVMCallback = mLoadMoreCallback;
        // refreshVMCallback
        Callback<Object> refreshVMCallback = mRefreshCallback;
        // viewModel
        MySubscriptionsViewModel viewModel = mViewModel;
        // viewModel.needLogin.get()
        Boolean viewModelNeedLoginGet = null;
        // viewModel.toolbarData.get()
        TitleBarModel viewModelToolbarDataGet = null;
        // Stays false when the view model or its value is null, because safeUnbox maps null to
        // false.
        boolean viewModelRefreshingGetUnboxViewModelRefreshingGet = false;

        // 0x120 means a full invalidation or a new loadMoreCallback; 0x140 means a full
        // invalidation or a new refreshCallback.
        long dirtySet280 = dirtyFlags & 0x120L;
        long dirtySet040 = dirtyFlags & 0x140L;
        // 0x193 is the union of the three LiveData masks. For example, dirtyFlags 0x20 gives 0x20
        // & 0x193 = 0, so every lookup is skipped and only setOnBackClick runs.
        if ((dirtyFlags & 0x193L) != 0) {

            if ((dirtyFlags & 0x181L) != 0) {
                // viewModel.needLogin
                LiveData<Boolean> viewModelNeedLogin = null;

                if (viewModel != null) {
                    // read viewModel.needLogin
                    viewModelNeedLogin = viewModel.getNeedLogin();
                }
                // Runs even when the LiveData is null. This points slot 0 at the current object,
                // so a replaced view model's old LiveData stops driving this binding.
                updateLiveDataRegistration(0, viewModelNeedLogin);

                if (viewModelNeedLogin != null) {
                    // read viewModel.needLogin.get()
                    viewModelNeedLoginGet = viewModelNeedLogin.getValue();
                }
            }

            if ((dirtyFlags & 0x182L) != 0) {
                // viewModel.toolbarData
                LiveData<TitleBarModel> viewModelToolbarData = null;

                if (viewModel != null) {
                    // read viewModel.toolbarData
                    viewModelToolbarData = viewModel.getToolbarData();
                }
                // Same re-registration for slot 1, so toolbar changes set bit 0x2.
                updateLiveDataRegistration(1, viewModelToolbarData);

                if (viewModelToolbarData != null) {
                    // read viewModel.toolbarData.get()
                    viewModelToolbarDataGet = viewModelToolbarData.getValue();
                }
            }

            if ((dirtyFlags & 0x190L) != 0) {
                // viewModel.refreshing
                LiveData<Boolean> viewModelRefreshing = null;
                // viewModel.refreshing.get()
                Boolean viewModelRefreshingGet = null;

                if (viewModel != null) {
                    // read viewModel.refreshing
                    viewModelRefreshing = viewModel.getRefreshing();
                }
                // Same re-registration for slot 4, so refreshing changes set bit 0x10.
                updateLiveDataRegistration(4, viewModelRefreshing);

                if (viewModelRefreshing != null) {
                    // read viewModel.refreshing.get()
                    viewModelRefreshingGet = viewModelRefreshing.getValue();
                }

                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.refreshing.get())
                viewModelRefreshingGetUnboxViewModelRefreshingGet = ViewDataBinding.safeUnbox(viewModelRefreshingGet);
            }
        }
        if ((dirtyFlags & 0x181L) != 0) {
            // The possibly-null Boolean is passed as is to the include's visible variable.
            this.errorPageBinding.setVisible(viewModelNeedLoginGet);
        }
        if (dirtySet280 != 0) {
            // loadMoreCallback becomes the error page's back-click handler.
            this.errorPageBinding.setOnBackClick(loadMoreVMCallback);
        }
        if (dirtySet040 != 0) {
            this.errorPageBinding.setOnRefreshClick(refreshVMCallback);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            // The 0x190 mask covers a new view model, a refreshing change or a full invalidation.
            SwipeRefreshBindings.setSrlRefreshing(this.refreshLayout, viewModelRefreshingGetUnboxViewModelRefreshingGet);
        }
        if ((dirtyFlags & 0x100L) != 0) {
            // The listener object never changes, so it is installed only on full invalidation: on
            // the first pass and after invalidateAll.
            SwipeRefreshBindings.setSrlRefreshingListener(this.refreshLayout, checkedChangeListener);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            // The toolbar value becomes the title bar include's viewModel variable.
            this.titleBarBinding.setViewModel(viewModelToolbarDataGet);
        }
        // The includes run after the parent has set their variables, so they bind this pass's
        // values.
        executeBindingsOn(titleBarBinding);
        executeBindingsOn(errorPageBinding);
    }
}
