/*
 * Abstract binding for the empty-folder layout, which has no variables. The one-argument bind uses
 * the default binding component. Both overloads delegate to ViewDataBinding.bind with the layout
 * id and cast the result to this type.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;

public abstract class LayoutEmptyFolderBinding extends ViewDataBinding {
  protected LayoutEmptyFolderBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static LayoutEmptyFolderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutEmptyFolderBinding bind(@NonNull View view,
                                              @Nullable Object bindingComponent) {
    // The cast holds only when the view really was inflated from layout_empty_folder.
    return (LayoutEmptyFolderBinding)bind(bindingComponent, view, R.layout.layout_empty_folder);
  }
}
