/*
 * Fills the share dialog from a FileMeta and a share payload, and turns taps into calls on the two
 * bindable callbacks. Each setter sets a dirty bit, notifies its property id and requests a
 * rebind. executeBindings reads and clears the bits under a lock and updates only the views whose
 * inputs changed. Taps reach onClick through IndexedClickListener instances created once in the
 * constructor, and onClick reads the current callback at tap time, so replacing a callback needs
 * no new listener. No observable fields are registered, so onFieldChange never reports a change.
 */
package com.sina.vdisk2.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.binding.OnViewClickListener;
import com.sina.mail.lib.common.binding.ViewBindingAdapter;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.listener.IndexedClickListener;
import com.sina.vdisk2.db.entity.FileMeta;
import com.sina.vdisk2.utils.binding.ImageBindingAdapter;

public class DialogShareBindingImpl extends DialogShareBinding implements IndexedClickListener.IndexedClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes;
    @Nullable
    private static final SparseIntArray viewsWithIds;

    static {
        includes = null;
        // No included layouts; these ids give views without binding expressions fixed slots 6 to
        // 12, after slots 0 to 5 for the bound views.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.divider, 6);
        viewsWithIds.put(R.id.rv_share, 7);
        viewsWithIds.put(R.id.ll_setting, 8);
        viewsWithIds.put(R.id.rg_share_type, 9);
        viewsWithIds.put(R.id.rb_public, 10);
        viewsWithIds.put(R.id.rb_private, 11);
        viewsWithIds.put(R.id.divider2, 12);
    }

    @NonNull
    private final ConstraintLayout root;
    @NonNull
    private final AppCompatTextView tvSize;
    @NonNull
    private final AppCompatTextView tvInfo;

    /**
     * Created once in the constructor and attached only on a full refresh. Index 2 marks a public
     * tap and index 1 a private tap.
     */
    @Nullable
    private final OnViewClickListener publicListener;
    @Nullable
    private final OnViewClickListener privateListener;
    /**
     * Bits: 0x1 public callback, 0x2 share data, 0x4 file info, 0x8 private callback, 0x10 full
     * refresh.
     */
    private long mDirtyFlags = -1L;

    public DialogShareBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, includes, viewsWithIds));
    }

    private DialogShareBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no local observable fields. Slots 5, 1 and 2 become tvTitle, ivIcon and
        // tvName.
        super(bindingComponent, root, 0, (AppCompatTextView) bindings[5], (View) bindings[6],
                (View) bindings[12], (AppCompatImageView) bindings[1], (LinearLayout) bindings[8],
                (AppCompatRadioButton) bindings[11], (AppCompatRadioButton) bindings[10],
                (RadioGroup) bindings[9], (RecyclerView) bindings[7], (AppCompatTextView) bindings[2]);
        this.tvTitle.setTag(null);
        this.ivIcon.setTag(null);
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.tvSize = (AppCompatTextView) bindings[3];
        this.tvSize.setTag(null);
        this.tvInfo = (AppCompatTextView) bindings[4];
        this.tvInfo.setTag(null);
        this.tvName.setTag(null);
        setRootTag(root);
        publicListener = new IndexedClickListener(this, 2);
        // These indices must match the cases in onClick, where 1 calls the private callback and 2
        // the public one.
        privateListener = new IndexedClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void setOnPublicClick(@Nullable Callback<Object> OnPublicClick) {
        this.mOnPublicClick = OnPublicClick;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    public void setOnPrivateClick(@Nullable Callback<Object> OnPrivateClick) {
        this.mOnPrivateClick = OnPrivateClick;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(31);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x10 is part of every mask that executeBindings tests, so one full pass rebinds the
            // text, the image and the click listeners.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return (mDirtyFlags != 0);
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // These ids match the ones each setter notifies; an unknown id returns false.
        if (17 == variableId) {
            setOnPublicClick((Callback<Object>) variable);
        } else if (44 == variableId) {
            setShareData(variable);
        } else if (21 == variableId) {
            setFileInfo((FileMeta) variable);
        } else if (31 == variableId) {
            setOnPrivateClick((Callback<Object>) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setShareData(@Nullable Object ShareData) {
        this.mShareData = ShareData;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }

    @Override
    public void setFileInfo(@Nullable FileMeta FileInfo) {
        this.mFileInfo = FileInfo;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        Object shareData = null;
        String fileMetaFileInfoGetSize = null;
        FileMeta fileInfo = null;
        String fileMetaFileInfoGetFilename = null;

        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        shareData = mShareData;
        fileInfo = mFileInfo;
        // 0x14 is set on a file info change or a full refresh. Example: with only the file info
        // changed the flags are 0x4, and 0x4 & 0x14 is nonzero, so size and name are recomputed.
        // 0x4 & 0x12 and 0x4 & 0x10 are both 0, so the image and the listeners stay as they are.
        if ((dirtyFlags & 0x14L) != 0L) {
            if (fileInfo != null) {

                fileMetaFileInfoGetSize = fileInfo.getSize();
                fileMetaFileInfoGetFilename = fileInfo.getFilename();
            }

            // The size label string from resources is put in front of the size text.
            fileMetaFileInfoGetSize = this.tvSize.getResources().getString(R.string.size)
                    + fileMetaFileInfoGetSize;
        }

        if ((dirtyFlags & 0x10L) != 0L) {
            // Click wiring depends only on the full-refresh bit because the listeners never
            // change. The public listener goes on tvTitle and the private one on tvInfo.
            ViewBindingAdapter.setOnClick(this.tvTitle, this.publicListener, null);
            ViewBindingAdapter.setOnClick(this.tvInfo, this.privateListener, null);
        }

        if ((dirtyFlags & 0x12L) != 0L) {
            // The share data is handed unchanged to the image loader for ivIcon.
            ImageBindingAdapter.loadImage(this.ivIcon, shareData);
        }

        if ((dirtyFlags & 0x14L) != 0L) {
            TextViewBindingAdapter.setText(this.tvSize, fileMetaFileInfoGetSize);
            TextViewBindingAdapter.setText(this.tvName, fileMetaFileInfoGetFilename);
        }
    }

    @Override
    public final void onClick(int index, View view) {

        // Each case copies its callback into a local before the null check, so a setter running at
        // the same time cannot clear it between the check and the call. Both cases pass 0 as the
        // argument.
        switch (index) {
            case 1: {
                boolean onPrivateClickJavaLangObjectNull = false;
                // localize variables for thread safety
                Callback<Object> onPrivateClick = mOnPrivateClick;
                // onPrivateClick != null
                onPrivateClickJavaLangObjectNull = (onPrivateClick) != (null);
                // event binding
                if (onPrivateClickJavaLangObjectNull) {
                    onPrivateClick.accept(0);
                }
                break;
            }
            case 2: {
                boolean onPublicClickJavaLangObjectNull = false;
                // localize variables for thread safety
                Callback<Object> onPublicClick = mOnPublicClick;
                // onPublicClick != null
                onPublicClickJavaLangObjectNull = (onPublicClick) != (null);
                // event binding
                if (onPublicClickJavaLangObjectNull) {
                    onPublicClick.accept(0);
                }
                break;
            }
        }
    }
}
