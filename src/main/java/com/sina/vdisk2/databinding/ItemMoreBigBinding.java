/*
 * Declares the view references and bindable state for the big "more" item layout: an icon, a count
 * text and a title text, plus a click callback and a MoreItemData item. Subclasses implement the
 * setters that store these values. The static bind methods attach to a view already inflated from
 * item_more_big and cast the result.
 */
package com.sina.vdisk2.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.ui.auth.MoreItemData;

public abstract class ItemMoreBigBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView ivIcon;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvTitle;

  /**
   * Read by the subclass when a click happens, not during binding, so it can change without a view
   * refresh.
   */
  @Bindable
  protected Callback<Object> mClickListener;

  @Bindable
  protected MoreItemData mItem;

  protected ItemMoreBigBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView ivIcon, TextView tvCount, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivIcon = ivIcon;
    this.tvCount = tvCount;
    this.tvTitle = tvTitle;
  }

  public abstract void setClickListener(@Nullable Callback<Object> clickListener);

  public abstract void setItem(@Nullable MoreItemData item);

  public static ItemMoreBigBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMoreBigBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from item_more_big. This deprecated overload lets the caller
    // pass a specific binding component.
    return (ItemMoreBigBinding)bind(component, view, R.layout.item_more_big);
  }

    @Nullable
    public Callback<Object> getClickListener() {
        return mClickListener;
    }

    @Nullable
    public MoreItemData getItem() {
        return mItem;
    }
}
