/*
 * Declares the views and bindable variables for the item_menu_popup_h layout: an icon image and a
 * title text, fed by an item, a click callback, a selected flag and a select tint. The subclass
 * implements the setters so that changes schedule rebinds; the getters here return the stored
 * fields. bind attaches to an already-inflated view of this layout through ViewDataBinding.bind.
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

public abstract class ItemMenuPopupHBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView iconView;

  @Bindable
  protected MenuPopup.MenuItem2 item;

  /**
   * Unlike the other item binding, this callback takes the MenuItem2 itself rather than an Integer
   * label.
   */
  @Bindable
  protected Callback<MenuPopup.MenuItem2> clickEvent;

  @Bindable
  protected Integer selectTint;

  @Bindable
  protected Boolean selected;

  @NonNull
  public final AppCompatTextView titleText;

  protected ItemMenuPopupHBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView iconView, AppCompatTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconView = iconView;
    this.titleText = titleText;
  }

  public abstract void setItem(@Nullable MenuPopup.MenuItem2 item);

  public abstract void setClickEvent(@Nullable Callback<MenuPopup.MenuItem2> clickEvent);

  public abstract void setSelectTint(@Nullable Integer selectTint);

  public abstract void setSelected(@Nullable Boolean selected);

  @Nullable
  public MenuPopup.MenuItem2 getItem() {
    return item;
  }

  @Nullable
  public Callback<MenuPopup.MenuItem2> getClickEvent() {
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

  public static ItemMenuPopupHBinding bind(@NonNull View view) {
    // Passes the default component from DataBindingUtil, which may be null.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMenuPopupHBinding bind(@NonNull View view, @Nullable Object _bindingComponent) {
    return (ItemMenuPopupHBinding)ViewDataBinding.bind(_bindingComponent, view, R.layout.item_menu_popup_h);
  }
}
