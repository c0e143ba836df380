/*
 * Holds typed references to the upload list screen: a network-unavailable text view, the upload
 * RecyclerView and the included title bar binding. It also declares a title bar model variable,
 * which the subclass stores and forwards to the title bar. The title bar is registered as a
 * contained binding in the constructor so that rebinds and invalidation reach it.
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
 * Binding for R.layout.activity_upload_list.
 */
public abstract class ActivityUploadListBinding extends ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvNetUnavailable;

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView rvUploadList;

    @NonNull
    public final LayoutTitleBarBinding titleBar;

    /**
     * setTitleBarModel in the subclass stores this field. The binding pass hands it unchanged to
     * the title bar's view model, and it may be null.
     */
    @Bindable
    protected com.sina.vdisk2.ui.main.TitleBarModel mTitleBarModel;

    protected ActivityUploadListBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatTextView tvNetUnavailable, androidx.recyclerview.widget.RecyclerView rvUploadList, LayoutTitleBarBinding titleBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvNetUnavailable = tvNetUnavailable;
        this.rvUploadList = rvUploadList;
        this.titleBar = titleBar;
        setContainedBinding(this.titleBar);
    }

    public abstract void setTitleBarModel(@Nullable com.sina.vdisk2.ui.main.TitleBarModel titleBarModel);

    @Nullable
    public com.sina.vdisk2.ui.main.TitleBarModel getTitleBarModel() {
        return mTitleBarModel;
    }

}
