/*
 * Declares the views and bindable state for a subscription list row: a root layout, an avatar
 * image, and share name, summary and screen name texts. It also holds a count, a callback taking
 * that count, a name, a selected flag and a SubscriptionsPojo. Subclasses implement the five
 * setters. The static bind methods attach to a view already inflated from item_my_subscriptions.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.rest.pojo.SubscriptionsPojo;

public abstract class ItemMySubscriptionsBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final AppCompatImageView avatar;

  @NonNull
  public final AppCompatTextView tvShareName;

  @NonNull
  public final AppCompatTextView tvSummary;

  @NonNull
  public final AppCompatTextView tvScreenName;

  /**
   * Only handed to mCountListener when the row is clicked; it is nullable, so the callback can
   * receive null.
   */
  @Bindable
  protected Integer mCount;

  @Bindable
  protected Callback<Integer> mCountListener;

  @Bindable
  protected String mName;

  /**
   * Boxed and nullable. The subclass unboxes it with null treated as false.
   */
  @Bindable
  protected Boolean mSelected;

  /**
   * Source of the avatar, the screen name and, through its share info, the share name.
   */
  @Bindable
  protected SubscriptionsPojo mSubscription;

  protected ItemMySubscriptionsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout rootLayout, AppCompatImageView avatar, AppCompatTextView tvShareName,
      AppCompatTextView tvSummary, AppCompatTextView tvScreenName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.avatar = avatar;
    this.tvShareName = tvShareName;
    this.tvSummary = tvSummary;
    this.tvScreenName = tvScreenName;
  }

  public abstract void setCount(@Nullable Integer count);

  public abstract void setCountListener(@Nullable Callback<Integer> countListener);

  public abstract void setName(@Nullable String name);

  public abstract void setSelected(@Nullable Boolean selected);

  public abstract void setSubscription(@Nullable SubscriptionsPojo subscription);

  public static ItemMySubscriptionsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMySubscriptionsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view came from item_my_subscriptions. This deprecated overload accepts
    // an explicit binding component.
    return (ItemMySubscriptionsBinding)bind(component, view, R.layout.item_my_subscriptions);
  }

    @Nullable
    public Integer getCount() {
        return mCount;
    }

    @Nullable
    public Callback<Integer> getCountListener() {
        return mCountListener;
    }

    @Nullable
    public String getName() {
        return mName;
    }

    @Nullable
    public Boolean getSelected() {
        return mSelected;
    }

    @Nullable
    public SubscriptionsPojo getSubscription() {
        return mSubscription;
    }
}
