/*
 * Binds the feedback screen's views to a FeedBackActivity and to the view model that activity
 * returns. Six observed slots each set one bit in dirtyFlags when their LiveData or the included
 * title-bar binding changes. setActivity sets another bit, and invalidateAll sets the highest.
 * executeBindings consumes the bits, reads the view model only through the activity, refreshes the
 * two text fields, the two attachment icons and the title bar, and then forwards to the included
 * binding. Edits in the text fields flow back to the view model through two inverse listeners, and
 * taps on either attachment icon reach activity.onImageClick through onClick.
 */
package com.sina.vdisk2.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.binding.OnViewClickListener;
import com.sina.mail.lib.common.binding.ViewBindingAdapter;
import com.sina.vdisk2.listener.IndexedClickListener;
import com.sina.vdisk2.ui.auth.FeedBackActivity;
import com.sina.vdisk2.ui.auth.FeedBackViewModel;
import com.sina.vdisk2.ui.main.TitleBarModel;

public class ActivityFeedbackBindingImpl extends ActivityFeedbackBinding implements IndexedClickListener.IndexedClickCallback {

    /**
     * Click listener for the first attachment icon, created with index 1, which is a sourceId
     * handled in onClick.
     */
    @Nullable
    private final OnViewClickListener mCallback1;
    /**
     * Click listener for the second attachment icon, created with index 2.
     */
    @Nullable
    private final OnViewClickListener mCallback2;
    @NonNull
    private final AppCompatImageView ivAttachOne;
    @NonNull
    private final AppCompatImageView ivAttachTwo;

    @Nullable
    private static final IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIdMap;

    /**
     * Bit set of pending work: 0x1 contact, 0x2 attachOneVisible, 0x4 content, 0x8 titleBar model,
     * 0x10 included title-bar binding, 0x20 attachTwoVisible, 0x40 the activity variable and 0x80
     * full rebind. It starts at -1, but the constructor's invalidateAll replaces that with 0x80.
     */
    private long dirtyFlags = -1L;

    static {
        // There are nine binding slots in all; layout_title_bar is included inside slot 0 (the
        // root layout) and lands in slot 5.
        includedLayouts = new IncludedLayouts(9);
        includedLayouts.setIncludes(0, new String[] {"layout_title_bar"},
                                                        new int[] {5}, new int[] { R.layout.layout_title_bar});
        // Views found by id rather than by binding tag are placed in slots 6 to 8, after the
        // tagged views and the include.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.ll_pic, 6);
        viewIdMap.put(R.id.rv_pic, 7);
        viewIdMap.put(R.id.divider2, 8);
    }

    public ActivityFeedbackBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and fills a nine-element array, which the private
        // constructor unpacks by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, includedLayouts, viewIdMap));
    }
    private ActivityFeedbackBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 is the number of observable slots, matching cases 0 to 5 in onFieldChange.
        super(bindingComponent, root, 6
            , (LinearLayout) bindings[0]
            , (View) bindings[8]
            , (AppCompatEditText) bindings[1]
            , (AppCompatEditText) bindings[4]
            , (LinearLayout) bindings[6]
            , (RecyclerView) bindings[7]
            , (LayoutTitleBarBinding) bindings[5]
            );
        // Clearing the tags removes the markers mapBindings used to locate these views.
        this.rootLayout.setTag(null);
        this.editTextOne.setTag(null);
        this.editTextTwo.setTag(null);
        this.ivAttachOne = (AppCompatImageView) bindings[2];
        this.ivAttachOne.setTag(null);
        this.ivAttachTwo = (AppCompatImageView) bindings[3];
        this.ivAttachTwo.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new IndexedClickListener(this, 2);
        mCallback1 = new IndexedClickListener(this, 1);
        // Sets 0x80 so that the first executeBindings fills every view and attaches the watchers
        // and click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x80L;
        }
        // The included binding keeps its own dirty state, so it is invalidated as well.
        layoutTitleBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included title bar also counts, since executeBindings forwards to
        // it.
        if (layoutTitleBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Maps an observed slot to its dirty bit; returning false for an unknown slot tells the
        // framework nothing needs rebinding.
        switch (localFieldId) {
            case 0 :
                return onTitleChanged((MutableLiveData<String>) object, fieldId);
            case 1 :
                return onEnabledChanged((MutableLiveData<Boolean>) object, fieldId);
            case 2 :
                return onContentChanged((MutableLiveData<String>) object, fieldId);
            case 3 :
                return onDataChanged((MutableLiveData<TitleBarModel>) object, fieldId);
            case 4 :
                return onTitleBarChanged((LayoutTitleBarBinding) object, fieldId);
            case 5 :
                return onLoadingChanged((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Slot 0 is registered with the view model's contact LiveData in executeBindings, so this
     * marks the contact text dirty.
     */
    private boolean onTitleChanged(MutableLiveData<String> ViewModel, int fieldId) {
        // LiveData slots report changes with field id 0; any other id is ignored.
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        return true;
    }
    /**
     * Slot 1 holds attachOneVisible, which drives the first icon's visibility.
     */
    private boolean onEnabledChanged(MutableLiveData<Boolean> ViewModel, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        return true;
    }
    /**
     * Slot 2 holds content, which is shown in editTextOne.
     */
    private boolean onContentChanged(MutableLiveData<String> ViewModel, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        return true;
    }
    /**
     * Slot 3 holds the titleBar model handed to the included binding.
     */
    private boolean onDataChanged(MutableLiveData<TitleBarModel> ViewModel, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        return true;
    }
    /**
     * Slot 4 is the included title-bar binding itself. Its bit 0x10 only keeps hasPendingBindings
     * true, because executeBindingsOn refreshes the included binding on every pass.
     */
    private boolean onTitleBarChanged(LayoutTitleBarBinding Binding, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            dirtyFlags |= 0x10L;
        }
        return true;
    }
    /**
     * Slot 5 holds attachTwoVisible, which drives the second icon's visibility.
     */
    private boolean onLoadingChanged(MutableLiveData<Boolean> ViewModel, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            dirtyFlags |= 0x20L;
        }
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // The owner is passed down so the included binding's LiveData observers follow the same
        // lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        layoutTitleBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing the flags under the lock means changes that arrive during this pass
        // set fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        FeedBackActivity activity = mActivity;
        FeedBackViewModel viewModel = null;
        LiveData<String> viewModelContact = null;
        String viewModelContactGetValue = null;
        LiveData<Boolean> viewModelAttachOneVisible = null;
        boolean viewModelAttachOneVisibleGetValueUnboxed = false;
        LiveData<String> viewModelContent = null;
        String viewModelContentGetValue = null;
        LiveData<TitleBarModel> viewModelTitleBar = null;
        TitleBarModel viewModelTitleBarGetValue = null;
        LiveData<Boolean> viewModelAttachTwoVisible = null;
        boolean viewModelAttachTwoVisibleGetValueUnboxed = false;

        // 0xef is every bit except 0x10, so any change other than a title-bar binding change needs
        // the view model. For example, if only content changed (0x4), this block runs and the 0xc4
        // branch reads content. The other branches are skipped and their locals stay at defaults,
        // which is harmless because the view updates below use the same masks.
        if ((dirtyFlags & 0xefL) != 0) {
            // A null activity leaves viewModel null, so every LiveData below is null and the views
            // get null text and hidden icons.
            if (activity != null) {
                // read activity.getViewModel()
                viewModel = activity.getViewModel();
            }
            // 0xc1 is the contact bit plus the activity and full-rebind bits, because a new
            // activity can bring a view model with different LiveData.
            if ((dirtyFlags & 0xc1L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getContact()
                    viewModelContact = viewModel.getContact();
                }
                // Moves slot 0's observer to the current LiveData and drops any previous one; a
                // null LiveData leaves the slot unobserved.
                updateLiveDataRegistration(0, viewModelContact);
                if (viewModelContact != null) {
                    viewModelContactGetValue = viewModelContact.getValue();
                }
            }
            if ((dirtyFlags & 0xc2L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getAttachOneVisible()
                    viewModelAttachOneVisible = viewModel.getAttachOneVisible();
                }
                updateLiveDataRegistration(1, viewModelAttachOneVisible);
                // safeUnbox turns a null Boolean into false, so a missing value hides the icon.
                viewModelAttachOneVisibleGetValueUnboxed = ViewDataBinding.safeUnbox(
                        viewModelAttachOneVisible != null ? viewModelAttachOneVisible.getValue() : null);
            }
            if ((dirtyFlags & 0xc4L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getContent()
                    viewModelContent = viewModel.getContent();
                }
                updateLiveDataRegistration(2, viewModelContent);
                if (viewModelContent != null) {
                    viewModelContentGetValue = viewModelContent.getValue();
                }
            }
            if ((dirtyFlags & 0xc8L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getTitleBar()
                    viewModelTitleBar = viewModel.getTitleBar();
                }
                updateLiveDataRegistration(3, viewModelTitleBar);
                if (viewModelTitleBar != null) {
                    viewModelTitleBarGetValue = viewModelTitleBar.getValue();
                }
            }
            // 0xe0 covers attachTwoVisible (0x20) together with the activity and full-rebind bits.
            if ((dirtyFlags & 0xe0L) != 0) {
                if (viewModel != null) {
                    // read viewModel.getAttachTwoVisible()
                    viewModelAttachTwoVisible = viewModel.getAttachTwoVisible();
                }
                updateLiveDataRegistration(5, viewModelAttachTwoVisible);
                viewModelAttachTwoVisibleGetValueUnboxed = ViewDataBinding.safeUnbox(
                        viewModelAttachTwoVisible != null ? viewModelAttachTwoVisible.getValue() : null);
            }
        }
        if ((dirtyFlags & 0xc4L) != 0) {
            // TextViewBindingAdapter.setText leaves the field alone when the text already matches,
            // so values written back by contentWatcher do not loop into the view again.
            TextViewBindingAdapter.setText(this.editTextOne, viewModelContentGetValue);
        }
        // Watchers and click listeners never change, so they are attached only on a full rebind.
        if ((dirtyFlags & 0x80L) != 0) {
            // contentWatcher runs after each text change in editTextOne; contactWatcher does the
            // same for editTextTwo.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editTextOne, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, contentWatcher);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editTextTwo, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, contactWatcher);
            ViewBindingAdapter.setOnClick(this.ivAttachOne, mCallback1, null);
            ViewBindingAdapter.setOnClick(this.ivAttachTwo, mCallback2, null);
        }
        if ((dirtyFlags & 0xc1L) != 0) {
            // The contact value goes to editTextTwo, the field that contactWatcher reads from.
            TextViewBindingAdapter.setText(this.editTextTwo, viewModelContactGetValue);
        }
        if ((dirtyFlags & 0xc2L) != 0) {
            ViewBindingAdapter.setVisibleOrGone(this.ivAttachOne, viewModelAttachOneVisibleGetValueUnboxed);
        }
        if ((dirtyFlags & 0xe0L) != 0) {
            ViewBindingAdapter.setVisibleOrGone(this.ivAttachTwo, viewModelAttachTwoVisibleGetValueUnboxed);
        }
        if ((dirtyFlags & 0xc8L) != 0) {
            this.layoutTitleBar.setViewModel(viewModelTitleBarGetValue);
        }

        // Runs pending work in the included title bar within this same pass.
        executeBindingsOn(layoutTitleBar);
    }
    // callback impls
    @Override
    public final void onClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        // activity != null
        boolean activityJavaLangObjectNull = false;
        // activity
        FeedBackActivity activity = mActivity;

        // Both ids run the same action, so either attachment icon calls activity.onImageClick;
        // nothing happens when no activity is set.
        switch(sourceId) {
            case 2: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onImageClick();
                }
                break;
            }
            case 1: {
                // activity != null
                activityJavaLangObjectNull = (activity) != (null);
                if (activityJavaLangObjectNull) {
                    activity.onImageClick();
                }
                break;
            }
        }
    }
    /**
     * Copies editTextOne's text into the view model's content LiveData, the same value bound back
     * into that field. A null activity, view model or LiveData drops the edit silently.
     */
    private InverseBindingListener contentWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            // (editTextOne.getText())
            String editTextOneGetText = TextViewBindingAdapter.getTextString(editTextOne);
            // read activity
            FeedBackActivity activity = mActivity;
            if (activity != null) {
                // read viewModel
                FeedBackViewModel viewModel = activity.getViewModel();
                if (viewModel != null) {
                    // read viewModel.getContent()
                    MutableLiveData<String> viewModelContent = viewModel.getContent();
                    if (viewModelContent != null) {
                        // LiveData.setValue must run on the main thread, which holds because
                        // text-change callbacks come from the UI.
                        viewModelContent.setValue(editTextOneGetText);
                    }
                }
            }
        }
    };
    /**
     * Follows the same path as contentWatcher, but from editTextTwo into the contact LiveData.
     */
    private InverseBindingListener contactWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            // (editTextTwo.getText())
            String editTextTwoGetText = TextViewBindingAdapter.getTextString(editTextTwo);
            // read activity
            FeedBackActivity activity = mActivity;
            if (activity != null) {
                // read viewModel
                FeedBackViewModel viewModel = activity.getViewModel();
                if (viewModel != null) {
                    // read viewModel.getContact()
                    MutableLiveData<String> viewModelContact = viewModel.getContact();
                    if (viewModelContact != null) {
                        viewModelContact.setValue(editTextTwoGetText);
                    }
                }
            }
        }
    };

    @Override
    public void setActivity(@Nullable FeedBackActivity Activity) {
        // Only the reference is stored; the view model is read from it on the next
        // executeBindings.
        this.mActivity = Activity;
        synchronized(this) {
            // 0x40 is part of every view-model mask, so a new activity refreshes all bound values
            // and re-registers every LiveData slot.
            dirtyFlags |= 0x40L;
        }
        // Property id 2 is the same id that setVariable accepts for the activity.
        notifyPropertyChanged(2);
        // requestRebind schedules executeBindings rather than running it now, so several setters
        // in a row cost one pass.
        super.requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Unknown ids return false and change nothing.
        if (2 == variableId) {
            setActivity((FeedBackActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

}
