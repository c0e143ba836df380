/*
 * Abstract binding for the title bar. It exposes five views, an icon, the container and three text
 * views, and holds a TitleBarModel as its one bindable variable. The implementation supplies
 * setViewModel and copies the model's values into these views. getViewModel returns the model set
 * last, or null.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.sina.vdisk2.ui.main.TitleBarModel;

public abstract class LayoutTitleBarBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView leftIcon;

  @NonNull
  public final ConstraintLayout titleBarLayout;

  @NonNull
  public final AppCompatTextView titleView;

  @NonNull
  public final AppCompatTextView subtitleView;

  @NonNull
  public final AppCompatTextView actionView;

  /**
   * Set through setViewModel and read by the implementation's executeBindings, which calls every
   * getter on it in each pass.
   */
  @Bindable
  protected TitleBarModel mViewModel;

  protected LayoutTitleBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView leftIcon, ConstraintLayout titleBarLayout, AppCompatTextView titleView,
      AppCompatTextView subtitleView, AppCompatTextView actionView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.leftIcon = leftIcon;
    this.titleBarLayout = titleBarLayout;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.actionView = actionView;
  }

  public abstract void setViewModel(@Nullable TitleBarModel viewModel);

    @Nullable
    public TitleBarModel getViewModel() {
        return mViewModel;
    }
}
