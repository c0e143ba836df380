/*
 * Declares the binding contract for a share-option item. It exposes the text view and holds a
 * String click handler, an Integer count and the text as bindable state, with setters left to a
 * subclass. bind attaches to a view already inflated from item_share.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.callback.Callback;

public abstract class ItemShareBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView textView;

  @Bindable
  protected Callback<String> mClickHandler;

  /**
   * The implementation passes this value to setImageRes for the icon view, and a null count is
   * unboxed to 0.
   */
  @Bindable
  protected Integer mCount;

  @Bindable
  protected String mText;

  protected ItemShareBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.appcompat.widget.AppCompatTextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textView = textView;
  }

  public abstract void setClickHandler(@Nullable Callback<String> clickHandler);

  public abstract void setCount(@Nullable Integer count);

  public abstract void setText(@Nullable String text);

  public static ItemShareBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemShareBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from item_share.
    return (ItemShareBinding) bind(component, view, R.layout.item_share);
  }

    @Nullable
    public Callback<String> getClickHandler() {
        return mClickHandler;
    }

    @Nullable
    public Integer getCount() {
        return mCount;
    }

    @Nullable
    public String getText() {
        return mText;
    }
}
