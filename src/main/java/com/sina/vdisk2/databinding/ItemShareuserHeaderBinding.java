/*
 * Declares the abstract binding for the share-user header: three public view fields, two bindable
 * variables, and static bind methods that attach a binding to an already inflated view using the
 * item_shareuser_header layout id. Subclasses implement the setters, which store the protected
 * fields that the getters return.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;

public abstract class ItemShareuserHeaderBinding extends ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView avatarView;
    @NonNull
    public final android.widget.LinearLayout headerLayout;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView countView;
    /**
     * Read by the subclass during binding; its hint, total count, keyword, title and
     * footer-visible LiveData feed the header views.
     */
    @Bindable
    protected com.sina.vdisk2.ui.search.ShareUserViewModel mViewModel;
    /**
     * Receives the negated footer-visible state when the follow icon is clicked.
     */
    @Bindable
    protected com.sina.mail.lib.common.callback.Callback<java.lang.Boolean> mFollowCallback;
    protected ItemShareuserHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatImageView avatarView
        , android.widget.LinearLayout headerLayout
        , androidx.appcompat.widget.AppCompatTextView countView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarView = avatarView;
        this.headerLayout = headerLayout;
        this.countView = countView;
    }
    public abstract void setViewModel(@Nullable com.sina.vdisk2.ui.search.ShareUserViewModel viewModel);

    public abstract void setFollowCallback(@Nullable com.sina.mail.lib.common.callback.Callback<java.lang.Boolean> followCallback);

    public static ItemShareuserHeaderBinding bind(@NonNull View view) {
        // Delegates to the deprecated overload with the default component from DataBindingUtil.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemShareuserHeaderBinding bind(@NonNull View view, @Nullable Object component) {
        return (ItemShareuserHeaderBinding)bind(component, view, R.layout.item_shareuser_header);
    }

    @Nullable
    public com.sina.vdisk2.ui.search.ShareUserViewModel getViewModel() {
        return mViewModel;
    }

    @Nullable
    public com.sina.mail.lib.common.callback.Callback<java.lang.Boolean> getFollowCallback() {
        return mFollowCallback;
    }
}
