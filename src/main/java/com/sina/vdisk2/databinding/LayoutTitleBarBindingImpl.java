/*
 * Fills the title bar from a TitleBarModel. Setting a model or calling invalidateAll marks a dirty
 * bit and requests a rebind. executeBindings then reads each model getter once and writes all the
 * views in one block. The model is not watched, since onFieldChange always returns false, so
 * changes made inside the same model object reach the views only after setViewModel or
 * invalidateAll runs again.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class LayoutTitleBarBindingImpl extends LayoutTitleBarBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.view.View mboundView4;

    // state
    private long mDirtyFlags = -1L;

    public LayoutTitleBarBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The six slots are: 0 the ConstraintLayout root, 1 actionView, 2 titleView, 3 leftIcon, 4
        // a plain view, 5 subtitleView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private LayoutTitleBarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            );
        this.leftIcon.setTag(null);
        this.mboundView4 = (android.view.View) bindings[4];
        this.mboundView4.setTag(null);
        this.titleBarLayout.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        this.actionView.setTag(null);
        setRootTag(root);
        // Schedules the first pass. hasPendingBindings is already true before it, because the
        // flags start at -1.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-refresh bit and 0x1 the new-model bit. The 0x3 mask in
                // executeBindings accepts either one.
                mDirtyFlags = 0x2L;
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
        // Id 46 is the id setViewModel passes to notifyPropertyChanged. Any other id is refused
        // with false.
        if (46 == variableId) {
            setViewModel((com.sina.vdisk2.ui.main.TitleBarModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.sina.vdisk2.ui.main.TitleBarModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count passed up is 0, so no observed field exists and this never
        // triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are what the views receive when the model is null: null text, resource 0,
        // false visibility and null click handlers. The reads are skipped in that case, but the
        // writes still run.
        java.lang.String viewModelRightText = null;
        int viewModelRightIconRes = 0;
        boolean viewModelRightBadgeVisible = false;
        com.sina.mail.lib.common.binding.OnViewClickListener viewModelRightTextClickConsumer = null;
        com.sina.vdisk2.ui.main.TitleBarModel viewModel = mViewModel;
        com.sina.mail.lib.common.binding.OnViewClickListener viewModelRightIconClickConsumer = null;
        java.lang.String viewModelTitleText = null;
        boolean viewModelLeftVisible = false;
        boolean viewModelRightTextVisible = false;
        java.lang.String viewModelLeftText = null;
        boolean viewModelRightIconVisible = false;
        com.sina.mail.lib.common.binding.OnViewClickListener viewModelLeftClickConsumer = null;

        // Example: after setViewModel the flags are 0x1. Since 0x1 & 0x3 is nonzero, all eleven
        // getters are read and every view is rewritten, even when only one value differs.
        if ((dirtyFlags & 0x3L) != 0) {



                // One null check guards all eleven reads, so a null model leaves every local at
                // its default.
                if (viewModel != null) {
                    // read viewModel.rightText
                    viewModelRightText = viewModel.getRightText();
                    // read viewModel.rightIconVisible
                    viewModelRightIconVisible = viewModel.isRightIconVisible();
                    // read viewModel.rightTextClickConsumer
                    viewModelRightTextClickConsumer = viewModel.getRightTextClickConsumer();
                    // read viewModel.leftVisible
                    viewModelLeftVisible = viewModel.isLeftVisible();
                    // read viewModel.rightIconRes
                    viewModelRightIconRes = viewModel.getRightIconRes();
                    // read viewModel.leftText
                    viewModelLeftText = viewModel.getLeftText();
                    // read viewModel.rightBadgeVisible
                    viewModelRightBadgeVisible = viewModel.isRightBadgeVisible();
                    // read viewModel.rightTextVisible
                    viewModelRightTextVisible = viewModel.isRightTextVisible();
                    // read viewModel.rightIconClickConsumer
                    viewModelRightIconClickConsumer = viewModel.getRightIconClickConsumer();
                    // read viewModel.titleText
                    viewModelTitleText = viewModel.getTitleText();
                    // read viewModel.leftClickConsumer
                    viewModelLeftClickConsumer = viewModel.getLeftClickConsumer();
                }
        }
        // Each view gets these model values: leftIcon takes the right-icon visibility, resource
        // and click handler; titleView takes the left text, visibility and handler; subtitleView
        // takes the right-text visibility, text and handler; actionView takes the title text.
        // titleBarLayout receives no value.
        if ((dirtyFlags & 0x3L) != 0) {
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setVisibleOrGone(this.leftIcon, viewModelRightIconVisible);
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setImageRes(this.leftIcon, viewModelRightIconRes);
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setOnClick(this.leftIcon, viewModelRightIconClickConsumer, null);
            // The plain view in slot 4 gets only its visibility, taken from rightBadgeVisible.
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setVisibleOrGone(this.mboundView4, viewModelRightBadgeVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, viewModelLeftText);
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setVisibleOrGone(this.titleView, viewModelLeftVisible);
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setOnClick(this.titleView, viewModelLeftClickConsumer, null);
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setVisibleOrGone(this.subtitleView, viewModelRightTextVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleView, viewModelRightText);
            com.sina.mail.lib.common.binding.ViewBindingAdapter.setOnClick(this.subtitleView, viewModelRightTextClickConsumer, null);
            // actionView's visibility and click handler are never set here, only its text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.actionView, viewModelTitleText);
        }
    }
}
