/*
 * Abstract binding for the download list item. It exposes the row's views as public final fields,
 * each set once by the constructor. It also declares four bindable variables: a StatusModel, two
 * StatusModel callbacks and a Boolean selection flag. Their setters are left to a subclass, and
 * the getters return the stored fields. The static bind methods bind an inflated
 * R.layout.item_download view and cast the result to this type.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.sina.VDisk.R;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.ui.sync.StatusModel;

public abstract class ItemDownloadBinding extends ViewDataBinding {
  @NonNull
  public final View divider;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final SwipeMenuLayout swipeMenu;

  @NonNull
  public final AppCompatTextView nameText;

  @NonNull
  public final AppCompatTextView sizeText;

  @NonNull
  public final AppCompatTextView statusText;

  @NonNull
  public final AppCompatTextView timeText;

  /**
   * Written only by the subclass setter. The subclass fills the row from it and hands this same
   * object to both callbacks on click.
   */
  @Bindable
  protected StatusModel statusModel;

  /**
   * Receives statusModel when the container view is clicked. While it is null, the click does
   * nothing.
   */
  @Bindable
  protected Callback<StatusModel> itemClickListener;

  /**
   * Receives statusModel when the view held in divider is clicked. While it is null, that click
   * does nothing.
   */
  @Bindable
  protected Callback<StatusModel> swipeDeleteListener;

  /**
   * Boxed, so it can be null. The subclass unboxes it, reading null as false.
   */
  @Bindable
  protected Boolean selected;

  /**
   * The views must arrive in the same order as the parameters, because the constructor only stores
   * them.
   */
  protected ItemDownloadBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider, ConstraintLayout container, AppCompatImageView icon,
      SwipeMenuLayout swipeMenu, AppCompatTextView nameText, AppCompatTextView sizeText,
      AppCompatTextView statusText, AppCompatTextView timeText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.container = container;
    this.icon = icon;
    this.swipeMenu = swipeMenu;
    this.nameText = nameText;
    this.sizeText = sizeText;
    this.statusText = statusText;
    this.timeText = timeText;
  }

  /**
   * Each implementation stores the value, marks its own dirty bit and requests a rebind.
   */
  public abstract void setStatusModel(@Nullable StatusModel statusModel);

  public abstract void setItemClickListener(@Nullable Callback<StatusModel> itemClickListener);

  public abstract void setSwipeDeleteListener(@Nullable Callback<StatusModel> swipeDeleteListener);

  public abstract void setSelected(@Nullable Boolean selected);

  public static ItemDownloadBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemDownloadBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ItemDownloadBinding)bind(component, view, R.layout.item_download);
  }

    /**
     * The getters return the fields as stored, which is null until the matching setter has run.
     */
    @Nullable
    public StatusModel getStatusModel() {
        return statusModel;
    }

    @Nullable
    public Callback<StatusModel> getItemClickListener() {
        return itemClickListener;
    }

    @Nullable
    public Callback<StatusModel> getSwipeDeleteListener() {
        return swipeDeleteListener;
    }

    @Nullable
    public Boolean getSelected() {
        return selected;
    }
}
