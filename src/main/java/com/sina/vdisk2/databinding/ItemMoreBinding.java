/*
 * Declares the views and bindable state for a "more" settings row: a divider, an icon, an on/off
 * switch, and title and subtitle texts. It also holds a checked-change callback taking the item
 * and the new state, a click callback taking the item, and the MoreItemData itself. Subclasses
 * implement the three setters. The static bind methods attach to a view already inflated from
 * item_more.
 */
package com.sina.vdisk2.databinding;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.callback.BiCallback;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.ui.auth.MoreItemData;

public abstract class ItemMoreBinding extends ViewDataBinding {
  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatImageView ivIcon;

  @NonNull
  public final Switch switchToggle;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final TextView tvSubtitle;

  /**
   * Takes two arguments: the row's item and the switch's new checked value. This lets one callback
   * serve every row.
   */
  @Bindable
  protected BiCallback<Object, Boolean> mCheckedListener;

  @Bindable
  protected Callback<Object> mClickListener;

  @Bindable
  protected MoreItemData mItem;

  protected ItemMoreBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider, AppCompatImageView ivIcon, Switch switchToggle, AppCompatTextView tvTitle,
      TextView tvSubtitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.ivIcon = ivIcon;
    this.switchToggle = switchToggle;
    this.tvTitle = tvTitle;
    this.tvSubtitle = tvSubtitle;
  }

  public abstract void setCheckedListener(@Nullable BiCallback<Object, Boolean> checkedListener);

  public abstract void setClickListener(@Nullable Callback<Object> clickListener);

  public abstract void setItem(@Nullable MoreItemData item);

  public static ItemMoreBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMoreBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from item_more. This deprecated overload accepts an explicit
    // binding component.
    return (ItemMoreBinding)bind(component, view, R.layout.item_more);
  }

    @Nullable
    public BiCallback<Object, Boolean> getCheckedListener() {
        return mCheckedListener;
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
