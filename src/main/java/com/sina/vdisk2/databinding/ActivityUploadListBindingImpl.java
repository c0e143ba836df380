/*
 * Passes a title bar model from the screen into the included title bar binding. setTitleBarModel
 * stores the model and sets dirty bit 0x1, and invalidateAll sets bit 0x2. Either bit makes
 * executeBindings hand the stored model to the title bar before it runs the title bar's own
 * bindings. Nothing is observed here, so only these calls start a rebind. The lifecycle owner,
 * invalidation and pending checks are also passed down to the title bar.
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

public class ActivityUploadListBindingImpl extends ActivityUploadListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Four slots are mapped: root 0, title bar include 1, and the text view and the list,
        // found by id, at 2 and 3.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0,
            new String[] {"layout_title_bar"},
            new int[] {1},
            new int[] {R.layout.layout_title_bar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tvNetUnavailable, 2);
        sViewsWithIds.put(R.id.rvUploadList, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityUploadListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ActivityUploadListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 is used because the model is a plain variable and is not
        // observed.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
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
                // Bit 0x2 alone re-pushes the model, since executeBindings checks against mask
                // 0x3.
                mDirtyFlags = 0x2L;
        }
        // The title bar has its own flags, so a full invalidation has to reach it explicitly.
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
        if (BR.titleBarModel == variableId) {
            setTitleBarModel((com.sina.vdisk2.ui.main.TitleBarModel) variable);
        }
        else {
            // Unknown ids return false, so the caller knows the variable is not in this layout.
            variableSet = false;
        }
            return variableSet;
    }

    public void setTitleBarModel(@Nullable com.sina.vdisk2.ui.main.TitleBarModel titleBarModel) {
        this.mTitleBarModel = titleBarModel;
        synchronized(this) {
            // Bit 0x1 marks the model as changed. Setting the same model again still triggers a
            // rebind, since no equality check is made.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.titleBarModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The owner is forwarded so that the title bar can observe LiveData in its own layout.
        titleBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The flags are taken and cleared under the lock, so a setter called during the pass
            // sets new bits and schedules another pass.
            mDirtyFlags = 0;
        }
        com.sina.vdisk2.ui.main.TitleBarModel titleBarModel = mTitleBarModel;

        // Example: after setTitleBarModel only, flags are 0x1, and 0x1 & 0x3 is nonzero, so the
        // model goes to the title bar even when it is null.
        if ((dirtyFlags & 0x3L) != 0) {
            this.titleBar.setViewModel(titleBarModel);
        }
        // This runs after setViewModel, so the title bar binds the model just handed to it within
        // the same pass.
        executeBindingsOn(titleBar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): titleBarModel
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}
