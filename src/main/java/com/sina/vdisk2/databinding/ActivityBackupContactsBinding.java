/*
 * Abstract binding for the contact-backup screen. It keeps the two buttons and the included
 * title-bar binding as final fields, and the bound BackupContactsActivity in a bindable field set
 * through setActivity. The constructor also receives the root layout, three dividers, the logo and
 * three layouts, but it stores none of them.
 */
package com.sina.vdisk2.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.sina.vdisk2.ui.backup.BackupContactsActivity;

public abstract class ActivityBackupContactsBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton firstButton;

  @NonNull
  public final AppCompatButton secondButton;

  @NonNull
  public final LayoutTitleBarBinding titleBar;

  @Bindable
  protected BackupContactsActivity activity;

  protected ActivityBackupContactsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatButton firstButton, AppCompatButton secondButton,
      ConstraintLayout rootLayout, View divider1, View divider2, View divider3,
      AppCompatImageView logo, RelativeLayout leftLayout, RelativeLayout middleLayout,
      RelativeLayout rightLayout, LayoutTitleBarBinding titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.titleBar = titleBar;
    // Registers the included title-bar binding as a child, so it is managed together with this
    // binding.
    setContainedBinding(this.titleBar);
  }

  /**
   * getActivity returns only what an implementation stored through this setter, and stays null
   * until then.
   */
  public abstract void setActivity(@Nullable BackupContactsActivity activity);

    @Nullable
    public BackupContactsActivity getActivity() {
        return activity;
    }
}
