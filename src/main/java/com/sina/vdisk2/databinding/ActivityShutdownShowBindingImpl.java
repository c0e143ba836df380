/*
 * Keeps the shutdown-notice views in step with the activity. Setting the activity, or a change to
 * the activity's view model state LiveData, raises bits in mDirtyFlags and requests a rebind.
 * executeBindings then takes and clears those bits under the lock and refreshes only the parts
 * they cover: the title bar model, the notice text and the button listener. A button click goes
 * through an index-based listener back to onClick, which calls the current activity. The included
 * title bar shares invalidation, pending checks, lifecycle owner and binding passes with this
 * binding.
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
 * Binds the shutdown notice: the title bar follows the view model, the notice text comes from the activity, and the button starts the account check.
 */
public class ActivityShutdownShowBindingImpl extends ActivityShutdownShowBinding implements IndexedClickListener.IndexedClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    static {
        // Five slots are mapped: root 0, title bar include 1, notice text 2, button 3 and scroll
        // view 4. The include inside the root places the layout_title_bar binding in slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0,
            new String[] {"layout_title_bar"},
            new int[] {1},
            new int[] {R.layout.layout_title_bar});
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final androidx.core.widget.NestedScrollView mboundView4;
    // listeners
    @Nullable
    private final com.sina.mail.lib.common.binding.OnViewClickListener mCallback1;

    public ActivityShutdownShowBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityShutdownShowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves one observation slot, index 0, which executeBindings
        // uses for the view model's state LiveData.
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (android.widget.Button) bindings[3]
            , (LayoutTitleBarBinding) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView4 = (androidx.core.widget.NestedScrollView) bindings[4];
        this.mboundView4.setTag(null);
        this.noticeText.setTag(null);
        this.btnConfirm.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new IndexedClickListener(this, 1);
        // Starting fully invalid makes the first binding pass attach the click listener and fill
        // every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x4 is set. The title bar mask 0x7 and the notice mask 0x6 both include
                // it, so all three blocks run on the next pass.
                mDirtyFlags = 0x4L;
        }
        // The title bar keeps its own dirty flags, so it has to be invalidated separately.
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
        // Pending work in the title bar counts as pending here, because executeBindings runs it
        // through executeBindingsOn.
        if (titleBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.activity == variableId) {
            setActivity((com.sina.vdisk2.ui.auth.shutdown.ShutdownShowActivity) variable);
        }
        else {
            // Any id other than the activity returns false, so the caller can tell the variable
            // does not belong to this layout.
            variableSet = false;
        }
            return variableSet;
    }

    public void setActivity(@Nullable com.sina.vdisk2.ui.auth.shutdown.ShutdownShowActivity activity) {
        this.mActivity = activity;
        synchronized(this) {
            // Bit 0x2 lies inside masks 0x7 and 0x6 but outside 0x4. A new activity therefore
            // rebinds the title bar model and the notice text, but does not reattach the click
            // listener.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The owner is forwarded so that the title bar observes its own LiveData with the same
        // lifecycle.
        titleBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the state LiveData registered in executeBindings. No other slot is
                // observed, so any other index returns false.
                return onActivityViewModelStateLiveDataChange((androidx.lifecycle.MutableLiveData<com.sina.vdisk2.ui.main.TitleBarModel>) object, fieldId);
        }
        return false;
    }
    private boolean onActivityViewModelStateLiveDataChange(androidx.lifecycle.MutableLiveData<com.sina.vdisk2.ui.main.TitleBarModel> activityViewModelStateLiveData, int fieldId) {
        // Only a change reported as BR._all marks bit 0x1. Returning true tells the framework that
        // a rebind is needed.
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
            // The flags are copied and cleared under the lock. A change that arrives during the
            // pass then sets fresh bits and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.sina.vdisk2.ui.auth.shutdown.ShutdownShowActivity activity = mActivity;
        com.sina.vdisk2.ui.main.TitleBarModel stateValue = null;
        android.text.Spannable notice = null;

        if ((dirtyFlags & 0x7L) != 0) {
            // A null activity gives a null state. Registering null in slot 0 drops any earlier
            // LiveData, and the title bar then receives a null model.
            androidx.lifecycle.MutableLiveData<com.sina.vdisk2.ui.main.TitleBarModel> state = activity != null ? activity.getViewModel().getStateLiveData() : null;
            updateLiveDataRegistration(0, state);
            if (state != null) {
                stateValue = state.getValue();
            }
            this.titleBar.setViewModel(stateValue);
        }

        // An update from the state LiveData alone (0x1) passes mask 0x7 but fails 0x6, so the
        // notice text is not rebuilt. Example: flags 0x1 & 0x6 == 0.
        if ((dirtyFlags & 0x6L) != 0) {
            if (activity != null) {
                notice = activity.buildShutdownNotice();
            }
            // When the activity is null, notice stays null and the text is cleared.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.noticeText, notice);
        }

        if ((dirtyFlags & 0x4L) != 0) {
            // The listener is attached only on full invalidation (bit 0x4), since mCallback1 never
            // changes. It reads mActivity at click time, so later activity changes need no
            // reattachment.
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setOnClick(this.btnConfirm, mCallback1, null);
        }
        // This runs after the title bar's model was set above, so the title bar binds the current
        // model in the same pass.
        executeBindingsOn(titleBar);
    }
    // callback impls
    @Override
    public final void onClick(int sourceId , View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // The activity is read when the click happens. A click before setActivity, or
                // after the activity was set to null, does nothing.
                com.sina.vdisk2.ui.auth.shutdown.ShutdownShowActivity a = mActivity;
                if (a != null) {
                    a.observeAccountAndRoute();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): activityViewModelStateLiveData
        flag 1 (0x2L): activity
        flag 2 (0x4L): null
    flag mapping end*/
    //end
}
