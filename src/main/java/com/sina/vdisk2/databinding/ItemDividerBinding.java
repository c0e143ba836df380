/*
 * Abstract binding for the divider item layout. The one-argument bind passes the default binding
 * component to the two-argument form, which binds the view against R.layout.item_divider and casts
 * the result to this type.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;

public abstract class ItemDividerBinding extends ViewDataBinding {
  protected ItemDividerBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public static ItemDividerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemDividerBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ItemDividerBinding)bind(component, view, R.layout.item_divider);
  }
}
