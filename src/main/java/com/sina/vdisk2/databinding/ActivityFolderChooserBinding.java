/*
 * Base type for the folder-chooser binding. It holds two bindable variables, the folder's
 * title-bar model and a click handler, and exposes the title text and container views. The setters
 * are left to the implementation, which also marks the binding dirty.
 */
package com.sina.vdisk2.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.sina.mail.lib.common.binding.OnViewClickListener;
import com.sina.vdisk2.ui.main.TitleBarModel;

public abstract class ActivityFolderChooserBinding extends ViewDataBinding {

    /**
     * Written by setFolderInfo in the implementation and read on the next binding pass.
     */
    @Bindable
    protected TitleBarModel mfolderInfo;
    @Bindable
    protected OnViewClickListener mclickHandler;

    @NonNull
    public final AppCompatTextView tvTitle;

    @NonNull
    public final LinearLayout containerView;

    protected ActivityFolderChooserBinding(Object bindingComponent, View root, int localFieldCount
                                        , AppCompatTextView tvTitle, LinearLayout containerView, FrameLayout containerFolderChooser) {
        super(bindingComponent, root, localFieldCount);
                this.tvTitle = tvTitle;
                this.containerView = containerView;
    }
    /**
     * Implementations store the handler and schedule a rebind that attaches it to both tvTitle and
     * containerView.
     */
    public abstract void setClickHandler(@Nullable OnViewClickListener ClickHandler);

    public abstract void setFolderInfo(@Nullable TitleBarModel FolderInfo);

    @Nullable
    public TitleBarModel getFolderInfo() {
        return mfolderInfo;
    }

    @Nullable
    public OnViewClickListener getClickHandler() {
        return mclickHandler;
    }
}
