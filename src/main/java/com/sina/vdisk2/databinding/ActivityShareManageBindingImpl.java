/*
 * Fills the share management screen from a ShareManagementViewModel. The file name, a size line,
 * two share-status texts and a switch come from the view model's fileData LiveData. The title
 * bar's model comes from its toolbarData LiveData, and extraData goes to the back button image.
 * Setters and LiveData callbacks only OR bits into mDirtyFlags and request a rebind;
 * executeBindings takes the flags, re-reads just the sources whose bits are set, writes the views
 * and then runs the included title bar binding. The title bar is kept in step for invalidation,
 * pending-binding checks and the lifecycle owner.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;
import com.sina.vdisk2.ui.common.ShareManagementViewModel;

public class ActivityShareManageBindingImpl extends ActivityShareManageBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are nine binding slots; the root at index 0 includes layout_title_bar, whose
        // binding lands at index 7.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(0
            , new String[] {"layout_title_bar"}
            , new int[] {7}
            , new int[] {R.layout.layout_title_bar});
        sViewsWithIds = new android.util.SparseIntArray();
        // The fake view is found by id at index 8 and handed to the base constructor.
        sViewsWithIds.put(R.id.fake, 8);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView4;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView mboundView5;

    public ActivityShareManageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityShareManageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three observable slots are reserved: 0 for fileData, 1 for toolbarData and 2 for the
        // title bar binding. Tagged views fill the other indices: 1 back button, 2 name, 3 size, 4
        // and 5 status texts, 6 switch.
        super(bindingComponent, root, 3
            , (android.widget.RelativeLayout) bindings[8]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (android.widget.Switch) bindings[6]
            , (com.sina.vdisk2.databinding.LayoutTitleBarBinding) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            );
        // Clears the mapping tags on each bound view once it has been captured.
        this.backButton.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.nameText.setTag(null);
        this.mboundView4 = (androidx.appcompat.widget.AppCompatTextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (androidx.appcompat.widget.AppCompatTextView) bindings[5];
        this.mboundView5.setTag(null);
        this.visibilitySwitch.setTag(null);
        this.sizeText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is part of every mask checked in executeBindings, so this single bit forces
                // every view to be rewritten; the title bar is invalidated too so its own views
                // refresh.
                mDirtyFlags = 0x20L;
        }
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
        // A pending rebind in the included title bar counts as pending here as well.
        if (titleBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 44 goes to extraData and id 48 to viewModel; any other id returns false.
        if (44 == variableId) {
            setExtraData((Object) variable);
        }
        else if (48 == variableId) {
            setViewModel((ShareManagementViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setExtraData(@Nullable Object ExtraData) {
        // Flag 0x8 reaches only the back button image in executeBindings, through mask 0x28.
        this.extraData = ExtraData;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable ShareManagementViewModel ViewModel) {
        // Flag 0x10 re-reads both fileData and toolbarData, since both are taken from the view
        // model.
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // The title bar gets the same lifecycle owner, so its own LiveData observers follow this
        // screen's lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        titleBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is fileData and slot 1 is toolbarData, matching the updateLiveDataRegistration
        // calls; slot 2 goes to onTitleBarChanged. Unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return onFileInfoChanged((androidx.lifecycle.MutableLiveData<com.sina.vdisk2.db.entity.FileMeta>) object, fieldId);
            case 1 :
                return onShareStatusChanged((androidx.lifecycle.MutableLiveData<com.sina.vdisk2.ui.main.TitleBarModel>) object, fieldId);
            case 2 :
                return onTitleBarChanged((com.sina.vdisk2.databinding.LayoutTitleBarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onFileInfoChanged(androidx.lifecycle.MutableLiveData<com.sina.vdisk2.db.entity.FileMeta> FileInfo, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0, meaning the observed value changed, raises the bit and returns true;
            // other ids cause no rebind.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onShareStatusChanged(androidx.lifecycle.MutableLiveData<com.sina.vdisk2.ui.main.TitleBarModel> ShareStatus, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onTitleBarChanged(com.sina.vdisk2.databinding.LayoutTitleBarBinding TitleBar, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so changes made during binding set
            // new bits for a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Object extraData = this.extraData;
        com.sina.vdisk2.ui.main.TitleBarModel toolbarDataValue = null;
        java.lang.String nameTextSizeText = null;
        com.sina.vdisk2.db.entity.FileMeta fileDataValue = null;
        com.sina.vdisk2.ui.common.ShareManagementViewModel viewModel = this.viewModel;
        java.lang.String secretLevelTextResources = null;
        java.lang.String fileMetaSharestatus = null;
        boolean dataSharestatusPublic = false;
        androidx.lifecycle.MutableLiveData<com.sina.vdisk2.ui.main.TitleBarModel> toolbarData = null;
        androidx.lifecycle.MutableLiveData<com.sina.vdisk2.db.entity.FileMeta> fileData = null;
        java.lang.String visibleTextResources = null;
        java.lang.String sizeTextResourcesGetstring = null;
        java.lang.String fileMetaFilename = null;
        java.lang.String fileMetaSize = null;

        // 0x33 covers fileData (0x1), toolbarData (0x2), viewModel (0x10) and invalidate all
        // (0x20); the two inner masks split these bits between the two LiveData sources.
        if ((dirtyFlags & 0x33L) != 0) {


            if ((dirtyFlags & 0x31L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.fileData
                        fileData = viewModel.getFileData();
                    }
                    // Points slot 0 at the current fileData, or drops it when there is no view
                    // model, so later value changes reach onFileInfoChanged.
                    updateLiveDataRegistration(0, fileData);


                    if (fileData != null) {
                        // read viewModel.fileData.getValue()
                        fileDataValue = fileData.getValue();
                    }


                    // With no file meta, the name, size and status stay null. The size line then
                    // becomes the size label followed by the text null, because Java string
                    // concatenation writes a null that way, and the public test yields false.
                    if (fileDataValue != null) {
                        // read viewModel.fileData.getValue().filename
                        fileMetaFilename = fileDataValue.getFilename();
                        // read viewModel.fileData.getValue().size
                        fileMetaSize = fileDataValue.getSize();
                        // read viewModel.fileData.getValue().shareStatus
                        fileMetaSharestatus = fileDataValue.getShareStatus();
                    }


                    // read sizeText.getResources().getString(R.string.size)
                    sizeTextResourcesGetstring = sizeText.getResources().getString(R.string.size);
                    // read sizeText.getResources().getString(R.string.size) + viewModel.fileData.getValue().size
                    nameTextSizeText = sizeTextResourcesGetstring + fileMetaSize;
                    // read ("public").equals(viewModel.fileData.getValue().shareStatus)
                    dataSharestatusPublic = ("public").equals(fileMetaSharestatus);
                if((dirtyFlags & 0x31L) != 0) {
                    if(dataSharestatusPublic) {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x100L;
                    }
                }


                // read dataSharestatusPublic ? R.string.secret_level_low : R.string.secret_level_high
                secretLevelTextResources = mboundView4.getResources().getString(((dataSharestatusPublic) ? (R.string.secret_level_low) : (R.string.secret_level_high)));
                // read dataSharestatusPublic ? R.string.visible_public : R.string.visible_private
                visibleTextResources = mboundView5.getResources().getString(((dataSharestatusPublic) ? (R.string.visible_public) : (R.string.visible_private)));
            }
            // 0x32 means toolbarData, viewModel or invalidate all; the value read here becomes the
            // title bar's view model.
            if ((dirtyFlags & 0x32L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.toolbarData
                        toolbarData = viewModel.getToolbarData();
                    }
                    // Points slot 1 at the current toolbarData, or drops it when there is no view
                    // model.
                    updateLiveDataRegistration(1, toolbarData);


                    if (toolbarData != null) {
                        // read viewModel.toolbarData.getValue()
                        toolbarDataValue = toolbarData.getValue();
                    }
            }
        }
        // 0x28 means extraData or invalidate all; extraData is passed on unchanged, null included.
        if ((dirtyFlags & 0x28L) != 0) {

            com.sina.vdisk2.utils.binding.ImageBindingAdapter.loadImage(this.backButton, extraData);
        }
        // Worked case: a shareStatus of "public" gives secret_level_low, visible_public and a
        // checked switch; any other value, null included, gives secret_level_high, visible_private
        // and an unchecked switch.
        if ((dirtyFlags & 0x31L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, secretLevelTextResources);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, visibleTextResources);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.visibilitySwitch, dataSharestatusPublic);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, fileMetaFilename);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.sizeText, nameTextSizeText);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            // This only sets the title bar's variable; its views change when executeBindingsOn
            // runs below.
            this.titleBar.setViewModel(toolbarDataValue);
        }
        // Runs the title bar's pending bindings in this same pass, after its view model has been
        // set above.
        executeBindingsOn(titleBar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: viewModel.fileData
        0x2L: viewModel.toolbarData
        0x4L: titleBar
        0x8L: extraData
        0x10L: viewModel
        0x20L: invalidate all
        0x40L..0x200L: branches of dataSharestatusPublic
    */
}
