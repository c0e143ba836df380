/*
 * Abstract binding for the file list item. It exposes eleven views as public final fields, each
 * assigned once by the constructor. It declares seven bindable variables: a FileModel, a
 * FileViewModel, a Boolean selection flag and four FileModel callbacks. Their setters are abstract
 * and left to a subclass, while the getters return the stored fields. The static bind methods bind
 * an inflated R.layout.item_file view and cast the result to this type.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.sina.VDisk.R;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.ui.file.FileModel;
import com.sina.vdisk2.ui.file.FileViewModel;

public abstract class ItemFileBinding extends ViewDataBinding {
  @NonNull
  public final View btnItemFileSwipeDel;

  @NonNull
  public final View btnItemFileSwipeMore;

  @NonNull
  public final AppCompatRadioButton checkBox;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AppCompatImageView thumbnail;

  @NonNull
  public final AppCompatImageView moreIcon;

  @NonNull
  public final AppCompatImageView selectIcon;

  @NonNull
  public final SwipeMenuLayout swipeMenu;

  @NonNull
  public final AppCompatTextView nameText;

  @NonNull
  public final AppCompatTextView sizeText;

  @NonNull
  public final AppCompatTextView timeText;

  @Bindable
  protected FileModel item;

  /**
   * A callback that takes a FileModel. It is stored here but never invoked in this class.
   */
  @Bindable
  protected Callback<FileModel> itemClickListener;

  /**
   * Held next to the item without being derived from it. Each one is set separately through its
   * own setter.
   */
  @Bindable
  protected FileViewModel viewModel;

  @Bindable
  protected Callback<FileModel> shareListener;

  @Bindable
  protected Callback<FileModel> moreListener;

  @Bindable
  protected Callback<FileModel> deleteListener;

  /**
   * Boxed, so null is a separate state from false until a subclass unboxes it.
   */
  @Bindable
  protected Boolean selected;

  /**
   * The constructor only stores each view. The caller must pass every view in the same order as
   * the parameter list, or the fields get the wrong views.
   */
  protected ItemFileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View btnItemFileSwipeDel, View btnItemFileSwipeMore, AppCompatRadioButton checkBox, ConstraintLayout container,
      AppCompatImageView thumbnail, AppCompatImageView moreIcon, AppCompatImageView selectIcon,
      SwipeMenuLayout swipeMenu, AppCompatTextView nameText, AppCompatTextView sizeText,
      AppCompatTextView timeText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnItemFileSwipeDel = btnItemFileSwipeDel;
    this.btnItemFileSwipeMore = btnItemFileSwipeMore;
    this.checkBox = checkBox;
    this.container = container;
    this.thumbnail = thumbnail;
    this.moreIcon = moreIcon;
    this.selectIcon = selectIcon;
    this.swipeMenu = swipeMenu;
    this.nameText = nameText;
    this.sizeText = sizeText;
    this.timeText = timeText;
  }

  /**
   * Implementations decide how each value reaches the views. This class only declares the setters.
   */
  public abstract void setItem(@Nullable FileModel item);

  public abstract void setItemClickListener(@Nullable Callback<FileModel> itemClickListener);

  public abstract void setViewModel(@Nullable FileViewModel viewModel);

  public abstract void setShareListener(@Nullable Callback<FileModel> shareListener);

  public abstract void setMoreListener(@Nullable Callback<FileModel> moreListener);

  public abstract void setDeleteListener(@Nullable Callback<FileModel> deleteListener);

  public abstract void setSelected(@Nullable Boolean selected);

  /**
   * Uses the app-wide default DataBindingComponent, which may be null when none is set.
   */
  public static ItemFileBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemFileBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the binding created for R.layout.item_file is of this type.
    return (ItemFileBinding)bind(component, view, R.layout.item_file);
  }

    /**
     * Each getter returns the field's reference as it is, and null until the matching setter has
     * run.
     */
    @Nullable
    public FileModel getItem() {
        return item;
    }

    @Nullable
    public Callback<FileModel> getItemClickListener() {
        return itemClickListener;
    }

    @Nullable
    public FileViewModel getViewModel() {
        return viewModel;
    }

    @Nullable
    public Callback<FileModel> getShareListener() {
        return shareListener;
    }

    @Nullable
    public Callback<FileModel> getMoreListener() {
        return moreListener;
    }

    @Nullable
    public Callback<FileModel> getDeleteListener() {
        return deleteListener;
    }

    @Nullable
    public Boolean getSelected() {
        return selected;
    }
}
