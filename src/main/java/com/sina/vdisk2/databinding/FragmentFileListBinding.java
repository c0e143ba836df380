/*
 * Abstract binding for the file list layout, holding the title bar's nested binding and the
 * swipe-refresh layout as final view references. It also holds three @Bindable variables: a click
 * listener, the file view model and the VIP banner controller. A subclass stores these through the
 * abstract setters. The getters return the protected fields directly, so they give the last stored
 * value, or null before any setter runs.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sina.mail.lib.common.binding.OnViewClickListener;
import com.sina.vdisk2.ui.file.FileViewModel;
import com.sina.vdisk2.ui.renewal.VipBannerController;

public abstract class FragmentFileListBinding extends ViewDataBinding {

  @NonNull
  public final ItemFileTitleBarBinding titleBar;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @Bindable
  protected OnViewClickListener mFileList;

  @Bindable
  protected FileViewModel mViewModel;

  @Bindable
  protected VipBannerController mRenewalRemind;

  protected FragmentFileListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ItemFileTitleBarBinding titleBar, RecyclerView rvMainFileList,
      SwipeRefreshLayout refreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleBar = titleBar;
    // Links the title bar binding to this one as its container, so rebind requests from the title
    // bar are routed through this binding.
    setContainedBinding(this.titleBar);
    this.refreshLayout = refreshLayout;
  }

  /**
   * In the implementation each setter stores the value, sets its dirty bit, notifies listeners and
   * schedules a rebind; nothing is pushed to views until executeBindings runs.
   */
  public abstract void setFileList(@Nullable OnViewClickListener fileList);

  public abstract void setViewModel(@Nullable FileViewModel viewModel);

  public abstract void setRenewalRemind(@Nullable VipBannerController renewalRemind);

    @Nullable
    public OnViewClickListener getFileList() {
        return mFileList;
    }

    @Nullable
    public FileViewModel getViewModel() {
        return mViewModel;
    }

    @Nullable
    public VipBannerController getRenewalRemind() {
        return mRenewalRemind;
    }
}
