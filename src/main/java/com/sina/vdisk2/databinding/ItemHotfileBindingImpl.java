/*
 * Fills a hot-file row from a ShareFilePojo, an optional SpannableString name and an icon source,
 * and turns a tap on the root into a position callback. Setters store a value and set its bit.
 * executeBindings refreshes the file, name and icon groups by mask, and it chooses the name source
 * through two bits that exist only in its local copy of the flags. The position and callback bits
 * match no view mask, so onClick reads both at tap time.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sina.mail.lib.common.binding.OnViewClickListener;
import com.sina.mail.lib.common.binding.ViewBindingAdapter;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.listener.IndexedClickListener;

public class ItemHotfileBindingImpl extends ItemHotfileBinding implements IndexedClickListener.IndexedClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes =
            null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    // listeners
    @Nullable
    private final OnViewClickListener mClickListener;

    public ItemHotfileBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six mapped views in slots 0 to 5, all found by tag because no ids are registered.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemHotfileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means nothing is observed. The slots go to the constructor as
        // root 0, icon 1, folderIcon 4, sizeView 3, downloadCountView 5 and nameView 2.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            );
        this.root.setTag(null);
        this.icon.setTag(null);
        this.folderIcon.setTag(null);
        this.sizeView.setTag(null);
        this.downloadCountView.setTag(null);
        this.nameView.setTag(null);
        setRootTag(root);
        // listeners
        mClickListener = new IndexedClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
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
        boolean variableSet = true;
        if (21 == variableId) {
            setShareFile((com.sina.vdisk2.rest.pojo.ShareFilePojo) variable);
        }
        else if (26 == variableId) {
            setPosition((java.lang.Integer) variable);
        }
        else if (7 == variableId) {
            setOnPositionClick((Callback<java.lang.Integer>) variable);
        }
        else if (45 == variableId) {
            setSpanName((android.text.SpannableString) variable);
        }
        else if (25 == variableId) {
            setIconUrl((java.lang.Object) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setShareFile(@Nullable com.sina.vdisk2.rest.pojo.ShareFilePojo ShareFile) {
        this.mShareFile = ShareFile;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }
    @Override
    public void setPosition(@Nullable Integer Position) {
        this.mPosition = Position;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }
    @Override
    public void setOnPositionClick(@Nullable Callback<java.lang.Integer> OnPositionClick) {
        this.mOnPositionClick = OnPositionClick;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setSpanName(@Nullable android.text.SpannableString SpanName) {
        this.mSpanName = SpanName;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }
    @Override
    public void setIconUrl(@Nullable Object IconUrl) {
        this.mIconUrl = IconUrl;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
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
        com.sina.vdisk2.rest.pojo.ShareFilePojo shareFile = mShareFile;
        android.text.SpannableString spanName = mSpanName;
        java.lang.Object iconUrl = mIconUrl;

        boolean shareFileDir = false;
        java.lang.String shareFileSize = null;
        java.lang.String shareFileName = null;
        java.lang.String shareFileCountDownload = null;
        boolean shareFileDirNot = false;
        boolean spanNameNull = false;

        // A null shareFile leaves dir false, so dirNot is true: folderIcon, sizeView and
        // downloadCountView are shown with null texts.
        if ((dirtyFlags & 0x21L) != 0) {
            if (shareFile != null) {
                // read shareFile.countDownload
                shareFileCountDownload = shareFile.getCountDownload();
                // read shareFile.size
                shareFileSize = shareFile.getSize();
                // read shareFile.dir
                shareFileDir = shareFile.isDir();
            }
            // read !shareFile.dir
            shareFileDirNot = !shareFileDir;
        }
        // If spanName is null, local bit 0x80 is set and the name comes from the share file.
        // Otherwise bit 0x40 is set and the span is used as it is.
        if ((dirtyFlags & 0x29L) != 0) {
            // read spanName == null
            spanNameNull = (spanName) == (null);
        if((dirtyFlags & 0x29L) != 0) {
            if(spanNameNull) {
                    dirtyFlags |= 0x80L;
            }
            else {
                    dirtyFlags |= 0x40L;
            }
        }
        }

        // The share file's name is read only on the null-span branch. With a null shareFile as
        // well, the name stays null.
        if ((dirtyFlags & 0x80L) != 0) {
                if (shareFile != null) {
                        // read shareFile.name
                        shareFileName = shareFile.getName();
                }
        }

        if ((dirtyFlags & 0x20L) != 0) {
            // The listener object never changes, so it is attached only on a full refresh.
            ViewBindingAdapter.setOnClick(this.root, mClickListener, null);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            // Runs when iconUrl changes or on a full refresh, and passes the value to loadImage
            // unchanged, null included.
            com.sina.vdisk2.utils.binding.ImageBindingAdapter.loadImage(this.icon, iconUrl);
        }
        if ((dirtyFlags & 0x21L) != 0) {
            // folderIcon, sizeView and downloadCountView are all shown for a file and all gone for
            // a directory.
            ViewBindingAdapter.setVisibleOrGone(this.folderIcon, shareFileDirNot);
            ViewBindingAdapter.setVisibleOrGone(this.sizeView, shareFileDirNot);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.sizeView, shareFileSize);
            ViewBindingAdapter.setVisibleOrGone(this.downloadCountView, shareFileDirNot);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.downloadCountView, shareFileCountDownload);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            // For example, with spanName null and a share file named "a.txt", the view shows
            // "a.txt". With a non-null span, the span is shown no matter what the share file's
            // name is.
            ViewBindingAdapter.setTextFromAny(this.nameView, spanNameNull ? shareFileName : spanName);
        }
    }

    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // onPositionClick
        Callback<java.lang.Integer> onPositionClick = mOnPositionClick;
        // position
        java.lang.Integer position = mPosition;
        // onPositionClick != null
        boolean onPositionClickJavaLangObjectNull = false;

        onPositionClickJavaLangObjectNull = (onPositionClick) != (null);
        if (onPositionClickJavaLangObjectNull) {

            onPositionClick.accept(position);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): shareFile
        flag 1 (0x2L): position
        flag 2 (0x4L): onPositionClick
        flag 3 (0x8L): spanName
        flag 4 (0x10L): iconUrl
        flag 5 (0x20L): null
        flag 6 (0x40L): spanName != null
        flag 7 (0x80L): spanName == null
    flag mapping end*/
}
