/*
 * Declares the binding for the search-not-allowed item layout, which exposes no view references
 * and carries only a SearchShareFileViewModel variable. A subclass implements setViewModel. The
 * static bind methods attach to a view already inflated from item_search_not_allowed and cast the
 * result.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;
import com.sina.vdisk2.ui.search.SearchShareFileViewModel;

public abstract class ItemSearchNotAllowedBinding extends ViewDataBinding {
  @Bindable
  protected SearchShareFileViewModel mViewModel;

  /**
   * No view fields are passed, since this layout exposes none to callers.
   */
  protected ItemSearchNotAllowedBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setViewModel(@Nullable SearchShareFileViewModel viewModel);

  public static ItemSearchNotAllowedBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemSearchNotAllowedBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from item_search_not_allowed. This deprecated overload
    // accepts an explicit binding component.
    return (ItemSearchNotAllowedBinding)bind(component, view, R.layout.item_search_not_allowed);
  }

    @Nullable
    public SearchShareFileViewModel getViewModel() {
        return mViewModel;
    }
}
