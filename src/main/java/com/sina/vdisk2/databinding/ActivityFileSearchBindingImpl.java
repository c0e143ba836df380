/*
 * Binds the file-search layout, which has no variables and no observed data. The views are located
 * once in the constructor, and each binding pass only clears the dirty flag.
 */
package com.sina.vdisk2.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.sina.VDisk.R;

public class ActivityFileSearchBindingImpl extends ActivityFileSearchBinding {

    @NonNull
    private final ConstraintLayout mboundView0;

    @Nullable
    private static final IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIdMap;

    /**
     * Starts at -1, then the constructor's invalidateAll sets it to 0x1, the single full-rebind
     * bit.
     */
    private long dirtyFlags = -1L;

    static {
        includedLayouts = null;
        // Six views are found by id into slots 1 to 6; slot 0 is the root ConstraintLayout.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.fileSearchEtBg, 1);
        viewIdMap.put(R.id.fileSearchIc, 2);
        viewIdMap.put(R.id.etFileSearch, 3);
        viewIdMap.put(R.id.btnFileSearchClean, 4);
        viewIdMap.put(R.id.tvFileSearchCancel, 5);
        viewIdMap.put(R.id.containerFileSearch, 6);
    }

    public ActivityFileSearchBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a seven-element array, which the private constructor unpacks by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includedLayouts, viewIdMap));
    }
    private ActivityFileSearchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable slots, which matches onFieldChange having nothing to track.
        super(bindingComponent, root, 0
            , (AppCompatImageView) bindings[4]
            , (FrameLayout) bindings[6]
            , (AppCompatEditText) bindings[3]
            , (View) bindings[1]
            , (AppCompatImageView) bindings[2]
            , (AppCompatTextView) bindings[5]
             );
        mboundView0 = (ConstraintLayout) bindings[0];
        // Clearing the tag removes the marker mapBindings used to find the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // With nothing bound, a pass only clears the flag, so hasPendingBindings turns false.
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

}
