/*
 * Concrete binding for the "more" screen that reads everything from the fragment variable. Eleven
 * LiveData values from the fragment's view model drive images, colours, texts, visibility and
 * progress, and the fragment's adapter feeds the list. Each LiveData is observed as its own local
 * field, so a change sets one bit in mDirtyFlags. setFragment sets 0x800 and invalidateAll sets
 * 0x1000; both bits appear in every value mask, so either one re-reads everything. Four
 * IndexedClickListener instances send clicks back to onClick by index.
 */
package com.sina.vdisk2.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import lib.base.recycler.binding.adapter.BindingAdapterV2;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.binding.OnViewClickListener;
import com.sina.mail.lib.common.binding.ViewBindingAdapter;
import com.sina.mail.lib.common.base.adapter.BaseDataBindingAdapter2;
import com.sina.vdisk2.db.entity.User;
import com.sina.vdisk2.listener.IndexedClickListener;
import com.sina.vdisk2.ui.auth.MoreFragment;
import com.sina.vdisk2.ui.auth.MoreFragmentViewModel;
import com.sina.vdisk2.utils.binding.ImageBindingAdapter;

public class FragmentMoreBindingImpl extends FragmentMoreBinding implements IndexedClickListener.IndexedClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts; ll_name and iv_adv have no bound expressions and are
        // found by id into slots 14 and 15.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_name, 14);
        sViewsWithIds.put(R.id.iv_adv, 15);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final AppCompatTextView mboundView10;
    @NonNull
    private final AppCompatImageView mboundView13;
    @NonNull
    private final AppCompatTextView mboundView14;
    // listeners
    @Nullable
    private final OnViewClickListener mboundView1;
    @Nullable
    private final OnViewClickListener mboundView2;
    @Nullable
    private final OnViewClickListener mboundView3;
    @Nullable
    private final OnViewClickListener mboundView4;

    public FragmentMoreBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 16-slot array, and the private constructor casts slots to fields;
        // field names do not always follow slot numbers, for example mboundView10 holds slot 13.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private FragmentMoreBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 11 is the number of observed local fields, one per view-model LiveData, numbered 0 to 10
        // as in onFieldChange.
        super(bindingComponent, root, 11
            , (AppCompatImageView) bindings[15]
            , (AppCompatImageView) bindings[1]
            , (AppCompatImageView) bindings[3]
            , (AppCompatImageView) bindings[6]
            , (LinearLayout) bindings[7]
            , (LinearLayout) bindings[14]
            , (RelativeLayout) bindings[10]
            , (ProgressBar) bindings[4]
            , (RecyclerView) bindings[11]
            , (AppCompatTextView) bindings[12]
            , (AppCompatTextView) bindings[5]
            , (AppCompatTextView) bindings[2]
            );
        // Clears the marker tags the layout used so mapBindings could find each view, now that
        // every view is held in a field.
        this.avatarImage.setTag(null);
        this.badgeView.setTag(null);
        this.iconView.setTag(null);
        this.buttonContainer.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView10 = (AppCompatTextView) bindings[13];
        this.mboundView10.setTag(null);
        this.mboundView13 = (AppCompatImageView) bindings[8];
        this.mboundView13.setTag(null);
        this.mboundView14 = (AppCompatTextView) bindings[9];
        this.mboundView14.setTag(null);
        this.loadingContainer.setTag(null);
        this.progressBar.setTag(null);
        this.listView.setTag(null);
        this.actionText.setTag(null);
        this.nameText.setTag(null);
        this.descriptionText.setTag(null);
        setRootTag(root);
        // listeners
        mboundView4 = new IndexedClickListener(this, 4);
        mboundView1 = new IndexedClickListener(this, 1);
        mboundView2 = new IndexedClickListener(this, 2);
        mboundView3 = new IndexedClickListener(this, 3);
        // Sets the full-rebind bit so the first pass also attaches the click listeners created
        // just above.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than ORed: 0x1000 is in every mask tested in executeBindings, so
                // this one bit re-runs all branches, including the one that attaches the click
                // listeners.
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // There are no nested bindings here, so only this binding's own bits decide whether
            // work is pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 24 is the same id setFragment passes to notifyPropertyChanged; any other id returns
        // false so the caller knows this layout has no such variable.
        if (24 == variableId) {
            setFragment((MoreFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFragment(@Nullable MoreFragment Fragment) {
        this.mFragment = Fragment;
        synchronized(this) {
            // 0x800 is in every value mask, so a new fragment re-reads and re-registers every
            // LiveData from its view model and fetches the adapter again; it is not in the 0x1000
            // listener mask, so listeners are not re-attached.
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each case matches the first argument of an updateLiveDataRegistration call in
        // executeBindings; the handler sets that source's bit (0x1 through 0x400) and returns true
        // to request a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelUserInfo((MutableLiveData<User>) object, fieldId);
            case 1 :
                return onChangeViewModelSignBgColor((MutableLiveData<Integer>) object, fieldId);
            case 2 :
                return onChangeViewModelVipIcon((MutableLiveData<Integer>) object, fieldId);
            case 3 :
                return onChangeViewModelSignNoteRes((MutableLiveData<Integer>) object, fieldId);
            case 4 :
                return onChangeViewModelSignInProgress((MutableLiveData<Boolean>) object, fieldId);
            case 5 :
                return onChangeViewModelUserName((MutableLiveData<String>) object, fieldId);
            case 6 :
                return onChangeViewModelPayIcon((MutableLiveData<Integer>) object, fieldId);
            case 7 :
                return onChangeViewModelSignState((MutableLiveData<Integer>) object, fieldId);
            case 8 :
                return onChangeViewModelUsagePercent((MutableLiveData<Integer>) object, fieldId);
            case 9 :
                return onChangeViewModelStorageText((MutableLiveData<String>) object, fieldId);
            case 10 :
                return onChangeViewModelSignTextColor((MutableLiveData<Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelUserInfo(MutableLiveData<User> ViewModelUserInfo, int fieldId) {
        // Only fieldId 0 is treated as a change; any other id returns false and schedules nothing.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSignBgColor(MutableLiveData<Integer> ViewModelSignBgColor, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelVipIcon(MutableLiveData<Integer> ViewModelVipIcon, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSignNoteRes(MutableLiveData<Integer> ViewModelSignNoteRes, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSignInProgress(MutableLiveData<Boolean> ViewModelSignInProgress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelUserName(MutableLiveData<String> ViewModelUserName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPayIcon(MutableLiveData<Integer> ViewModelPayIcon, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSignState(MutableLiveData<Integer> ViewModelSignState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelUsagePercent(MutableLiveData<Integer> ViewModelUsagePercent, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelStorageText(MutableLiveData<String> ViewModelStorageText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSignTextColor(MutableLiveData<Integer> ViewModelSignTextColor, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing under the lock lets a change that arrives during this pass set
            // new bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MoreFragment fragment = mFragment;
        BaseDataBindingAdapter2 fragmentAdapter = null;
        String viewModelStorageTextGetValue = null;
        int viewModelUsagePercentValue = 0;
        Integer viewModelSignBgColorGetValue = null;
        boolean signStateIsZero = false;
        int viewModelSignStateValue = 0;
        int viewModelPayIconValue = 0;
        boolean viewModelSignInProgressValue = false;
        int viewModelSignNoteResValue = 0;
        int viewModelVipIconValue = 0;
        String viewModelUserInfoAvatarLarge = null;
        int viewModelSignTextColorValue = 0;
        Integer viewModelSignTextColorGetValue = null;
        String viewModelUserNameGetValue = null;

        // 0x1fff covers every source bit plus fragment and full rebind; if none is set, no value
        // is read and the locals keep their null, 0 or false defaults.
        if ((dirtyFlags & 0x1fffL) != 0) {
            MoreFragmentViewModel viewModel = null;
            // The view model is fetched from the fragment on each pass; with no fragment every
            // LiveData below is null, so the values fall back to null, 0 or false.
            if (fragment != null) {
                // read fragment.viewModel
                viewModel = fragment.getViewModel();
            }
            // Each block below follows the same pattern: mask = own bit | 0x800 | 0x1000; fetch
            // the LiveData, register it under its local field so later changes set its bit, then
            // read its current value.
            if ((dirtyFlags & 0x1801L) != 0) {
                LiveData<User> viewModelUserInfo = null;
                if (viewModel != null) {
                    viewModelUserInfo = viewModel.getUserInfo();
                }
                // If the view model has changed, this moves the observation from the old LiveData
                // to the new one.
                updateLiveDataRegistration(0, viewModelUserInfo);
                User viewModelUserInfoGetValue = null;
                if (viewModelUserInfo != null) {
                    viewModelUserInfoGetValue = viewModelUserInfo.getValue();
                }
                if (viewModelUserInfoGetValue != null) {
                    // A null user or null LiveData leaves the avatar URL null, and it is passed on
                    // to loadCircleImage unchanged.
                    viewModelUserInfoAvatarLarge = viewModelUserInfoGetValue.getAvatarLarge();
                }
            }
            if ((dirtyFlags & 0x1802L) != 0) {
                LiveData<Integer> viewModelSignBgColor = null;
                if (viewModel != null) {
                    viewModelSignBgColor = viewModel.getSignBgColor();
                }
                // The colour is kept boxed here and unboxed only where the tint is applied, so a
                // null value becomes colour 0.
                updateLiveDataRegistration(1, viewModelSignBgColor);
                if (viewModelSignBgColor != null) {
                    viewModelSignBgColorGetValue = viewModelSignBgColor.getValue();
                }
            }
            if ((dirtyFlags & 0x1804L) != 0) {
                LiveData<Integer> viewModelVipIcon = null;
                if (viewModel != null) {
                    viewModelVipIcon = viewModel.getVipIcon();
                }
                updateLiveDataRegistration(2, viewModelVipIcon);
                // safeUnbox turns a null Integer into 0, so a missing icon passes resource id 0 to
                // setImageRes.
                viewModelVipIconValue = ViewDataBinding.safeUnbox(viewModelVipIcon != null ? viewModelVipIcon.getValue() : null);
            }
            if ((dirtyFlags & 0x1808L) != 0) {
                LiveData<Integer> viewModelSignNoteRes = null;
                if (viewModel != null) {
                    viewModelSignNoteRes = viewModel.getSignNoteRes();
                }
                updateLiveDataRegistration(3, viewModelSignNoteRes);
                // A result of 0 is the no-text case handled where mboundView14's text is set
                // below.
                viewModelSignNoteResValue = ViewDataBinding.safeUnbox(viewModelSignNoteRes != null ? viewModelSignNoteRes.getValue() : null);
            }
            if ((dirtyFlags & 0x1810L) != 0) {
                LiveData<Boolean> viewModelSignInProgress = null;
                if (viewModel != null) {
                    viewModelSignInProgress = viewModel.getSignInProgress();
                }
                updateLiveDataRegistration(4, viewModelSignInProgress);
                // A null value becomes false, which hides the loading container.
                viewModelSignInProgressValue = ViewDataBinding.safeUnbox(viewModelSignInProgress != null ? viewModelSignInProgress.getValue() : null);
            }
            if ((dirtyFlags & 0x1820L) != 0) {
                LiveData<String> viewModelUserName = null;
                if (viewModel != null) {
                    viewModelUserName = viewModel.getUserName();
                }
                // The user name string is passed through as is, and null is allowed.
                updateLiveDataRegistration(5, viewModelUserName);
                if (viewModelUserName != null) {
                    viewModelUserNameGetValue = viewModelUserName.getValue();
                }
            }
            if ((dirtyFlags & 0x1840L) != 0) {
                LiveData<Integer> viewModelPayIcon = null;
                if (viewModel != null) {
                    viewModelPayIcon = viewModel.getPayIcon();
                }
                updateLiveDataRegistration(6, viewModelPayIcon);
                // As with the VIP icon, a null value becomes resource id 0 for iconView.
                viewModelPayIconValue = ViewDataBinding.safeUnbox(viewModelPayIcon != null ? viewModelPayIcon.getValue() : null);
            }
            // Mask 0x1880 = signState (0x80) | fragment (0x800) | full rebind (0x1000).
            long signStateDirty = dirtyFlags & 0x1880L;
            if (signStateDirty != 0) {
                LiveData<Integer> viewModelSignState = null;
                if (viewModel != null) {
                    viewModelSignState = viewModel.getSignState();
                }
                updateLiveDataRegistration(7, viewModelSignState);
                viewModelSignStateValue = ViewDataBinding.safeUnbox(viewModelSignState != null ? viewModelSignState.getValue() : null);
                // The state is split into two extra bits above the stored range, 0x4000 for 0 and
                // 0x2000 for any other value; they are set only in the local copy and never
                // written to mDirtyFlags.
                signStateIsZero = viewModelSignStateValue == 0;
                if (signStateDirty != 0) {
                    if (signStateIsZero) {
                        dirtyFlags |= 0x4000L;
                    }
                    else {
                        dirtyFlags |= 0x2000L;
                    }
                }
            }
            // A null usage percent becomes 0, which empties the progress bar.
            if ((dirtyFlags & 0x1900L) != 0) {
                LiveData<Integer> viewModelUsagePercent = null;
                if (viewModel != null) {
                    viewModelUsagePercent = viewModel.getUsagePercent();
                }
                updateLiveDataRegistration(8, viewModelUsagePercent);
                viewModelUsagePercentValue = ViewDataBinding.safeUnbox(viewModelUsagePercent != null ? viewModelUsagePercent.getValue() : null);
            }
            if ((dirtyFlags & 0x1a00L) != 0) {
                LiveData<String> viewModelStorageText = null;
                if (viewModel != null) {
                    viewModelStorageText = viewModel.getStorageText();
                }
                // The storage text string is passed through unchanged, and null is allowed.
                updateLiveDataRegistration(9, viewModelStorageText);
                if (viewModelStorageText != null) {
                    viewModelStorageTextGetValue = viewModelStorageText.getValue();
                }
            }
            if ((dirtyFlags & 0x1c00L) != 0) {
                LiveData<Integer> viewModelSignTextColor = null;
                if (viewModel != null) {
                    viewModelSignTextColor = viewModel.getSignTextColor();
                }
                updateLiveDataRegistration(10, viewModelSignTextColor);
                if (viewModelSignTextColor != null) {
                    viewModelSignTextColorGetValue = viewModelSignTextColor.getValue();
                }
                // The colour is unboxed once and used both for the sign icon's tint and for the
                // note's text colour.
                viewModelSignTextColorValue = ViewDataBinding.safeUnbox(viewModelSignTextColorGetValue);
            }
            // No LiveData feeds the adapter, so it is read only when the fragment changed or on a
            // full rebind.
            fragmentAdapter = (dirtyFlags & 0x1800L) != 0 && fragment != null ? fragment.getAdapter() : null;
        }
        // Example: state -1 sets 0x2000 and passes the -1 test, so the icon is visible; state 2
        // also sets 0x2000 but fails that test, so it is hidden; if no 0x1880 bit is dirty, the
        // view is left untouched.
        long signStateDirty = dirtyFlags & 0x1880L;
        // the sign status icon is shown for sign state 0 or -1
        boolean signStatusIconVisible = signStateDirty != 0
                && (signStateIsZero || ((dirtyFlags & 0x2000L) != 0 && viewModelSignStateValue == -1));
        if ((dirtyFlags & 0x1801L) != 0) {
            // The large avatar URL, possibly null, is loaded into the avatar view as a circle.
            ImageBindingAdapter.loadCircleImage(this.avatarImage, viewModelUserInfoAvatarLarge);
        }
        if ((dirtyFlags & 0x1804L) != 0) {
            ViewBindingAdapter.setImageRes(this.badgeView, viewModelVipIconValue);
        }
        if ((dirtyFlags & 0x1840L) != 0) {
            ViewBindingAdapter.setImageRes(this.iconView, viewModelPayIconValue);
        }
        // The listeners are final fields, so they are attached only on a full rebind and never
        // replaced.
        if ((dirtyFlags & 0x1000L) != 0) {
            ViewBindingAdapter.setOnClick(this.iconView, mboundView1, null);
            ViewBindingAdapter.setOnClick(this.buttonContainer, mboundView2, null);
            ViewBindingAdapter.setOnClick(this.mboundView10, mboundView4, null);
            ViewBindingAdapter.setOnClick(this.actionText, mboundView3, null);
        }
        // setBackgroundTintList exists from API 21, so on older devices the tint is skipped; a
        // null colour becomes 0.
        if ((dirtyFlags & 0x1802L) != 0 && ViewDataBinding.getBuildSdkInt() >= 21) {
            this.buttonContainer.setBackgroundTintList(Converters.convertColorToColorStateList(ViewDataBinding.safeUnbox(viewModelSignBgColorGetValue)));
        }
        if (signStateDirty != 0) {
            // The view becomes VISIBLE or GONE according to the sign-state rule computed above.
            ViewBindingAdapter.setVisibleOrGone(this.mboundView13, signStatusIconVisible);
        }
        if ((dirtyFlags & 0x1c00L) != 0) {
            // This tint needs API 21, but the text colour below is applied on every version.
            if (ViewDataBinding.getBuildSdkInt() >= 21) {
                this.mboundView13.setBackgroundTintList(Converters.convertColorToColorStateList(viewModelSignTextColorValue));
            }
            this.mboundView14.setTextColor(viewModelSignTextColorValue);
        }
        if ((dirtyFlags & 0x1808L) != 0) {
            // The int overload of setText treats the value as a string resource id. A value of 0
            // clears the text.
            if (viewModelSignNoteResValue != 0) {
                this.mboundView14.setText(viewModelSignNoteResValue);
            } else {
                this.mboundView14.setText((CharSequence) null);
            }
        }
        if ((dirtyFlags & 0x1810L) != 0) {
            // The loading container follows signInProgress and is either VISIBLE or GONE.
            ViewBindingAdapter.setVisibleOrGone(this.loadingContainer, viewModelSignInProgressValue);
        }
        if ((dirtyFlags & 0x1900L) != 0) {
            // setProgress receives the usage percent directly; a null value gives 0.
            this.progressBar.setProgress(viewModelUsagePercentValue);
        }
        if ((dirtyFlags & 0x1800L) != 0) {
            // With no fragment, or a fragment without an adapter, null is passed as the list's
            // adapter.
            BindingAdapterV2.setRecyclerAdapter(this.listView, fragmentAdapter);
        }
        if ((dirtyFlags & 0x1a00L) != 0) {
            // The storage text goes to nameText and the user name to descriptionText, so field
            // names differ from the data they show.
            TextViewBindingAdapter.setText(this.nameText, viewModelStorageTextGetValue);
        }
        if ((dirtyFlags & 0x1820L) != 0) {
            TextViewBindingAdapter.setText(this.descriptionText, viewModelUserNameGetValue);
        }
    }
    // callback impls
    @Override
    public final void onClick(int sourceId , View callbackArg_0) {
        MoreFragment fragment = mFragment;
        boolean fragmentJavaLangObjectNull = false;

        // Each case reads mFragment again and does nothing if it is null, so a click that arrives
        // after the fragment is cleared is ignored; unknown indices fall through with no action.
        switch(sourceId) {
            case 1: {
                fragment = mFragment;
                fragmentJavaLangObjectNull = (fragment) != (null);

                if (fragmentJavaLangObjectNull) {
                    fragment.openVipPage();
                }
                break;
            }
            case 2: {
                fragment = mFragment;
                fragmentJavaLangObjectNull = (fragment) != (null);

                if (fragmentJavaLangObjectNull) {
                    fragment.onVipRequired();
                }
                break;
            }
            case 3: {
                fragment = mFragment;
                fragmentJavaLangObjectNull = (fragment) != (null);

                if (fragmentJavaLangObjectNull) {
                    fragment.showSwitchAccountDialog();
                }
                break;
            }
            case 4: {
                fragment = mFragment;
                fragmentJavaLangObjectNull = (fragment) != (null);

                if (fragmentJavaLangObjectNull) {
                    fragment.openShutdownPage();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        0x1L: viewModel.userInfo
        0x2L: viewModel.signBgColor
        0x4L: viewModel.vipIcon
        0x8L: viewModel.signNoteRes
        0x10L: viewModel.signInProgress
        0x20L: viewModel.userName
        0x40L: viewModel.payIcon
        0x80L: viewModel.signState
        0x100L: viewModel.usagePercent
        0x200L: viewModel.storageText
        0x400L: viewModel.signTextColor
        0x800L: fragment
        0x1000L: full rebind
        0x2000L: signState != 0
        0x4000L: signState == 0
    flag mapping end*/
}
