/*
 * Abstract base for the share-file search screen, with one bindable field, mSearchViewModel, and
 * three abstract setters for subclasses to supply.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.ui.search.SearchShareFileViewModel;

public abstract class ActivityShareFileSearchBinding extends ViewDataBinding  {

    // variables

    @Bindable
    protected SearchShareFileViewModel mSearchViewModel;

    /**
     * All six views may be null and none is kept. Only the component, root and field count reach
     * ViewDataBinding.
     */
    protected ActivityShareFileSearchBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                            @Nullable AppCompatImageView backClick,
                            @Nullable AppCompatEditText etSearchFile,
                            @Nullable View fenge,
                            @Nullable AppCompatImageView ivClearSearch,
                            @Nullable RecyclerView rvSearch,
                            @Nullable AppCompatTextView tvCancel
    ) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setSearchCallback(@Nullable Callback<Object> searchCallback);
    
    public abstract void setViewModel(@Nullable SearchShareFileViewModel viewModel);
    
    public abstract void setResultCallback(@Nullable Callback<Object> resultCallback);
        

    /**
     * Returns the protected field as it stands. Nothing in this class writes it, so it stays null
     * unless a subclass assigns it.
     */
    @Nullable
    public SearchShareFileViewModel getSearchViewModel() {
        return mSearchViewModel;
    }
}
