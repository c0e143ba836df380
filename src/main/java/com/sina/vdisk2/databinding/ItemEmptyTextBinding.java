/*
 * Abstract binding for the empty-text item. It holds one bindable String, which a subclass's
 * setText stores and shows and getText returns. The static bind methods bind an inflated
 * R.layout.item_empty_text view and cast the result to this type.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;

public abstract class ItemEmptyTextBinding extends ViewDataBinding {
  /**
   * Written only through setText, so it stays null until that is called.
   */
  @Bindable
  protected String text;

  protected ItemEmptyTextBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setText(@Nullable String text);

  public static ItemEmptyTextBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemEmptyTextBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ItemEmptyTextBinding)bind(component, view, R.layout.item_empty_text);
  }

    @Nullable
    public String getText() {
        return text;
    }
}
