/*
 * Abstract binding for the "more" screen, keeping final references to its image, text, container,
 * progress and list views. It also holds one @Bindable fragment variable, which a subclass sets
 * through setFragment. The constructor receives the views in the order the subclass passes them
 * and copies them into fields. getFragment returns the last stored fragment, or null before the
 * first set.
 */
package com.sina.vdisk2.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.vdisk2.ui.auth.MoreFragment;

public abstract class FragmentMoreBinding extends ViewDataBinding {

  @NonNull
  public final AppCompatImageView advImage;

  @NonNull
  public final AppCompatImageView avatarImage;

  @NonNull
  public final AppCompatImageView badgeView;

  @NonNull
  public final AppCompatImageView iconView;

  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final RelativeLayout loadingContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final AppCompatTextView actionText;

  @NonNull
  public final AppCompatTextView nameText;

  @NonNull
  public final AppCompatTextView descriptionText;

  /**
   * The fragment is the only variable of this layout: in the subclass its view model and adapter
   * supply every bound value, and its methods handle the clicks.
   */
  @Bindable
  protected MoreFragment mFragment;

  /**
   * The subclass passes views by slot index, so each parameter's position, not its name, decides
   * which view ends up in which field.
   */
  protected FragmentMoreBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView advImage, AppCompatImageView avatarImage, AppCompatImageView badgeView,
      AppCompatImageView iconView, LinearLayout buttonContainer, LinearLayout nameContainer,
      RelativeLayout loadingContainer, ProgressBar progressBar, RecyclerView listView,
      AppCompatTextView actionText, AppCompatTextView nameText,
      AppCompatTextView descriptionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.advImage = advImage;
    this.avatarImage = avatarImage;
    this.badgeView = badgeView;
    this.iconView = iconView;
    this.buttonContainer = buttonContainer;
    this.loadingContainer = loadingContainer;
    this.progressBar = progressBar;
    this.listView = listView;
    this.actionText = actionText;
    this.nameText = nameText;
    this.descriptionText = descriptionText;
  }

  /**
   * The implementation sets the fragment's dirty bit, notifies listeners and schedules a rebind
   * rather than updating views immediately.
   */
  public abstract void setFragment(@Nullable MoreFragment fragment);

    @Nullable
    public MoreFragment getFragment() {
        return mFragment;
    }
}
