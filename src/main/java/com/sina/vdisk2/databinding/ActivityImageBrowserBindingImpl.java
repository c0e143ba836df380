/*
 * Binds the image-browser layout with no variables or observed fields: the constructor takes the
 * six views that mapBindings collected and hands five of them to the parent, and each binding pass
 * only clears the dirty flag. The slot numbers in sViewsWithIds and the casts in the private
 * constructor must agree, since each view is read from the slot its id was mapped to.
 */
package com.sina.vdisk2.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.widget.imagezoom.PreviewViewPager;

/**
 * The image browser binds no expression: its views are only looked up by id, and the activity
 * drives them itself.
 */
public class ActivityImageBrowserBindingImpl extends ActivityImageBrowserBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each id to its slot in the array mapBindings returns, leaving slot 0 for the root;
        // for example R.id.vp_image fills slot 5, which is read as a PreviewViewPager.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.finish_view_activity, 1);
        sViewsWithIds.put(R.id.hint, 2);
        sViewsWithIds.put(R.id.share, 3);
        sViewsWithIds.put(R.id.save, 4);
        sViewsWithIds.put(R.id.vp_image, 5);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    public ActivityImageBrowserBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the slot count: the root plus the five ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityImageBrowserBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields: nothing here is observed, which is why onFieldChange returns false.
        super(bindingComponent, root, 0
            , (AppCompatImageView) bindings[1]
            , (TextView) bindings[2]
            , (AppCompatImageView) bindings[3]
            , (AppCompatImageView) bindings[4]
            , (PreviewViewPager) bindings[5]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // There is nothing to bind, so the pass just marks the binding clean, and
        // hasPendingBindings returns false until the next invalidateAll.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    //end
}
