/*
 * Keeps the backup-contacts screen in step with the view model reached through the bound activity.
 * Four LiveData values fill three text views and the included title bar, and the two buttons send
 * clicks back to the activity. Each input owns one bit in mDirtyFlags. The bit is set under the
 * object lock by setActivity, invalidateAll or a LiveData change callback, and requestRebind then
 * schedules executeBindings. executeBindings takes and clears the whole mask and refreshes only
 * the views that those bits reach. The included title bar is invalidated, given the lifecycle
 * owner and executed together with this binding.
 */
package com.sina.vdisk2.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.binding.OnViewClickListener;
import com.sina.mail.lib.common.binding.ViewBindingAdapter;
import com.sina.vdisk2.listener.IndexedClickListener;

/**
 * Binds the backup-contacts layout to a BackupContactsActivity. Both buttons share this object as
 * click callback, and the index given to each IndexedClickListener picks the action in
 * onClick.
 */
public class ActivityBackupContactsBindingImpl extends ActivityBackupContactsBinding implements IndexedClickListener.IndexedClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are fifteen binding slots in all; the root view in slot 0 contains the title bar
        // include, whose binding lands in slot 6.
        sIncludes = new ViewDataBinding.IncludedLayouts(15);
        sIncludes.setIncludes(0, 
            new String[] {"layout_title_bar"},
            new int[] {6},
            new int[] {R.layout.layout_title_bar});
        // Views that have an id but no binding expression are mapped to slots 7 to 14, so
        // mapBindings can find them and the constructor can pass them to the superclass.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 7);
        sViewsWithIds.put(R.id.pic, 8);
        sViewsWithIds.put(R.id.divider1, 9);
        sViewsWithIds.put(R.id.rl_local, 10);
        sViewsWithIds.put(R.id.divider2, 11);
        sViewsWithIds.put(R.id.rl_remote, 12);
        sViewsWithIds.put(R.id.divider3, 13);
        sViewsWithIds.put(R.id.rl_last, 14);
    }
    /**
     * Bit layout: 0x1 modifiedText, 0x2 statusText, 0x4 mainUiState and 0x8 countText (LiveData
     * slots 0 to 3), 0x10 title bar, 0x20 activity and 0x40 full invalidate. Starting at all ones
     * counts everything as dirty until the constructor's invalidateAll replaces the mask with
     * 0x40.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView tvFirst;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView tvSecond;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView tvThird;
    // listeners
    @Nullable
    private final OnViewClickListener mCallback2;
    /**
     * mCallback1 (index 1) is attached to firstButton and runs initBinding; mCallback2 (index 2)
     * is attached to secondButton and runs restoreContacts.
     */
    @Nullable
    private final OnViewClickListener mCallback1;

    /**
     * mapBindings walks the inflated view tree once and returns the 15-slot array, which the
     * private constructor casts into typed fields.
     */
    public ActivityBackupContactsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ActivityBackupContactsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Five local fields are observed: the four LiveData values and the included title bar.
        super(bindingComponent, root, 5
            , (androidx.appcompat.widget.AppCompatButton) bindings[1]
            , (androidx.appcompat.widget.AppCompatButton) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[13]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[12]
            , (com.sina.vdisk2.databinding.LayoutTitleBarBinding) bindings[6]
            );
        // The tags that marked bound views for mapBindings are cleared now that the views are held
        // in fields.
        this.firstButton.setTag(null);
        this.secondButton.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvFirst = (androidx.appcompat.widget.AppCompatTextView) bindings[3];
        this.tvFirst.setTag(null);
        this.tvSecond = (androidx.appcompat.widget.AppCompatTextView) bindings[4];
        this.tvSecond.setTag(null);
        this.tvThird = (androidx.appcompat.widget.AppCompatTextView) bindings[5];
        this.tvThird.setTag(null);
        // Stores this binding on the root view so it can be fetched back from that view.
        setRootTag(root);
        // listeners
        mCallback2 = new IndexedClickListener(this, 2);
        mCallback1 = new IndexedClickListener(this, 1);
        // The listeners must exist before this first invalidateAll, because the 0x40 pass in
        // executeBindings is what attaches them to the buttons.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The mask is assigned rather than ORed. 0x40 alone is enough because every mask
                // in executeBindings includes it, so every view is refreshed.
                mDirtyFlags = 0x40L;
        }
        // The included title bar keeps its own dirty state, so it has to be invalidated
        // separately.
        titleBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including 0x10 from the title bar, counts as pending; only when none is
            // set is the included binding asked.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (titleBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 2, the activity, is accepted. Any other id leaves the binding unchanged
        // and returns false, and a value of another type fails the cast.
        if (2 == variableId) {
            setActivity((com.sina.vdisk2.ui.backup.BackupContactsActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable com.sina.vdisk2.ui.backup.BackupContactsActivity Activity) {
        this.activity = Activity;
        synchronized(this) {
            // 0x20 is part of every read mask, so a new activity, or null, makes the next pass
            // re-read the view model and all four LiveData values.
            mDirtyFlags |= 0x20L;
        }
        // Tells observers of this binding that the activity property, id 2, has changed.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so that the title bar's own LiveData observers use the same lifecycle owner.
        titleBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that executeBindings gave to updateLiveDataRegistration: 0
        // modifiedText, 1 statusText, 2 mainUiState, 3 countText, and 4 for the title bar. A true
        // result makes the framework schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeModelHeader((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeModelSubtitle((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeModelList((androidx.lifecycle.MutableLiveData<com.sina.vdisk2.ui.main.TitleBarModel>) object, fieldId);
            case 3 :
                return onChangeModelStatus((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeIncludedTitleBar((com.sina.vdisk2.databinding.LayoutTitleBarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelHeader(androidx.lifecycle.MutableLiveData<java.lang.String> ModelHeader, int fieldId) {
        // Only fieldId 0 sets the bit. Any other field id is ignored and returns false, so no
        // rebind follows; the handlers below work the same way.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelSubtitle(androidx.lifecycle.MutableLiveData<java.lang.String> ModelSubtitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelList(androidx.lifecycle.MutableLiveData<com.sina.vdisk2.ui.main.TitleBarModel> ModelList, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelStatus(androidx.lifecycle.MutableLiveData<java.lang.String> ModelStatus, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIncludedTitleBar(com.sina.vdisk2.databinding.LayoutTitleBarBinding IncludedTitleBar, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is copied and cleared under the lock, so a change that arrives while the views
        // are being written sets a fresh bit and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String statusTextValue = null;
        androidx.lifecycle.LiveData<java.lang.String> modifiedText = null;
        java.lang.String modifiedTextValue = null;
        com.sina.vdisk2.ui.backup.BackupContactsViewModel viewModel = null;
        androidx.lifecycle.LiveData<java.lang.String> countText = null;
        androidx.lifecycle.LiveData<java.lang.String> statusText = null;
        java.lang.String countTextValue = null;
        com.sina.vdisk2.ui.main.TitleBarModel mainUiStateValue = null;
        androidx.lifecycle.LiveData<com.sina.vdisk2.ui.main.TitleBarModel> mainUiState = null;
        com.sina.vdisk2.ui.backup.BackupContactsActivity activity = this.activity;

        // 0x6f covers every input except the title bar bit 0x10, so a title bar change on its own
        // skips every read.
        if ((dirtyFlags & 0x6fL) != 0) {


                    // A null activity or view model leaves every value null. Registering null then
                    // drops the observer in that slot, and the views are given null.
                    if (activity != null) {
                        // read activity.viewModel
                        viewModel = activity.getViewModel();
                    }

                // Each block fetches its LiveData again and re-registers it, so the observer
                // follows the view model if it now returns a different instance.
                if ((dirtyFlags & 0x61L) != 0) {

                        if (viewModel != null) {
                            // read activity.viewModel.modifiedText
                            modifiedText = viewModel.getModifiedText();
                        }
                        // The slot number used here comes back to onFieldChange as localFieldId 0
                        // when this LiveData changes.
                        updateLiveDataRegistration(0, modifiedText);


                        if (modifiedText != null) {
                            // read activity.viewModel.modifiedText.getValue()
                            modifiedTextValue = modifiedText.getValue();
                        }
                }
                if ((dirtyFlags & 0x62L) != 0) {

                        if (viewModel != null) {
                            // read activity.viewModel.statusText
                            statusText = viewModel.getStatusText();
                        }
                        updateLiveDataRegistration(1, statusText);


                        if (statusText != null) {
                            // read activity.viewModel.statusText.getValue()
                            statusTextValue = statusText.getValue();
                        }
                }
                if ((dirtyFlags & 0x64L) != 0) {


                        if (viewModel != null) {
                            // read activity.viewModel.mainUiState
                            mainUiState = viewModel.getMainUiState();
                        }
                        updateLiveDataRegistration(2, mainUiState);


                        if (mainUiState != null) {
                            // read activity.viewModel.mainUiState.getValue()
                            mainUiStateValue = mainUiState.getValue();
                        }
                }
                // Example: a new countText value sets only 0x8. The 0x61, 0x62 and 0x64 blocks are
                // skipped, so only countText is read and only tvSecond is rewritten.
                if ((dirtyFlags & 0x68L) != 0) {

                        if (viewModel != null) {
                            // read activity.viewModel.countText
                            countText = viewModel.getCountText();
                        }
                        updateLiveDataRegistration(3, countText);


                        if (countText != null) {
                            // read activity.viewModel.countText.getValue()
                            countTextValue = countText.getValue();
                        }
                }
        }
        // Only a full invalidate attaches the click listeners; they never change afterwards, so
        // later passes skip this.
        if ((dirtyFlags & 0x40L) != 0) {

            ViewBindingAdapter.setOnClick(this.firstButton, mCallback1, null);
            ViewBindingAdapter.setOnClick(this.secondButton, mCallback2, null);
        }
        // Each write uses the same mask as its read block, so the value written is the one just
        // read and never a value left at null because its block was skipped.
        if ((dirtyFlags & 0x62L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvFirst, statusTextValue);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSecond, countTextValue);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvThird, modifiedTextValue);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            // The title bar can receive null here when the activity, the view model or its state
            // is missing.
            this.titleBar.setViewModel(mainUiStateValue);
        }
        // Runs the title bar's pending bindings now, after its view model was set above, so it
        // shows the new value in this same pass.
        executeBindingsOn(titleBar);
    }
    // Listener Stub Implementations
    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        int strSourceId = sourceId;
        // Index 2 comes from mCallback2 on secondButton and index 1 from mCallback1 on
        // firstButton; any other index does nothing.
        switch(strSourceId) {
            case 2: {
                // activity.restoreContacts()
                boolean callbackArg_0Activitynull = false;
                // activity
                com.sina.vdisk2.ui.backup.BackupContactsActivity Activity = activity;
                // activity.restoreContacts()
                callbackArg_0Activitynull = (Activity) != (null);
                // The activity field is read once into a local, so the check and the call see the
                // same object; a null activity makes the click do nothing.
                if (callbackArg_0Activitynull) {


                    Activity.restoreContacts();
                }
                break;
            }
            case 1: {
                // activity.initBinding()
                boolean callbackArg_0Activitynull = false;
                // activity
                com.sina.vdisk2.ui.backup.BackupContactsActivity Activity = activity;
                // activity.initBinding()
                callbackArg_0Activitynull = (Activity) != (null);
                if (callbackArg_0Activitynull) {


                    Activity.initBinding();
                }
                break;
            }
        }
    }
}
