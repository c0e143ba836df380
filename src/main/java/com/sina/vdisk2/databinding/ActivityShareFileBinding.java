/*
 * Abstract base for the share-file screen. It holds the title bar and error page includes and the
 * three bindable variables, and leaves to subclasses the setters that mark dirty state and
 * schedule rebinding.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.ui.search.ShareFileViewModel;

public abstract class ActivityShareFileBinding extends ViewDataBinding  {

    @NonNull
    public final ErrorPageBinding errorPage;
        
    @NonNull
    public final LayoutTitleBarBinding titleBar;
        
    // variables

    @Bindable
    protected ShareFileViewModel mViewModel;

    @Bindable
    protected Callback<Object> mShareCallback;

    @Bindable
    protected Callback<Object> mFileCallback;

    /**
     * Each include is registered as contained in this binding. rvShareFiles is accepted but not
     * kept in a field.
     */
    protected ActivityShareFileBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                            @NonNull ErrorPageBinding errorPage,
                            @NonNull RecyclerView rvShareFiles,
                            @NonNull LayoutTitleBarBinding titleBar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.errorPage = errorPage;
        setContainedBinding(this.errorPage);
        this.titleBar = titleBar;
        setContainedBinding(this.titleBar);
    }

    /**
     * ActivityShareFileBindingImpl stores each value in the matching protected field before
     * rebinding, and the getters below read those fields.
     */
    public abstract void setFileCallback(@Nullable Callback<Object> fileCallback);
    
    public abstract void setShareCallback(@Nullable Callback<Object> shareCallback);
    
    public abstract void setViewModel(@Nullable ShareFileViewModel viewModel);
        

    /**
     * Returns the last stored view model, or null until one is set.
     */
    @Nullable
    public ShareFileViewModel getViewModel() {
        return mViewModel;
    }

    @Nullable
    public Callback<Object> getShareCallback() {
        return mShareCallback;
    }

    @Nullable
    public Callback<Object> getFileCallback() {
        return mFileCallback;
    }
}
