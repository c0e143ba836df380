/*
 * Concrete binding for the About screen. On each rebind it reads three LiveData values from the
 * activity's AboutViewModel (version name, update message and toolbar state) and writes them to
 * the version label, the update-message text and the title bar. A dirty-bit mask guarded by
 * synchronized(this) records what changed: setters and LiveData callbacks set bits and request a
 * rebind. executeBindings then takes and clears the mask and rewrites only the affected views.
 * Clicks on the three clickable views come back through onClick with an index and are forwarded to
 * the activity.
 */
package com.sina.vdisk2.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.binding.OnViewClickListener;
import com.sina.mail.lib.common.binding.ViewBindingAdapter;
import com.sina.vdisk2.listener.IndexedClickListener;
import com.sina.vdisk2.ui.about.AboutActivity;
import com.sina.vdisk2.ui.main.TitleBarModel;

/**
 * The three click listeners report back through onClick, each with its own index.
 */
public class ActivityAboutBindingImpl extends ActivityAboutBinding implements
    IndexedClickListener.IndexedClickCallback {

  /**
   * Describes the include: slot 0 (the root) includes layout_title_bar, and its binding is stored
   * in slot 5 of the bindings array.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Views that have ids but no binding expressions, each mapped to its slot so that mapBindings
   * still places them in the array.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // 13 is the total slot count, and it matches the size passed to mapBindings in the public
    // constructor.
    sIncludes = new ViewDataBinding.IncludedLayouts(13);
    sIncludes.setIncludes(0, 
        new String[] {"layout_title_bar"},
        new int[] {5},
        new int[] {R.layout.layout_title_bar});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.icon, 6);
    sViewsWithIds.put(R.id.rl_version, 7);
    sViewsWithIds.put(R.id.iv_right, 8);
    sViewsWithIds.put(R.id.divider1, 9);
    sViewsWithIds.put(R.id.iv_right2, 10);
    sViewsWithIds.put(R.id.divider2, 11);
    sViewsWithIds.put(R.id.iv_right3, 12);
  }
  // views
  @NonNull
  private final AppCompatTextView updateMessageView;
  // click listeners
  @Nullable
  private final OnViewClickListener mRightLayoutClick;
  @Nullable
  private final OnViewClickListener mUpdateMessageClick;
  @Nullable
  private final OnViewClickListener mLeftLayoutClick;

  public ActivityAboutBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings walks the inflated tree and returns a 13-element array indexed by slot; the
    // private constructor picks each view or binding out of it by index.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }
  private ActivityAboutBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // 4 is the number of local observable fields, matching localFieldId 0 to 3 in onFieldChange.
    // Slot 2, the update-message view, is not passed up and is kept in this class instead.
    super(bindingComponent, root, 4
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.view.View) bindings[9]
        , (android.view.View) bindings[11]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[10]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[12]
        , (android.widget.RelativeLayout) bindings[3]
        , (android.widget.RelativeLayout) bindings[4]
        , (android.widget.RelativeLayout) bindings[7]
        , (com.sina.vdisk2.databinding.LayoutTitleBarBinding) bindings[5]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        );
    // The tags that let mapBindings find these views are cleared once the views have been mapped.
    this.rootLayout.setTag(null);
    this.updateMessageView = (androidx.appcompat.widget.AppCompatTextView) bindings[2];
    this.updateMessageView.setTag(null);
    this.leftLayout.setTag(null);
    this.rightLayout.setTag(null);
    this.versionText.setTag(null);
    setRootTag(root);
    // listeners
    mRightLayoutClick = new IndexedClickListener(this, 3);
    mUpdateMessageClick = new IndexedClickListener(this, 1);
    mLeftLayoutClick = new IndexedClickListener(this, 2);
    // Sets the initial-binding bit, so the first pass reads every value and attaches the click
    // listeners.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
            // 0x20 is only the initial-binding bit. Every branch mask in executeBindings (0x37,
            // 0x31, 0x32, 0x34 and 0x20) contains it, so this single bit forces a full re-read and
            // rewrite.
            mDirtyFlags = 0x20L;
    }
    // The included title bar keeps its own dirty state, so it must be invalidated separately.
    titleBar.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Work pending in the included binding also counts as pending for this one.
    if (titleBar.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 2 is the id of the "activity" variable
    if (2 == variableId) {
      setActivity((com.sina.vdisk2.ui.about.AboutActivity) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setActivity(@Nullable com.sina.vdisk2.ui.about.AboutActivity Activity) {
    this.activity = Activity;
    synchronized(this) {
      // 0x10 appears in 0x31, 0x32 and 0x34, so a new activity re-reads all three LiveData values
      // and re-registers their observers.
      mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // The included title bar gets the same owner, so LiveData observed inside it follows the same
    // lifecycle.
    titleBar.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot given to updateLiveDataRegistration: 0 is versionName, 1
    // updateMessage and 2 toolbarState, and 3 maps to the titleBar flag. Each handler sets its own
    // dirty bit; any other id returns false.
    switch (localFieldId) {
        case 0 :
            return onChangeModelName(((MutableLiveData<String>) object), fieldId);
        case 1 :
            return onChangeModelSubtitle(((MutableLiveData<String>) object), fieldId);
        case 2 :
            return onChangeModelStatus(((MutableLiveData<TitleBarModel>) object), fieldId);
        case 3 :
            return onChangeTitleBar(((com.sina.vdisk2.databinding.LayoutTitleBarBinding) object), fieldId);
    }
    return false;
  }
  private boolean onChangeModelName(MutableLiveData<String> ModelName, int fieldId) {
    // Only fieldId 0, a change of the whole value, marks the field dirty; any other id is ignored
    // and returns false.
    if (fieldId == 0) {
      synchronized(this) {
              mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeModelSubtitle(MutableLiveData<String> ModelSubtitle, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
              mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeModelStatus(MutableLiveData<TitleBarModel> ModelStatus, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
              mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeTitleBar(com.sina.vdisk2.databinding.LayoutTitleBarBinding TitleBar, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
              mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // The mask is copied and zeroed under the lock. A change that arrives while binding runs
    // therefore sets fresh bits for a later pass instead of being lost.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.sina.vdisk2.ui.main.TitleBarModel modelStatusValue = null;
    java.lang.String modelVersionNameGetValue = null;
    AboutActivity activity = this.activity;
    java.lang.String modelSubtitleGetValue = null;
    LiveData<String> modelVersionName = null;
    LiveData<String> modelSubtitle = null;
    LiveData<TitleBarModel> modelStatus = null;
    com.sina.vdisk2.ui.about.AboutViewModel viewModel = null;

    // For example, if only versionName changed the mask is 0x01. The outer branch runs, but of the
    // inner ones only 0x31 matches, so only versionText is rewritten.
    if ((dirtyFlags & 0x37L) != 0) {

        // With no activity, viewModel stays null, every LiveData stays null and its value too, so
        // the texts and title bar are given null.
        if (activity != null) {
          // read viewModel
          viewModel = activity.getViewModel();
        }


        if ((dirtyFlags & 0x31L) != 0) {

            if (viewModel != null) {
              // read viewModel.versionName
              modelVersionName = viewModel.getVersionName();
            }
            // Registering under slot 0 moves observation to whatever LiveData the view model
            // returns now, including null. Later emissions then arrive as onFieldChange(0, ...).
            updateLiveDataRegistration(0, modelVersionName);


            if (modelVersionName != null) {
              // read viewModel.versionName.getValue()
              modelVersionNameGetValue = modelVersionName.getValue();
            }
        }
        if ((dirtyFlags & 0x32L) != 0) {

            if (viewModel != null) {
              // read viewModel.updateMessage
              modelSubtitle = viewModel.getUpdateMessage();
            }
            updateLiveDataRegistration(1, modelSubtitle);


            if (modelSubtitle != null) {
              // read viewModel.updateMessage.getValue()
              modelSubtitleGetValue = modelSubtitle.getValue();
            }
        }
        if ((dirtyFlags & 0x34L) != 0) {

            if (viewModel != null) {
              // read viewModel.toolbarState
              modelStatus = viewModel.getToolbarState();
            }
            updateLiveDataRegistration(2, modelStatus);


            if (modelStatus != null) {
              // read viewModel.toolbarState.getValue()
              modelStatusValue = modelStatus.getValue();
            }
        }
    }
    if ((dirtyFlags & 0x32L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.updateMessageView, modelSubtitleGetValue);
    }
    // The listeners never change, so they are attached only on the initial-binding pass.
    if ((dirtyFlags & 0x20L) != 0) {

        ViewBindingAdapter.setOnClick(this.updateMessageView, mUpdateMessageClick, null);
        ViewBindingAdapter.setOnClick(this.leftLayout, mLeftLayoutClick, null);
        ViewBindingAdapter.setOnClick(this.rightLayout, mRightLayoutClick, null);
    }
    if ((dirtyFlags & 0x34L) != 0) {

        this.titleBar.setViewModel(modelStatusValue);
    }
    if ((dirtyFlags & 0x31L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.versionText, modelVersionNameGetValue);
    }
    // The included title bar's pending bindings run after this binding's own, so it sees the
    // toolbar state set just above.
    executeBindingsOn(titleBar);
  }

  // sourceId is the id each IndexedClickListener was created with
  @Override
  public final void onClick(int sourceId , android.view.View callbackArg_0) {
    // The activity is read once per click; while it is null, clicks on all three views do nothing.
    AboutActivity activity = this.activity;
    // activity != null
    boolean activityJavaLangObjectNull = (activity) != (null);
    if (activityJavaLangObjectNull) {

      switch(sourceId) {
        case 1: {

          activity.initBinding();
          break;
        }
        case 2: {

          activity.openUserAgreement();
          break;
        }
        case 3: {

          activity.openPrivacyPolicy();
          break;
        }
      }
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): activity.viewModel.versionName
      flag 1 (0x2L): activity.viewModel.updateMessage
      flag 2 (0x4L): activity.viewModel.toolbarState
      flag 3 (0x8L): titleBar
      flag 4 (0x10L): activity
      flag 5 (0x20L): initial binding
    flag mapping end*/
}
