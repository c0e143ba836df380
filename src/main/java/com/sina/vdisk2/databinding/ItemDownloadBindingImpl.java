/*
 * Fills a download list row from a StatusModel and routes clicks back to the callbacks. Each
 * setter stores its value, sets one bit in mDirtyFlags and requests a rebind. executeBindings then
 * copies and clears the flags under the lock and updates only the views whose inputs changed. Two
 * IndexedClickListener instances, with ids 1 and 2, are attached during the full rebind. onClick
 * turns those ids into a call on the item-click or swipe-delete callback, passing the current
 * statusModel.
 */
package com.sina.vdisk2.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.sina.VDisk.R;
import com.sina.mail.lib.common.binding.OnViewClickListener;
import com.sina.mail.lib.common.binding.ProgressBindingAdapter;
import com.sina.mail.lib.common.binding.ViewBindingAdapter;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.listener.IndexedClickListener;
import com.sina.vdisk2.ui.sync.StatusModel;
import com.sina.vdisk2.utils.binding.ImageBindingAdapter;

public class ItemDownloadBindingImpl extends ItemDownloadBinding implements IndexedClickListener.IndexedClickCallback {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Gives the swipe delete button binding slot 9 so that mapBindings finds it by id. That slot
    // becomes the divider field.
    sViewsWithIds.put(R.id.btnItemDownloadSwipeDel, 9);
  }

  /**
   * The progress bar from slot 2. It is hidden when kind is 4 and takes its progress from
   * getPercent.
   */
  @NonNull
  private final ContentLoadingProgressBar mboundView2;

  /**
   * The view from slot 4, shown only while selected is true.
   */
  @NonNull
  private final View mboundView4;

  /**
   * Calls onClick with id 2 and is attached to divider.
   */
  @Nullable
  private final OnViewClickListener mCallback16;

  /**
   * Calls onClick with id 1 and is attached to container.
   */
  @Nullable
  private final OnViewClickListener mCallback15;

  // dirty bits: 0x1 statusModel, 0x2 swipeDeleteListener, 0x4 itemClickListener, 0x8 selected, 0x10 full rebind
  private long mDirtyFlags = -1L;

  public ItemDownloadBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Ten slots, indices 0 to 9, so the highest index used below, 9, fits.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private ItemDownloadBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (View) bindings[9]
        , (ConstraintLayout) bindings[1]
        , (AppCompatImageView) bindings[3]
        , (SwipeMenuLayout) bindings[0]
        , (AppCompatTextView) bindings[5]
        , (AppCompatTextView) bindings[8]
        , (AppCompatTextView) bindings[7]
        , (AppCompatTextView) bindings[6]
        );
    // The views are already mapped by now, so the tags mapBindings used to find them are cleared.
    this.container.setTag(null);
    this.icon.setTag(null);
    this.mboundView2 = (ContentLoadingProgressBar) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView4 = (View) bindings[4];
    this.mboundView4.setTag(null);
    this.swipeMenu.setTag(null);
    this.nameText.setTag(null);
    this.sizeText.setTag(null);
    this.statusText.setTag(null);
    this.timeText.setTag(null);
    setRootTag(root);
    // The listeners must exist before invalidateAll, because the first executeBindings pass
    // attaches them.
    mCallback16 = new IndexedClickListener(this, 2);
    mCallback15 = new IndexedClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 16 is bit 0x10. Every mask tested in executeBindings includes it, so a full rebind
      // refreshes all views and reattaches both click listeners.
      mDirtyFlags = 16;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // These ids are the same numbers each setter passes to notifyPropertyChanged. Any other id
    // stores nothing and returns false.
    if (32 == variableId) {
      setStatusModel((StatusModel) variable);
    }
    else if (19 == variableId) {
      setSwipeDeleteListener((Callback<StatusModel>) variable);
    }
    else if (7 == variableId) {
      setItemClickListener((Callback<StatusModel>) variable);
    }
    else if (28 == variableId) {
      setSelected((Boolean) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setStatusModel(@Nullable StatusModel statusModel) {
    this.statusModel = statusModel;
    synchronized(this) {
      // Example: calling setStatusModel and then setSelected leaves the flags at 0x9. The next
      // pass runs the 0x11 and 0x18 branches and skips the 0x10 listener branch.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(32);
    super.requestRebind();
  }
  @Override
  public void setSwipeDeleteListener(@Nullable Callback<StatusModel> swipeDeleteListener) {
    this.swipeDeleteListener = swipeDeleteListener;
    synchronized(this) {
      // No branch of executeBindings tests bit 0x2. onClick reads the field directly, so only the
      // stored value matters.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(19);
    super.requestRebind();
  }
  @Override
  public void setItemClickListener(@Nullable Callback<StatusModel> itemClickListener) {
    this.itemClickListener = itemClickListener;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(7);
    super.requestRebind();
  }
  @Override
  public void setSelected(@Nullable Boolean selected) {
    this.selected = selected;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(28);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The flags are copied and zeroed inside the lock. A setter that runs during the pass
      // therefore sets a fresh bit and triggers another rebind rather than being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // When statusModel is null these defaults stay: null texts, color 0, percent 0 and kind 0.
    // Kind 0 makes both kind checks true.
    int statusModelStatusTextColor = 0;
    String statusModelTitle = null;
    Object statusModelValue = null;
    int statusModelPercent = 0;
    String statusModelSummary = null;
    int statusModelKind = 0;
    String statusModelSubtitle = null;
    boolean statusModelKindNotFour = false;
    String statusModelStatusText = null;
    boolean statusModelKindNotOne = false;
    boolean selectedBoolean = false;
    StatusModel statusModel = this.statusModel;
    Boolean selected = this.selected;

    if ((dirtyFlags & 0x11L) != 0) {
      if (statusModel != null) {
        // The text color for statusText comes from getIconRes, called with the root view's
        // context.
        statusModelStatusTextColor = statusModel.getIconRes(getRoot().getContext());
        statusModelTitle = statusModel.getTitle();
        statusModelValue = statusModel.getValue();
        statusModelPercent = statusModel.getPercent();
        statusModelKind = statusModel.getKind();
        statusModelSummary = statusModel.getSummary();
        statusModelSubtitle = statusModel.getSubtitle();
        statusModelStatusText = statusModel.getStatusText();
      }

      // the progress bar shows unless kind is 4, swiping works unless kind is 1
      statusModelKindNotFour = statusModelKind != 4;
      statusModelKindNotOne = statusModelKind != 1;
    }
    if ((dirtyFlags & 0x18L) != 0) {
      // A null selected unboxes to false, which hides mboundView4.
      selectedBoolean = ViewDataBinding.safeUnbox(selected);
    }
    if ((dirtyFlags & 0x10L) != 0) {
      // This runs only on a full rebind. The listener objects never change, so attaching them once
      // is enough.
      ViewBindingAdapter.setOnClick(this.divider, this.mCallback16, null);
      ViewBindingAdapter.setOnClick(this.container, this.mCallback15, null);
    }
    if ((dirtyFlags & 0x11L) != 0) {
      ImageBindingAdapter.loadImage(this.icon, statusModelValue);
      ViewBindingAdapter.setVisibleOrGone(this.mboundView2, statusModelKindNotFour);
      ProgressBindingAdapter.bindProgressAndMax(this.mboundView2, statusModelPercent, null);
      this.swipeMenu.setSwipeEnable(statusModelKindNotOne);
      TextViewBindingAdapter.setText(this.nameText, statusModelTitle);
      // sizeText gets the status text, while statusText gets the summary together with the color
      // computed above.
      TextViewBindingAdapter.setText(this.sizeText, statusModelStatusText);
      this.statusText.setTextColor(statusModelStatusTextColor);
      TextViewBindingAdapter.setText(this.statusText, statusModelSummary);
      TextViewBindingAdapter.setText(this.timeText, statusModelSubtitle);
    }
    if ((dirtyFlags & 0x18L) != 0) {
      ViewBindingAdapter.setVisibleOrGone(this.mboundView4, selectedBoolean);
    }
  }

  @Override
  public final void onClick(int sourceId, View view) {
    // These ids match the ones given to the IndexedClickListener instances in the constructor.
    switch(sourceId) {
      case 2: {
        Callback<StatusModel> swipeDeleteListener = this.swipeDeleteListener;
        StatusModel statusModel = this.statusModel;
        boolean listenerNotNull = false;

        listenerNotNull = (swipeDeleteListener) != (null);
        if (listenerNotNull) {
          // statusModel is read at click time and passed on even if it is null.
          swipeDeleteListener.accept(statusModel);
        }
        break;
      }
      case 1: {
        StatusModel statusModel = this.statusModel;
        Callback<StatusModel> itemClickListener = this.itemClickListener;
        boolean listenerNotNull = false;

        listenerNotNull = (itemClickListener) != (null);
        if (listenerNotNull) {
          itemClickListener.accept(statusModel);
        }
        break;
      }
    }
  }
}
