/*
 * Abstract binding for the ad screen; it exposes only the root RelativeLayout and declares no
 * bindable variables.
 */
package com.sina.vdisk2.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityAdBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout adLayout;

  protected ActivityAdBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout adLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adLayout = adLayout;
  }
}
