/*
 * Declares the binding contract for a search-word list item. It exposes the delete button view and
 * holds the click handler, the delete handler and the SearchWord as bindable state. Setters are
 * left to a subclass that updates the views. bind attaches to a view already inflated from
 * item_search_word and returns it cast to this type.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.db.entity.SearchWord;

public abstract class ItemSearchWordBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView deleteButton;

  @Bindable
  protected Callback<SearchWord> mClickHandler;

  @Bindable
  protected Callback<SearchWord> mDeleteHandler;

  @Bindable
  protected SearchWord mSearchWord;

  protected ItemSearchWordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.appcompat.widget.AppCompatImageView deleteButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deleteButton = deleteButton;
  }

  public abstract void setClickHandler(@Nullable Callback<SearchWord> clickHandler);

  public abstract void setDeleteHandler(@Nullable Callback<SearchWord> deleteHandler);

  public abstract void setSearchWord(@Nullable SearchWord searchWord);

  /**
   * setChecked has no matching field or getter in this class.
   */
  public abstract void setChecked(@Nullable Boolean checked);

  public static ItemSearchWordBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemSearchWordBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from item_search_word, since bind looks up
    // the binding class by that layout id.
    return (ItemSearchWordBinding) bind(component, view, R.layout.item_search_word);
  }

    @Nullable
    public Callback<SearchWord> getClickHandler() {
        return mClickHandler;
    }

    @Nullable
    public Callback<SearchWord> getDeleteHandler() {
        return mDeleteHandler;
    }

    @Nullable
    public SearchWord getSearchWord() {
        return mSearchWord;
    }
}
