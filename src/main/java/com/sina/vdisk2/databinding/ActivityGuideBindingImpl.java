/*
 * Binds the guide screen: a text view is shown only while the view model's lastPage LiveData holds
 * true, and tapping it calls the page callback with 0. lastPage is observed in slot 0, so its
 * changes, a new view model or a full rebind all redo the visibility. The page callback is read
 * when the tap arrives, so changing it needs no view update.
 */
package com.sina.vdisk2.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.binding.OnViewClickListener;
import com.sina.mail.lib.common.binding.ViewBindingAdapter;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.mail.lib.common.widget.InkPageIndicator;
import com.sina.vdisk2.listener.IndexedClickListener;
import com.sina.vdisk2.ui.common.GuideViewModel;

public class ActivityGuideBindingImpl extends ActivityGuideBinding implements IndexedClickListener.IndexedClickCallback {

    /**
     * Click listener created with index 1 for the text view.
     */
    @Nullable
    private final OnViewClickListener mCallback1;
    /**
     * The text view from slot 1, the only tagged view besides the root.
     */
    @NonNull
    private final AppCompatTextView mboundView2;

    @Nullable
    private static final IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIdMap;

    /**
     * Bits are 0x1 lastPage LiveData, 0x2 pageListener, 0x4 guideViewModel and 0x8 full rebind,
     * which the constructor's invalidateAll sets.
     */
    private long dirtyFlags = -1L;

    static {
        includedLayouts = null;
        viewIdMap = new SparseIntArray();
        // The pager and indicator are found by id into slots 2 and 3.
        viewIdMap.put(R.id.vp_guide, 2);
        viewIdMap.put(R.id.indicator, 3);
    }

    public ActivityGuideBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includedLayouts, viewIdMap));
    }
    private ActivityGuideBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, used for lastPage.
        super(bindingComponent, root, 1
            , (RelativeLayout) bindings[0]
            , (InkPageIndicator) bindings[3]
            , (ViewPager) bindings[2]
            );
                this.rootLayout.setTag(null);
        this.mboundView2 = (AppCompatTextView) bindings[1];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new IndexedClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onLastPageChanged((MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Called when the LiveData in slot 0 emits; it marks the text view's visibility for
     * recomputation.
     */
    private boolean onLastPageChanged(MutableLiveData<Boolean> ViewModel, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are taken and cleared under the lock, so changes during the pass set bits for
            // the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean viewModelLastPageGetValueUnboxed = false;
        GuideViewModel viewModel = mguideViewModel;
        LiveData<Boolean> viewModelLastPage = null;
        Boolean viewModelLastPageGetValue = null;

        // 0xd combines the lastPage, guideViewModel and full-rebind bits; 0x2 is left out because
        // the callback is read in onClick. For example, setPageListener alone leaves 0x2, so the
        // pass changes no view.
        if ((dirtyFlags & 0xdL) != 0) {
                    if (viewModel != null) {
                        // read viewModel.getLastPage()
                        viewModelLastPage = viewModel.getLastPage();
                    }
                // Moves the slot-0 observer to the current view model's LiveData; a null view
                // model leaves it unobserved and the text hidden.
                updateLiveDataRegistration(0, viewModelLastPage);

                    if (viewModelLastPage != null) {
                        // read viewModel.getLastPage().getValue()
                        viewModelLastPageGetValue = viewModelLastPage.getValue();
                    }

                    // A null value unboxes to false.
                    viewModelLastPageGetValueUnboxed = ViewDataBinding.safeUnbox(viewModelLastPageGetValue);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            ViewBindingAdapter.setVisibleOrGone(this.mboundView2, viewModelLastPageGetValueUnboxed);
        }
        // The click listener never changes, so it is set only on a full rebind.
        if ((dirtyFlags & 0x8L) != 0) {
            ViewBindingAdapter.setOnClick(this.mboundView2, mCallback1, null);
        }
    }
    // callback impls
    @Override
    public final void onClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        // pageListener != null
        boolean pageListenerJavaLangObjectNull = false;
        // pageListener
        Callback<Integer> pageListener = mpageListener;

        // pageListener != null
        pageListenerJavaLangObjectNull = (pageListener) != (null);
        // sourceId is not checked, since this is the only listener; with no callback set the tap
        // does nothing.
        if (pageListenerJavaLangObjectNull) {
            // Passes the fixed value 0 to the callback.
            pageListener.accept(0);
        }
    }

    @Override
    public void setPageListener(@Nullable Callback<Integer> PageListener) {
        this.mpageListener = PageListener;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        // Ids 7 and 48 are the ones that setVariable accepts.
        notifyPropertyChanged(7);
        // Schedules a pass; with only 0x2 set, that pass changes no view.
        super.requestRebind();
    }
    @Override
    public void setGuideViewModel(@Nullable GuideViewModel GuideViewModel) {
        this.mguideViewModel = GuideViewModel;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }
    /**
     * Unknown ids return false and change nothing.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (7 == variableId) {
            setPageListener((Callback<Integer>) variable);
        }
        else if (48 == variableId) {
            setGuideViewModel((GuideViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

}
