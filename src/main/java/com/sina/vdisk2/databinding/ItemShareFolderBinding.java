/*
 * Declares the binding contract for a folder row that can be expanded. It exposes the arrow icon
 * and the nested RecyclerView and holds an expand handler and a ShareFileViewModel as bindable
 * state, leaving setters to a subclass. bind attaches to a view already inflated from
 * item_share_folder and casts the result.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.ui.search.ShareFileViewModel;

public abstract class ItemShareFolderBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView iconView;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView recyclerView;

  /**
   * The implementation calls this with the negation of the view model's current Boolean, so the
   * handler receives the requested next state, not the current one.
   */
  @Bindable
  protected Callback<Boolean> mExpandHandler;

  @Bindable
  protected ShareFileViewModel mViewModel;

  protected ItemShareFolderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.appcompat.widget.AppCompatImageView iconView,
      androidx.recyclerview.widget.RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconView = iconView;
    this.recyclerView = recyclerView;
  }

  public abstract void setExpandHandler(@Nullable Callback<Boolean> expandHandler);

  public abstract void setViewModel(@Nullable ShareFileViewModel viewModel);

  public static ItemShareFolderBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemShareFolderBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from item_share_folder.
    return (ItemShareFolderBinding) bind(component, view, R.layout.item_share_folder);
  }

    @Nullable
    public Callback<Boolean> getExpandHandler() {
        return mExpandHandler;
    }

    @Nullable
    public ShareFileViewModel getViewModel() {
        return mViewModel;
    }
}
