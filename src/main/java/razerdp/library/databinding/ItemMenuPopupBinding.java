/*
 * Declares the views and bindable variables for the item_menu_popup layout: a title text, a count
 * text and a count badge image, fed by an item, a click callback, a selected flag and a select
 * tint. The subclass implements the setters so that each change schedules a rebind; the getters
 * here only return the last stored value. The static bind methods attach to an already-inflated
 * view through ViewDataBinding.bind with this layout's resource id.
 */
package razerdp.library.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sina.mail.lib.common.callback.Callback;

import com.sina.VDisk.R;
import razerdp.popup.MenuPopup;

public abstract class ItemMenuPopupBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView countText;

  @NonNull
  public final AppCompatImageView countBadge;

  @Bindable
  protected MenuPopup.MenuItem2 item;

  @Bindable
  protected Callback<Integer> clickEvent;

  @Bindable
  protected Boolean selected;

  @Bindable
  protected Integer selectTint;

  @NonNull
  public final AppCompatTextView titleText;

  /**
   * _localFieldCount is the number of observable fields the base class tracks; the three views
   * come from the mapped layout.
   */
  protected ItemMenuPopupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView countText, AppCompatImageView countBadge, AppCompatTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.countText = countText;
    this.countBadge = countBadge;
    this.titleText = titleText;
  }

  public abstract void setItem(@Nullable MenuPopup.MenuItem2 item);

  public abstract void setClickEvent(@Nullable Callback<Integer> clickEvent);

  public abstract void setSelected(@Nullable Boolean selected);

  public abstract void setSelectTint(@Nullable Integer selectTint);

  @Nullable
  public MenuPopup.MenuItem2 getItem() {
    return item;
  }

  @Nullable
  public Callback<Integer> getClickEvent() {
    return clickEvent;
  }

  @Nullable
  public Boolean getSelected() {
    return selected;
  }

  @Nullable
  public Integer getSelectTint() {
    return selectTint;
  }

  public static ItemMenuPopupBinding bind(@NonNull View view) {
    // Uses the default DataBindingComponent held by DataBindingUtil, which may be null.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMenuPopupBinding bind(@NonNull View view, @Nullable Object _bindingComponent) {
    return (ItemMenuPopupBinding)ViewDataBinding.bind(_bindingComponent, view, R.layout.item_menu_popup);
  }
}
