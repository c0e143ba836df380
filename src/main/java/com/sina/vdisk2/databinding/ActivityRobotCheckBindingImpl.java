/*
 * Keeps the included title bar in step with a LiveData reached through the activity variable.
 * setActivity sets dirty bit 0x2 and requests a rebind. executeBindings then reads
 * activity.getViewModel().getTitleBarState(), registers it in observer slot 0 and hands its
 * current value to the title bar binding. Later changes to that LiveData arrive through
 * onFieldChange for slot 0, set bit 0x1 and trigger another pass. Bit 0x4 stands for a full
 * invalidation.
 */
package com.sina.vdisk2.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;
import com.sina.vdisk2.BR;

/**
 * Binds the robot check screen: the title bar follows the view model's title bar state.
 */
public class ActivityRobotCheckBindingImpl extends ActivityRobotCheckBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Three slots: root 0, the layout_title_bar include 1, and the WebView 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0,
            new String[] {"layout_title_bar"},
            new int[] {1},
            new int[] {R.layout.layout_title_bar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.webview, 2);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityRobotCheckBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivityRobotCheckBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 reserves one observer slot, used for the title bar state LiveData.
        super(bindingComponent, root, 1
            , (android.webkit.WebView) bindings[2]
            , (LayoutTitleBarBinding) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 falls inside executeBindings' 0x7 mask, so a full invalidation re-reads the
                // title bar state.
                mDirtyFlags = 0x4L;
        }
        titleBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (titleBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the activity variable is accepted. Any other id returns false and changes nothing.
        if (BR.activity == variableId) {
            setActivity((com.sina.vdisk2.ui.auth.RobotCheckActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setActivity(@Nullable com.sina.vdisk2.ui.auth.RobotCheckActivity activity) {
        this.mActivity = activity;
        synchronized(this) {
            // Records that the activity changed. The flag is ORed in so that bits already pending
            // are kept.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.activity);
        // Schedules executeBindings, which picks up bit 0x2.
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        titleBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the LiveData registered in executeBindings. Returning true marks the
                // change as needing a rebind.
                return onChangeActivityViewModelTitleBarState((androidx.lifecycle.MutableLiveData<com.sina.vdisk2.ui.main.TitleBarModel>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeActivityViewModelTitleBarState(androidx.lifecycle.MutableLiveData<com.sina.vdisk2.ui.main.TitleBarModel> activityViewModelTitleBarState, int fieldId) {
        // Only a whole-object change (BR._all) sets bit 0x1. Any other id returns false and causes
        // no rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.sina.vdisk2.ui.auth.RobotCheckActivity activity = mActivity;
        com.sina.vdisk2.ui.main.TitleBarModel titleBarStateValue = null;

        // 0x7 covers all three causes: a LiveData value change (0x1), a new activity (0x2) and a
        // full invalidation (0x4). For example, after setActivity the flags are 0x2, and 0x2 & 0x7
        // = 0x2, which is not zero.
        if ((dirtyFlags & 0x7L) != 0) {
            // read activity.viewModel.titleBarState
            androidx.lifecycle.MutableLiveData<com.sina.vdisk2.ui.main.TitleBarModel> titleBarState = activity != null ? activity.getViewModel().getTitleBarState() : null;
            // Re-registering slot 0 replaces any previously observed LiveData, so the old
            // activity's state stops triggering rebinds.
            updateLiveDataRegistration(0, titleBarState);
            if (titleBarState != null) {
                titleBarStateValue = titleBarState.getValue();
            }
            // The title bar receives null when the activity is null, when its LiveData is null, or
            // when the LiveData has no value yet.
            this.titleBar.setViewModel(titleBarStateValue);
        }
        // Runs after setViewModel, so the child binds the model it was just given in the same
        // pass.
        executeBindingsOn(titleBar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activityViewModelTitleBarState
        flag 1 (0x2L): activity
        flag 2 (0x4L): null
    flag mapping end*/
    //end
}
