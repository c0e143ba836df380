/*
 * Declares the binding contract for an empty-state item. It exposes the text view and holds a
 * nullable Boolean as bindable state, leaving setEmpty to a subclass. bind attaches to a view
 * already inflated from item_sharefile_empty.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

import com.sina.VDisk.R;

public abstract class ItemSharefileEmptyBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView emptyText;

  @Bindable
  protected Boolean mEmpty;

  protected ItemSharefileEmptyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.appcompat.widget.AppCompatImageView icon, androidx.appcompat.widget.AppCompatTextView emptyText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyText = emptyText;
  }

  public abstract void setEmpty(@Nullable Boolean empty);

  public static ItemSharefileEmptyBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemSharefileEmptyBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from item_sharefile_empty.
    return (ItemSharefileEmptyBinding) bind(component, view, R.layout.item_sharefile_empty);
  }

    @Nullable
    public Boolean getEmpty() {
        return mEmpty;
    }
}
