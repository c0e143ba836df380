/*
 * Binds the web view screen's layout to a WebViewActivity. The root layout includes a title bar
 * and an error page, and this binding passes the activity's view-model state and two click
 * callbacks into them. Each setter, and each observed LiveData change, sets a bit in mDirtyFlags
 * and requests a rebind. executeBindings then takes and clears those bits under a lock and pushes
 * only the affected values. The title bar state and the loading flag come from LiveData registered
 * under local field ids 0 and 1, so their changes return through onFieldChange, and each pass ends
 * by running the pending work of both included bindings.
 */
package com.sina.vdisk2.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.ui.common.WebViewActivity;
import com.sina.vdisk2.ui.common.WebViewModel;
import com.sina.vdisk2.ui.main.TitleBarModel;

public class ActivityWebviewBindingImpl extends ActivityWebviewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final SparseIntArray viewsWithIds;

    static {
        // Five view slots: 0 is the root, 1 the content frame, 2 and 3 the included title bar and
        // error page, and 4 the web view, found by its id.
        includes = new ViewDataBinding.IncludedLayouts(5);
        includes.setIncludes(0, new String[]{"layout_title_bar"}, new int[]{2}, new int[]{R.layout.layout_title_bar});
        includes.setIncludes(1, new String[]{"error_page"}, new int[]{3}, new int[]{R.layout.error_page});
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.webview, 4);
    }

    @NonNull
    private final FrameLayout contentFrame;
    /**
     * Bits: 0x1 title bar state, 0x2 loading, 0x4 title bar binding, 0x8 error page binding, 0x10
     * second handler, 0x20 first handler, 0x40 activity, 0x80 full refresh. Starting at -1 marks
     * everything dirty until the constructor's invalidateAll narrows it to 0x80.
     */
    private long mDirtyFlags = -1L;

    public ActivityWebviewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, viewsWithIds));
    }

    private ActivityWebviewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of local fields that onFieldChange can report, ids 0 to 3.
        super(bindingComponent, root, 4, (LinearLayout) bindings[0], (ErrorPageBinding) bindings[3],
                (LayoutTitleBarBinding) bindings[2],
                (WebView) bindings[4]);
        this.rootLayout.setTag(null);
        this.contentFrame = (FrameLayout) bindings[1];
        this.contentFrame.setTag(null);
        setRootTag(root);
        // Sets the full-refresh bit and invalidates both included bindings, so the first pass
        // binds every value.
        invalidateAll();
    }

    @Override
    public void setFirstHandler(@Nullable Callback<Object> FirstHandler) {
        this.mFirstHandler = FirstHandler;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        // Property id 12 is the same id that setVariable maps to this setter.
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public void setSecondHandler(@Nullable Callback<Object> SecondHandler) {
        this.mSecondHandler = SecondHandler;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because 0x80 is part of every mask tested in
            // executeBindings, so any single bits it drops would be covered anyway.
            mDirtyFlags = 0x80L;
        }
        titleBar.invalidateAll();
        errorPage.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either included layout also counts as pending here.
        if (titleBar.hasPendingBindings()) {
            return true;
        }
        if (errorPage.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Ids 14, 12 and 2 match the ids each setter passes to notifyPropertyChanged. Any other id
        // returns false, so the caller can tell the variable was not taken.
        if (14 == variableId) {
            setSecondHandler((Callback<Object>) variable);
        } else if (12 == variableId) {
            setFirstHandler((Callback<Object>) variable);
        } else if (2 == variableId) {
            setActivity((WebViewActivity) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setActivity(@Nullable WebViewActivity Activity) {
        this.mActivity = Activity;
        synchronized (this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passing the owner down lets the included bindings observe their own LiveData with the
        // same lifecycle.
        titleBar.setLifecycleOwner(lifecycleOwner);
        errorPage.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Ids 0 and 1 are the LiveData registered in executeBindings, and 2 and 3 map to the
        // included title bar and error page bindings.
        switch (localFieldId) {
            case 0:
                return onStateChanged((MutableLiveData<TitleBarModel>) object, fieldId);
            case 1:
                return onFlagChanged((MutableLiveData<Boolean>) object, fieldId);
            case 2:
                return onTitleBarChanged((LayoutTitleBarBinding) object, fieldId);
            case 3:
                return onErrorPageChanged((ErrorPageBinding) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onStateChanged(MutableLiveData<TitleBarModel> state, int fieldId) {
        // Only field id 0, a change to the whole object, marks the state bit; any other field id
        // is ignored and returns false.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onFlagChanged(MutableLiveData<Boolean> flag, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onTitleBarChanged(LayoutTitleBarBinding titleBar, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onErrorPageChanged(ErrorPageBinding errorPage, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Clearing the bits inside the lock means a setter that runs during this pass sets
            // fresh bits and gets its own rebind.
            mDirtyFlags = 0;
        }
        Callback<Object> firstHandler = mFirstHandler;
        Callback<Object> secondHandler = mSecondHandler;
        TitleBarModel titleBarStateTitleBarModel1 = null;
        WebViewActivity activity = mActivity;
        Boolean activityViewModelLoadingValue = null;

        // 0xc3 covers full refresh, activity, state and loading, the only cases that need the view
        // model. Example: after setActivity alone the flags are 0x40, so both LiveData are re-read
        // and re-registered. Because 0x40 & 0x90 and 0x40 & 0xa0 are both 0, the handlers are left
        // as they were.
        if ((dirtyFlags & 0xc3L) != 0) {
            // read activity.viewModel
            WebViewModel activityViewModel = activity != null ? activity.getViewModel() : null;

            if ((dirtyFlags & 0xc1L) != 0) {
                // read activity.viewModel.titleBarState
                LiveData titleBarState = activityViewModel != null ? activityViewModel.getTitleBarState() : null;
                // Re-registering under id 0 moves the observer to the new LiveData, or drops it
                // when that is null. Later changes then set bit 0x1 through onStateChanged.
                updateLiveDataRegistration(0, titleBarState);

                if (titleBarState != null) {
                    // read activity.viewModel.titleBarState.getValue()
                    titleBarStateTitleBarModel1 = (TitleBarModel) titleBarState.getValue();
                }
            }

            if ((dirtyFlags & 0xc2L) != 0) {
                // read activity.viewModel.loading
                LiveData activityViewModelLoading = activityViewModel != null ? activityViewModel.getLoading() : null;
                // The same applies for id 1 with the loading flag; its changes set bit 0x2 through
                // onFlagChanged.
                updateLiveDataRegistration(1, activityViewModelLoading);

                if (activityViewModelLoading != null) {
                    // read activity.viewModel.loading.getValue()
                    activityViewModelLoadingValue = (Boolean) activityViewModelLoading.getValue();
                }
            }
        }

        if ((dirtyFlags & 0xc2L) != 0) {
            // The loading value, which may be null, drives the error page's visible property.
            this.errorPage.setVisible(activityViewModelLoadingValue);
        }

        if ((dirtyFlags & 0x90L) != 0) {
            this.errorPage.setOnBackClick(secondHandler);
        }
        if ((dirtyFlags & 0xa0L) != 0) {
            this.errorPage.setOnRefreshClick(firstHandler);
        }

        if ((dirtyFlags & 0xc1L) != 0) {
            this.titleBar.setViewModel(titleBarStateTitleBarModel1);
        }
        // Runs the included bindings' pending work within this pass, so the values set above are
        // applied now.
        ViewDataBinding.executeBindingsOn(titleBar);
        ViewDataBinding.executeBindingsOn(errorPage);
    }

}
