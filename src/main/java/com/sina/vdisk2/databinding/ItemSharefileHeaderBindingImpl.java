/*
 * Binds the share-file header: the share file fills the name, size and count texts and decides
 * which labels and action buttons show, the extra object feeds the icon loader, and two LiveData
 * values from the view model drive count visibility and the sharing-user line. Setters and
 * LiveData changes each set one bit in mDirtyFlags and request a rebind; executeBindings snapshots
 * and clears the bits, then updates each group of views only when its mask matches. Four
 * IndexedClickListener instances, created once in the constructor, route clicks to onClick, which
 * forwards to whichever callback is stored at click time.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.rest.pojo.ShareFilePojo;
import com.sina.vdisk2.ui.search.ShareFileViewModel;

/**
 * Implements IndexedClickCallback, so all four click listeners go through onClick
 * and are told apart by index.
 */
public class ItemSharefileHeaderBindingImpl extends ItemSharefileHeaderBinding implements com.sina.vdisk2.listener.IndexedClickListener.IndexedClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the two inner LinearLayouts need id lookup, at slots 12 and 13; slots 0 to 11 are
        // found through their binding tags.
        sViewsWithIds.put(R.id.ll_size, 12);
        sViewsWithIds.put(R.id.ll_operate, 13);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    private final android.widget.TextView shareUserText;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView firstActionText;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView secondActionText;
    @NonNull
    private final androidx.appcompat.widget.AppCompatTextView thirdActionText;
    // listeners
    private final com.sina.mail.lib.common.binding.OnViewClickListener mSecondClickListener;
    private final com.sina.mail.lib.common.binding.OnViewClickListener mThirdClickListener;
    private final com.sina.mail.lib.common.binding.OnViewClickListener mFourthClickListener;
    private final com.sina.mail.lib.common.binding.OnViewClickListener mFirstClickListener;

    public ItemSharefileHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Fourteen slots, indexes 0 to 13, matching the highest index used by the private
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ItemSharefileHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local observable fields: slot 0 for errorFlag and slot 1 for shareUser, matching the
        // cases in onFieldChange and the updateLiveDataRegistration calls.
        super(bindingComponent, root, 2
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.LinearLayout) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            );
        // Binding tags are cleared once each view is mapped, so the views carry no leftover tags.
        this.iconView.setTag(null);
        this.bottomLayout.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.shareUserText = (android.widget.TextView) bindings[11];
        this.shareUserText.setTag(null);
        this.firstActionText = (androidx.appcompat.widget.AppCompatTextView) bindings[7];
        this.firstActionText.setTag(null);
        this.secondActionText = (androidx.appcompat.widget.AppCompatTextView) bindings[8];
        this.secondActionText.setTag(null);
        this.thirdActionText = (androidx.appcompat.widget.AppCompatTextView) bindings[9];
        this.thirdActionText.setTag(null);
        this.countLabel.setTag(null);
        this.countValue.setTag(null);
        this.nameText.setTag(null);
        this.sizeText.setTag(null);
        this.sizeLabel.setTag(null);
        setRootTag(root);
        // listeners
        mSecondClickListener = new com.sina.vdisk2.listener.IndexedClickListener(this, 2);
        mThirdClickListener = new com.sina.vdisk2.listener.IndexedClickListener(this, 3);
        mFourthClickListener = new com.sina.vdisk2.listener.IndexedClickListener(this, 4);
        mFirstClickListener = new com.sina.vdisk2.listener.IndexedClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bits: 0x1 errorFlag LiveData, 0x2 shareUser LiveData, 0x4 onClickFourth, 0x8
                // extra, 0x10 onClickThird, 0x20 onClickFirst, 0x40 shareFile, 0x80 onClickSecond,
                // 0x100 viewModel, 0x200 full invalidation. Assigning 0x200 replaces the all-ones
                // start value.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Any id not listed returns false, so a caller can tell the variable does not belong to
        // this layout; a value of the wrong type for a listed id fails its cast.
        boolean variableSet = true;
        if (16 == variableId) {
            setOnClickFourth((Callback<Object>) variable);
        }
        else if (25 == variableId) {
            setExtra((Object) variable);
        }
        else if (6 == variableId) {
            setOnClickThird((Callback<Object>) variable);
        }
        else if (11 == variableId) {
            setOnClickFirst((Callback<Object>) variable);
        }
        else if (21 == variableId) {
            setShareFile((com.sina.vdisk2.rest.pojo.ShareFilePojo) variable);
        }
        else if (13 == variableId) {
            setOnClickSecond((Callback<Object>) variable);
        }
        else if (48 == variableId) {
            setViewModel((com.sina.vdisk2.ui.search.ShareFileViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setExtra(@Nullable Object Extra) {
        this.mExtra = Extra;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }
    @Override
    public void setOnClickFirst(@Nullable Callback<Object> OnClickFirst) {
        this.mOnClickFirst = OnClickFirst;
        synchronized(this) {
            // No mask in executeBindings includes the callback bits 0x4, 0x10, 0x20 or 0x80,
            // because onClick reads the callback fields directly at click time; the setter still
            // schedules a pass.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    @Override
    public void setOnClickFourth(@Nullable Callback<Object> OnClickFourth) {
        this.mOnClickFourth = OnClickFourth;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }
    @Override
    public void setOnClickSecond(@Nullable Callback<Object> onClickSecond) {
        this.mOnClickSecond = onClickSecond;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }
    @Override
    public void setOnClickThird(@Nullable Callback<Object> OnClickThird) {
        this.mOnClickThird = OnClickThird;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Override
    public void setShareFile(@Nullable ShareFilePojo ShareFile) {
        this.mShareFile = ShareFile;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable ShareFileViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x100 is in masks 0x303, 0x301 and 0x302, so a new view model re-reads both
            // LiveData values and moves both observation registrations to its own LiveData.
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration in executeBindings; any
        // other slot is ignored and returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelErrorFlag((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModelShareUser((androidx.lifecycle.MutableLiveData<com.sina.vdisk2.rest.pojo.ShareUserPojo>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelErrorFlag(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelErrorFlag, int fieldId) {
        // fieldId 0 is the whole-value change a LiveData reports; returning true tells the base
        // class that a rebind is needed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShareUser(androidx.lifecycle.MutableLiveData<com.sina.vdisk2.rest.pojo.ShareUserPojo> ViewModelShareUser, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Object extra = mExtra;
        com.sina.vdisk2.rest.pojo.ShareFilePojo shareFile = mShareFile;
        com.sina.vdisk2.ui.search.ShareFileViewModel viewModel = mViewModel;
        java.lang.String shareFileName = null;
        boolean shareFileIsDir = false;
        java.lang.String sizeLabelText = null;
        java.lang.String countLabelText = null;
        boolean shareFileIsNotDir = false;
        boolean viewModelErrorFlagValue = false;
        java.lang.String shareUserScreenNameText = null;
        boolean shareUserNotNull = false;

        // Mask 0x240 is a shareFile change or a full invalidation. With a null shareFile, isDir
        // stays false, so the file labels (size, download_count) are chosen and the name is null.
        if ((dirtyFlags & 0x240L) != 0) {
                if (shareFile != null) {
                    // read shareFile.name
                    shareFileName = shareFile.getName();
                    // read shareFile.isDir
                    shareFileIsDir = shareFile.isDir();
                }
                // Records the branch taken in bits used only within this pass: a directory sets
                // 0x2000 and 0x20000, which select countCopy and contentsTotal below, while a file
                // sets 0x1000 and 0x10000, which select countDownload and size.
                if((dirtyFlags & 0x240L) != 0) {
                    if(shareFileIsDir) {
                            dirtyFlags |= 0x800L;
                            dirtyFlags |= 0x2000L;
                            dirtyFlags |= 0x8000L;
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 0x1000L;
                            dirtyFlags |= 0x4000L;
                            dirtyFlags |= 0x10000L;
                    }
                }

                // read shareFile.isDir ? @string/files_count : @string/size
                sizeLabelText = sizeLabel.getResources().getString((shareFileIsDir) ? (R.string.files_count) : (R.string.size));
                // read shareFile.isDir ? @string/copy_count : @string/download_count
                countLabelText = countLabel.getResources().getString((shareFileIsDir) ? (R.string.copy_count) : (R.string.download_count));
                // read !shareFile.isDir
                shareFileIsNotDir = !shareFileIsDir;
        }
        // Mask 0x303 covers a view model change, a full invalidation, or either LiveData changing;
        // the inner masks narrow it, so a shareUser change (0x2) re-reads only the user and leaves
        // errorFlag untouched.
        if ((dirtyFlags & 0x303L) != 0) {

                if ((dirtyFlags & 0x301L) != 0) {
                        // read viewModel.errorFlag
                        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelErrorFlag = null;
                        if (viewModel != null) {
                            viewModelErrorFlag = viewModel.getErrorFlag();
                        }
                        // Observes slot 0 on the current LiveData, or drops the observation when
                        // it is null, so later errorFlag changes come back through onFieldChange;
                        // a null LiveData or null value unboxes to false.
                        updateLiveDataRegistration(0, viewModelErrorFlag);

                        // read viewModel.errorFlag.getValue()
                        viewModelErrorFlagValue = androidx.databinding.ViewDataBinding.safeUnbox((viewModelErrorFlag != null) ? viewModelErrorFlag.getValue() : null);
                }
                if ((dirtyFlags & 0x302L) != 0) {
                        // read viewModel.shareUser
                        androidx.lifecycle.LiveData<com.sina.vdisk2.rest.pojo.ShareUserPojo> viewModelShareUser = null;
                        if (viewModel != null) {
                            viewModelShareUser = viewModel.getShareUser();
                        }
                        // Same registration for slot 1; a later user change sets bit 0x2 through
                        // onChangeViewModelShareUser.
                        updateLiveDataRegistration(1, viewModelShareUser);

                        com.sina.vdisk2.rest.pojo.ShareUserPojo viewModelShareUserGetValue = null;
                        if (viewModelShareUser != null) {
                            // read viewModel.shareUser.getValue()
                            viewModelShareUserGetValue = viewModelShareUser.getValue();
                        }

                        // read viewModel.shareUser.getValue().getScreenName()
                        java.lang.String viewModelShareUserScreenName = (viewModelShareUserGetValue != null) ? viewModelShareUserGetValue.getScreenName() : null;
                        // read viewModel.shareUser.getValue() != null
                        shareUserNotNull = viewModelShareUserGetValue != null;
                        // read "@" + viewModel.shareUser.getValue().getScreenName()
                        shareUserScreenNameText = "@" + viewModelShareUserScreenName;
                }
        }
        // Each getter runs only when its branch bit was set above and shareFile is non-null,
        // otherwise the value stays null. Example: a directory pass has 0x2000 and 0x20000, so
        // countCopy and contentsTotal are fetched while countDownload and size stay null.
        java.lang.String shareFileCountDownload = ((dirtyFlags & 0x1000L) != 0 && shareFile != null) ? shareFile.getCountDownload() : null;
        java.lang.String shareFileContentsTotal = ((dirtyFlags & 0x20000L) != 0 && shareFile != null) ? shareFile.getContentsTotal() : null;
        java.lang.String shareFileSize = ((dirtyFlags & 0x10000L) != 0 && shareFile != null) ? shareFile.getSize() : null;
        java.lang.String shareFileCountCopy = ((dirtyFlags & 0x2000L) != 0 && shareFile != null) ? shareFile.getCountCopy() : null;
        java.lang.String countValueText = null;
        java.lang.String sizeValueText = null;

        // Picks the pair for the branch: a directory shows copy count and contents total, a file
        // shows download count and size.
        if ((dirtyFlags & 0x240L) != 0) {
                // read shareFile.isDir ? shareFile.countCopy : shareFile.countDownload
                countValueText = ((shareFileIsDir) ? (shareFileCountCopy) : (shareFileCountDownload));
                // read shareFile.isDir ? shareFile.contentsTotal : shareFile.size
                sizeValueText = ((shareFileIsDir) ? (shareFileContentsTotal) : (shareFileSize));
        }
        // Mask 0x208 is an extra change or a full invalidation; the icon loader receives the raw
        // extra, which may be null.
        if ((dirtyFlags & 0x208L) != 0) {
                com.sina.vdisk2.utils.binding.ImageBindingAdapter.loadImage(this.iconView, extra);
        }
        if ((dirtyFlags & 0x302L) != 0) {
                com.sina.mail.lib.common.binding.ViewBindingAdapter.setVisibleOrGone(this.bottomLayout, shareUserNotNull);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.shareUserText, shareUserScreenNameText);
        }
        // Only a full invalidation attaches the click listeners, so they are set on the first
        // pass; a later callback change needs no reattachment because onClick reads the fields at
        // click time.
        if ((dirtyFlags & 0x200L) != 0) {
                com.sina.mail.lib.common.binding.ViewBindingAdapter.setOnClick(this.shareUserText, mFourthClickListener, null);
                com.sina.mail.lib.common.binding.ViewBindingAdapter.setOnClick(this.firstActionText, mFirstClickListener, null);
                com.sina.mail.lib.common.binding.ViewBindingAdapter.setOnClick(this.secondActionText, mSecondClickListener, null);
                com.sina.mail.lib.common.binding.ViewBindingAdapter.setOnClick(this.thirdActionText, mThirdClickListener, null);
        }
        if ((dirtyFlags & 0x240L) != 0) {
                // The first and third action texts appear only for files; the second action text
                // keeps its visibility for both.
                com.sina.mail.lib.common.binding.ViewBindingAdapter.setVisibleOrGone(this.firstActionText, shareFileIsNotDir);
                com.sina.mail.lib.common.binding.ViewBindingAdapter.setVisibleOrGone(this.thirdActionText, shareFileIsNotDir);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.countLabel, countLabelText);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.countValue, countValueText);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, shareFileName);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.sizeText, sizeValueText);
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.sizeLabel, sizeLabelText);
        }
        // Count label and value are visible only while errorFlag holds true; false, a null value
        // or no view model hides them.
        if ((dirtyFlags & 0x301L) != 0) {
                com.sina.mail.lib.common.binding.ViewBindingAdapter.setVisibleOrGone(this.countLabel, viewModelErrorFlagValue);
                com.sina.mail.lib.common.binding.ViewBindingAdapter.setVisibleOrGone(this.countValue, viewModelErrorFlagValue);
        }
    }
    // callback impls
    @Override
    public final void onClick(int sourceId , android.view.View view) {
        // sourceId is the index each IndexedClickListener was built with. Each callback receives
        // the constant 0 rather than the view, and a callback that is null at click time makes the
        // click do nothing.
        switch(sourceId) {
            case 1: {
                Callback<Object> onClickFirst = mOnClickFirst;
                if (onClickFirst != null) {
                    onClickFirst.accept(0);
                }
                break;
            }
            case 2: {
                Callback<Object> onClickSecond = mOnClickSecond;
                if (onClickSecond != null) {
                    onClickSecond.accept(0);
                }
                break;
            }
            case 3: {
                Callback<Object> onClickThird = mOnClickThird;
                if (onClickThird != null) {
                    onClickThird.accept(0);
                }
                break;
            }
            case 4: {
                Callback<Object> onClickFourth = mOnClickFourth;
                if (onClickFourth != null) {
                    onClickFourth.accept(0);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
