/*
 * Binds the document viewer layout to a DocumentViewActivity. The activity's file name goes into
 * tvTitle, the view model's fileData LiveData feeds the included title bar, and the button calls
 * shareFile. Each input owns a bit of mDirtyFlags: 0x1 fileData, 0x2 title bar, 0x4 activity and
 * 0x8 full invalidate. executeBindings takes and clears the mask and refreshes only what those
 * bits reach, and the title bar is invalidated, given the lifecycle owner and executed together
 * with this binding.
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

public class ActivityDocumnetViewBindingImpl extends ActivityDocumnetViewBinding implements IndexedClickListener.IndexedClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are five slots: the root in 0, tvTitle in 1, the button in 2, the included title
        // bar in 3 inside the root, and the viewer, found by id, in 4.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"layout_title_bar"},
            new int[] {3},
            new int[] {R.layout.layout_title_bar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.viewer, 4);
    }
    /**
     * Starts fully set until the constructor's invalidateAll narrows the mask to 0x8.
     */
    private long mDirtyFlags = -1L;
    // listeners
    @Nullable
    private final OnViewClickListener mCallback1;

    public ActivityDocumnetViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityDocumnetViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields are observed: the fileData LiveData in slot 0 and the title bar in slot
        // 1.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[1]
            , (com.sina.vdisk2.databinding.LayoutTitleBarBinding) bindings[3]
            , (androidx.appcompat.widget.AppCompatButton) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            , (com.sina.mail.lib.common.widget.FileViewLayout) bindings[4]
            );
        this.tvTitle.setTag(null);
        this.button.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new IndexedClickListener(this, 1);
        // The listener is created before invalidateAll so that the 0x8 pass can attach it to the
        // button.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is part of every mask below, so this bit alone refreshes the title text, the
                // title bar model and the click listener.
                mDirtyFlags = 0x8L;
        }
        layoutTitleBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (layoutTitleBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setActivity((com.sina.vdisk2.ui.common.DocumentViewActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActivity(@Nullable com.sina.vdisk2.ui.common.DocumentViewActivity Activity) {
        this.mActivity = Activity;
        synchronized(this) {
            // 0x4 is part of both the 0xc title mask and the 0xd model mask, so a new activity
            // refreshes both the file name and the title bar model.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        layoutTitleBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the fileData LiveData registered in executeBindings and slot 1 is the included
        // title bar; only fieldId 0 sets a bit, and a true result schedules a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeModelContent((androidx.lifecycle.MutableLiveData<com.sina.vdisk2.ui.main.TitleBarModel>) object, fieldId);
            case 1 :
                return onChangeIncludedTitleBar((com.sina.vdisk2.databinding.LayoutTitleBarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelContent(androidx.lifecycle.MutableLiveData<com.sina.vdisk2.ui.main.TitleBarModel> ModelContent, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIncludedTitleBar(com.sina.vdisk2.databinding.LayoutTitleBarBinding IncludedTitleBar, int fieldId) {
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
        androidx.lifecycle.LiveData<com.sina.vdisk2.ui.main.TitleBarModel> ModelContent = null;
        java.lang.String stringFileNameTvTitleAndroidStringFileName = null;
        com.sina.vdisk2.ui.common.DocumentViewActivity activity = this.mActivity;
        com.sina.vdisk2.ui.common.DocumentViewModel viewModel = null;
        com.sina.vdisk2.ui.main.TitleBarModel modelContentgetValue = null;

        // Example: when fileData posts a value, only 0x1 is set. 0xd matches but 0xc does not, so
        // the file name is not read again, tvTitle stays as it is, and the title bar gets the new
        // value.
        if ((dirtyFlags & 0xdL) != 0) {


            if ((dirtyFlags & 0xcL) != 0) {
                    if (activity != null) {
                        // read activity.fileName
                        stringFileNameTvTitleAndroidStringFileName = activity.getFileName();
                    }
            }


                    // The view model and fileData are fetched on each such pass so the observer
                    // follows whatever instance the view model now returns. A null activity or
                    // view model drops slot 0 and sends null to the title bar.
                    if (activity != null) {
                        // read activity.viewModel
                        viewModel = activity.getViewModel();
                    }
                    if (viewModel != null) {
                        // read activity.viewModel.fileData
                        ModelContent = viewModel.getFileData();
                    }
                    updateLiveDataRegistration(0, ModelContent);


                        if (ModelContent != null) {
                            // read activity.viewModel.content.getValue()
                            modelContentgetValue = ModelContent.getValue();
                        }
        }
        if ((dirtyFlags & 0xcL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, stringFileNameTvTitleAndroidStringFileName);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            this.layoutTitleBar.setViewModel(modelContentgetValue);
        }
        // The click listener is attached only on a full invalidate.
        if ((dirtyFlags & 0x8L) != 0) {

            ViewBindingAdapter.setOnClick(this.button, mCallback1, null);
        }
        // Pushes the title bar's pending updates through in this same pass, after its model was
        // set.
        executeBindingsOn(layoutTitleBar);
    }
    // Listener Stub Implementations
    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // activity.shareFile()
        boolean callbackArg_0Activitynull = false;
        // activity
        com.sina.vdisk2.ui.common.DocumentViewActivity Activity = mActivity;
        // activity.shareFile()
        callbackArg_0Activitynull = (Activity) != (null);
        // sourceId is not checked, so every index runs shareFile. The activity is copied to a
        // local once, and a null activity makes the click do nothing.
        if (callbackArg_0Activitynull) {


            Activity.shareFile();
        }
    }
}
