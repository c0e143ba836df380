/*
 * Abstract binding holder for the About screen. It keeps as final fields the root layout, the two
 * clickable side layouts, the included title-bar binding and the version label, and keeps the
 * bound AboutActivity in a bindable field. The constructor also receives the dividers, the icons
 * and rlVersion, but it does not keep them.
 */
package com.sina.vdisk2.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.sina.vdisk2.ui.about.AboutActivity;

public abstract class ActivityAboutBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final RelativeLayout leftLayout;

  @NonNull
  public final RelativeLayout rightLayout;

  @NonNull
  public final LayoutTitleBarBinding titleBar;

  @NonNull
  public final AppCompatTextView versionText;

  @Bindable
  protected AboutActivity activity;

  protected ActivityAboutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, View divider1, View divider2, AppCompatImageView icon,
      AppCompatImageView ivRight, AppCompatImageView ivRight2, AppCompatImageView ivRight3,
      RelativeLayout leftLayout, RelativeLayout rightLayout, RelativeLayout rlVersion,
      LayoutTitleBarBinding titleBar, AppCompatTextView versionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.leftLayout = leftLayout;
    this.rightLayout = rightLayout;
    this.titleBar = titleBar;
    // Registers the included title-bar binding as a child of this one, so that it is managed as
    // part of this binding.
    setContainedBinding(this.titleBar);
    this.versionText = versionText;
  }

  /**
   * getActivity only returns what an implementation stored here, so it stays null until this
   * setter has been called.
   */
  public abstract void setActivity(@Nullable AboutActivity activity);

    @Nullable
    public AboutActivity getActivity() {
        return activity;
    }
}
