/*
 * Binds the renewal reminder banner to a VipBannerController. The first binding pass attaches two
 * click listeners: tapping the image calls hideBanner and tapping the second text view calls
 * openVipPage. Setting a new controller marks a dirty bit but changes no view, because onClick
 * reads mViewModel when the tap happens. With a null controller both taps do nothing.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;
import com.sina.vdisk2.listener.IndexedClickListener;

public class LayoutRenewalRemindBindingImpl extends LayoutRenewalRemindBinding implements IndexedClickListener.IndexedClickCallback {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

  static {
    // The content text is found by its id rather than by a tag, and lands in slot 3 of the
    // bindings array, which the constructor passes up as contentText.
    sViewsWithIds.put(R.id.renewalRemindContent, 3);
  }

  // views
  @NonNull
  private final androidx.appcompat.widget.AppCompatTextView mboundView1;

  // listeners
  @Nullable
  private final com.sina.mail.lib.common.binding.OnViewClickListener mboundView2;

  @Nullable
  private final com.sina.mail.lib.common.binding.OnViewClickListener mboundView3;

  // state
  private long mDirtyFlags = -1L;

  @SuppressWarnings("unused")
  public LayoutRenewalRemindBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The four slots are: 0 the ConstraintLayout root, 1 the image view, 2 the clickable text
    // view, 3 the content text.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private LayoutRenewalRemindBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
    );
    this.mboundView1 = (androidx.appcompat.widget.AppCompatTextView) bindings[2];
    this.mboundView1.setTag(null);
    this.constraintLayout.setTag(null);
    this.imageView.setTag(null);
    setRootTag(root);
    // listeners
    mboundView2 = new com.sina.vdisk2.listener.IndexedClickListener(this, 1);
    mboundView3 = new com.sina.vdisk2.listener.IndexedClickListener(this, 2);
    // The two listeners built just above carry source ids 1 for the image and 2 for the text view,
    // and onClick switches on those ids. invalidateAll schedules the pass that attaches them.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Bit 0x2 is a full refresh and bit 0x1 a new view model. executeBindings tests only 0x2.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Only id 20, the id setViewModel passes to notifyPropertyChanged, is accepted. Any other id
    // returns false.
    if (20 == variableId) {
      setViewModel((com.sina.vdisk2.ui.renewal.VipBannerController) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable com.sina.vdisk2.ui.renewal.VipBannerController ViewModel) {
    this.mViewModel = ViewModel;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(20);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Example: setViewModel alone leaves the flags at 0x1. Since 0x1 & 0x2 is zero, no listener is
    // reattached.
    if ((dirtyFlags & 0x2L) != 0) {
      com.sina.mail.lib.common.binding.ViewBindingAdapter.setOnClick(this.mboundView1, (com.sina.mail.lib.common.binding.OnViewClickListener) this.mboundView3, null);
      com.sina.mail.lib.common.binding.ViewBindingAdapter.setOnClick(this.imageView, (com.sina.mail.lib.common.binding.OnViewClickListener) this.mboundView2, null);
    }
  }

  @Override
  public final void onClick(int sourceId, android.view.View callbackArg_0) {
    switch (sourceId) {
      // Id 1 comes from the listener on the image view.
      case 1: {
        // localize variables for thread safety
        // viewModel
        com.sina.vdisk2.ui.renewal.VipBannerController viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        viewModelJavaLangObjectNull = ((viewModel) == (null)) ? false : true;
        if (viewModelJavaLangObjectNull) {
          viewModel.hideBanner();
        }
        break;
      }
      // Id 2 comes from the listener on the text view in slot 2.
      case 2: {
        // localize variables for thread safety
        // viewModel
        com.sina.vdisk2.ui.renewal.VipBannerController viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        viewModelJavaLangObjectNull = ((viewModel) == (null)) ? false : true;
        if (viewModelJavaLangObjectNull) {
          viewModel.openVipPage();
        }
        break;
      }
    }
  }
}
