/*
 * Concrete binding for the divider layout, which has no variables. The constructor maps one view,
 * the root RelativeLayout, and clears its tag. It then calls invalidateAll, whose requestRebind
 * leads to an executeBindings pass that only resets the dirty state.
 */
package com.sina.vdisk2.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ItemDividerBindingImpl extends ItemDividerBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  @NonNull
  private final RelativeLayout mboundView0;

  /**
   * Starts at -1, with every bit set, so hasPendingBindings is true even before the constructor's
   * invalidateAll runs. Bit 0x1 is the only bit this class sets afterwards.
   */
  private long mDirtyFlags = -1L;

  public ItemDividerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings is asked for one slot. With no includes and no id table, only the root view
    // fills it.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }
  private ItemDividerBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0);
    // Slot 0 is the root layout, the single entry mapBindings returned.
    this.mboundView0 = (RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // There is nothing to store, and every variable id is reported as handled.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // nothing is bound in this layout; only the dirty state is cleared
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
