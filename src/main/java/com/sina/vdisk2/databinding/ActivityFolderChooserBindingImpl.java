/*
 * Binds the folder chooser: the folder's TitleBarModel is passed to an included title-bar binding,
 * and one click handler is attached to both the title text and the container. Two variable bits
 * and a full-rebind bit in dirtyFlags decide which of these executeBindings redoes. Each pass also
 * forwards to the included binding, whose lifecycle owner and invalidation follow this one.
 */
package com.sina.vdisk2.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.binding.OnViewClickListener;
import com.sina.mail.lib.common.binding.ViewBindingAdapter;
import com.sina.vdisk2.ui.main.TitleBarModel;

public class ActivityFolderChooserBindingImpl extends ActivityFolderChooserBinding {

    /**
     * The included title bar from slot 3, registered with setContainedBinding so it is bound as
     * part of this binding.
     */
    @Nullable
    private final LayoutTitleBarBinding mboundView2;
    @NonNull
    private final LinearLayout mboundView0;

    @Nullable
    private static final IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIdMap;

    /**
     * Bits are 0x1 folderInfo, 0x2 clickHandler and 0x4 full rebind; the constructor's
     * invalidateAll replaces the initial -1 with 0x4.
     */
    private long dirtyFlags = -1L;

    static {
        // Five slots: layout_title_bar is included in the root (slot 0) and lands in slot 3, and
        // containerFolderChooser is found by id into slot 4.
        includedLayouts = new IncludedLayouts(5);
        includedLayouts.setIncludes(0, new String[] {"layout_title_bar"},
                                                        new int[] {3}, new int[] { R.layout.layout_title_bar});
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.containerFolderChooser, 4);
    }

    public ActivityFolderChooserBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includedLayouts, viewIdMap));
    }
    private ActivityFolderChooserBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (AppCompatTextView) bindings[2]
            , (LinearLayout) bindings[1]
            , (FrameLayout) bindings[4]
             );
                this.tvTitle.setTag(null);
                this.containerView.setTag(null);
        this.mboundView2 = (LayoutTitleBarBinding) bindings[3];
        setContainedBinding(this.mboundView2);
        mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x4L;
        }
        mboundView2.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView2.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No LiveData or observable fields are tracked, so changes arrive only through the
        // setters.
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        mboundView2.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The fields are copied into locals once, so the whole pass uses one consistent pair of
        // values.
        TitleBarModel folderInfo = mfolderInfo;
        OnViewClickListener clickHandler = mclickHandler;

        // 0x6 means clickHandler changed or a full rebind is due; a null handler is passed on as
        // is.
        if ((dirtyFlags & 0x6L) != 0) {
            ViewBindingAdapter.setOnClick(this.tvTitle, clickHandler, null);
            ViewBindingAdapter.setOnClick(this.containerView, clickHandler, null);
        }
        // 0x5 means folderInfo changed or a full rebind is due. For example, setFolderInfo alone
        // leaves 0x1, so only this branch runs and the click listeners stay as they were.
        if ((dirtyFlags & 0x5L) != 0) {
            this.mboundView2.setViewModel(folderInfo);
        }

        // The included binding runs its own pending work in this pass.
        executeBindingsOn(mboundView2);
    }
    @Override
    public void setFolderInfo(@Nullable TitleBarModel FolderInfo) {
        this.mfolderInfo = FolderInfo;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        // Ids 46 and 7 are the same ids that setVariable matches.
        notifyPropertyChanged(46);
        super.requestRebind();
    }
    @Override
    public void setClickHandler(@Nullable OnViewClickListener ClickHandler) {
        this.mclickHandler = ClickHandler;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    /**
     * Unknown ids return false and change nothing.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (46 == variableId) {
            setFolderInfo((TitleBarModel) variable);
        }
        else if (7 == variableId) {
            setClickHandler((OnViewClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

}
