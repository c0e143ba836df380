/*
 * Holds typed references to the views of the other-file preview screen: the close and file icons,
 * the file name and size texts, the save-to-gallery row with its label, and the open-with-other
 * text. Callers reach these views without searching the hierarchy. A subclass passes in the
 * already-found views through the protected constructor, and each field is set exactly once there.
 * The layout declares no bindable variables, so this class carries no data state.
 */
package com.sina.vdisk2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;

/**
 * Binding for R.layout.activity_other_file_perview.
 */
public abstract class ActivityOtherFilePerviewBinding extends ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivClose;

    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView ivFileIcon;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvFileName;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvFileSize;

    @NonNull
    public final android.widget.RelativeLayout rlSaveToGallery;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvSaveToGallery;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvOpenByOther;

    /**
     * Stores each view argument unchanged. _localFieldCount sizes the observer slots in
     * ViewDataBinding, and the implementation passes 0 because nothing on this screen is observed.
     */
    protected ActivityOtherFilePerviewBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatImageView ivClose, androidx.appcompat.widget.AppCompatImageView ivFileIcon, androidx.appcompat.widget.AppCompatTextView tvFileName, androidx.appcompat.widget.AppCompatTextView tvFileSize, android.widget.RelativeLayout rlSaveToGallery, androidx.appcompat.widget.AppCompatTextView tvSaveToGallery, androidx.appcompat.widget.AppCompatTextView tvOpenByOther) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivClose = ivClose;
        this.ivFileIcon = ivFileIcon;
        this.tvFileName = tvFileName;
        this.tvFileSize = tvFileSize;
        this.rlSaveToGallery = rlSaveToGallery;
        this.tvSaveToGallery = tvSaveToGallery;
        this.tvOpenByOther = tvOpenByOther;
    }

}
