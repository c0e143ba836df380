/*
 * A single dirty mask decides which of three updates executeBindings performs. The title bar model
 * from the view model's state LiveData runs on bit 0x1, 0x2 or 0x4. The confirm text from
 * initBinding runs on 0x2 or 0x4. The click listeners are installed only on 0x4, a full
 * invalidation. Two IndexedClickListener instances are built with this callback and the indices 1
 * and 2, which match the cases in onClick. onClick reads shutdownActivity at click time, so a
 * later setShutdownActivity takes effect without reinstalling the listeners.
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

import com.sina.vdisk2.listener.IndexedClickListener;

/**
 * Binds the shutdown screens: the title bar follows the view model, the confirm button shows the text the activity gives, and the two buttons call back into it.
 */
public class ActivityShutdownNormalBindingImpl extends ActivityShutdownNormalBinding implements IndexedClickListener.IndexedClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Six slots: root 0, the layout_title_bar include 1, R.id.content 2, the two buttons 3 and
        // 4, and the scroll view 5.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0,
            new String[] {"layout_title_bar"},
            new int[] {1},
            new int[] {R.layout.layout_title_bar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.content, 2);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.Button mboundView3;
    @NonNull
    private final android.widget.Button mboundView4;
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView5;
    // listeners
    @Nullable
    private final com.sina.mail.lib.common.binding.OnViewClickListener mCallback1;
    @Nullable
    private final com.sina.mail.lib.common.binding.OnViewClickListener mCallback2;

    public ActivityShutdownNormalBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityShutdownNormalBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 reserves observer slot 0 for the state LiveData. Slot 2, R.id.content, is cast to a
        // text view.
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (LayoutTitleBarBinding) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.Button) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.Button) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (androidx.core.widget.NestedScrollView) bindings[5];
        this.mboundView5.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new IndexedClickListener(this, 1);
        mCallback2 = new IndexedClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 lies in all three masks used by executeBindings, so a full invalidation
                // refreshes the title bar and the text and reinstalls the listeners.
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
        // Only the shutdownActivity variable is accepted. Any other id returns false and changes
        // nothing.
        if (BR.shutdownActivity == variableId) {
            setShutdownActivity((com.sina.vdisk2.ui.auth.shutdown.AbstractShutdownActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setShutdownActivity(@Nullable com.sina.vdisk2.ui.auth.shutdown.AbstractShutdownActivity shutdownActivity) {
        this.shutdownActivity = shutdownActivity;
        synchronized(this) {
            // Bit 0x2 makes the next pass re-read both the state LiveData and the confirm text,
            // but not the listeners.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.shutdownActivity);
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
                // Slot 0 is the state LiveData registered in executeBindings. Returning true
                // requests a rebind.
                return onShutdownActivityViewModelStateLiveDataChange((androidx.lifecycle.MutableLiveData<com.sina.vdisk2.ui.main.TitleBarModel>) object, fieldId);
        }
        return false;
    }
    private boolean onShutdownActivityViewModelStateLiveDataChange(androidx.lifecycle.MutableLiveData<com.sina.vdisk2.ui.main.TitleBarModel> shutdownActivityViewModelStateLiveData, int fieldId) {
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
        com.sina.vdisk2.ui.auth.shutdown.AbstractShutdownActivity shutdownActivity = this.shutdownActivity;
        com.sina.vdisk2.ui.main.TitleBarModel stateValue = null;
        java.lang.String confirmText = null;

        // A LiveData change sets only 0x1. Then 0x1 & 0x7 is nonzero, so the title bar updates,
        // while 0x1 & 0x6 and 0x1 & 0x4 are zero, so neither the text nor the listeners are
        // touched.
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.lifecycle.MutableLiveData<com.sina.vdisk2.ui.main.TitleBarModel> state = shutdownActivity != null ? shutdownActivity.getViewModel().getStateLiveData() : null;
            // Re-registering slot 0 drops the previous activity's LiveData, so only the current
            // one triggers rebinds.
            updateLiveDataRegistration(0, state);
            if (state != null) {
                stateValue = state.getValue();
            }
            // Receives null when there is no activity, no LiveData or no value yet.
            this.titleBar.setViewModel(stateValue);
        }

        // Runs for a new activity (0x2) or a full invalidation (0x4). For example, after
        // setShutdownActivity the flags are 0x2, and 0x2 & 0x6 = 0x2, which is not zero.
        if ((dirtyFlags & 0x6L) != 0) {
            if (shutdownActivity != null) {
                // initBinding is called again on each such pass, and its returned string becomes
                // the button text. With a null activity, the text is set to null.
                confirmText = shutdownActivity.initBinding();
            }
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, confirmText);
        }

        if ((dirtyFlags & 0x4L) != 0) {
            // The listeners never change, so they are set only on a full invalidation.
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setOnClick(this.mboundView3, mCallback1, null);
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setOnClick(this.mboundView4, mCallback2, null);
        }
        executeBindingsOn(titleBar);
    }
    // callback impls
    @Override
    public final void onClick(int sourceId , View callbackArg_0) {
        // Case 1 comes from the slot 3 button and case 2 from the slot 4 button. Any other index
        // does nothing.
        switch(sourceId) {
            case 1: {
                // Read at click time. A click before setShutdownActivity, or after it is cleared
                // to null, is ignored.
                com.sina.vdisk2.ui.auth.shutdown.AbstractShutdownActivity a = this.shutdownActivity;
                if (a != null) {
                    a.onCancelClicked();
                }
                break;
            }
            case 2: {
                com.sina.vdisk2.ui.auth.shutdown.AbstractShutdownActivity a = this.shutdownActivity;
                if (a != null) {
                    a.showConfirmDialog();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): shutdownActivityViewModelStateLiveData
        flag 1 (0x2L): shutdownActivity
        flag 2 (0x4L): null
    flag mapping end*/
    //end
}
