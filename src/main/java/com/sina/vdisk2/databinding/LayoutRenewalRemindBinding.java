/*
 * Abstract binding for the renewal reminder banner. It exposes the banner container, its image and
 * its content text, and holds a VipBannerController as its one bindable variable. The
 * implementation supplies setViewModel and handles the clicks. getViewModel returns the controller
 * set last, which may be null.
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

import com.sina.vdisk2.ui.renewal.VipBannerController;

public abstract class LayoutRenewalRemindBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView contentText;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final AppCompatImageView imageView;

  /**
   * Written by the implementation's setViewModel and read when a tap happens, to call the
   * controller.
   */
  @Bindable
  protected VipBannerController mViewModel;

  protected LayoutRenewalRemindBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView contentText, ConstraintLayout constraintLayout, AppCompatImageView imageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentText = contentText;
    this.constraintLayout = constraintLayout;
    this.imageView = imageView;
  }

  public abstract void setViewModel(@Nullable VipBannerController viewModel);

    @Nullable
    public VipBannerController getViewModel() {
        return mViewModel;
    }
}
