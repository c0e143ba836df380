/*
 * Declares the hot-file row: six views plus bindable values for the share file, an optional styled
 * name, an icon source, a position and a position callback. The subclass implements the setters,
 * and the getters return the last stored values. The static bind methods attach a binding to an
 * inflated item_hotfile view.
 */
package com.sina.vdisk2.databinding;

import android.text.SpannableString;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.callback.Callback;

public abstract class ItemHotfileBinding extends ViewDataBinding {

    /**
     * mSpanName, when non-null, is meant to be shown as the name in place of the share file's own
     * name.
     */
    @Bindable
    protected SpannableString mSpanName;
    @NonNull
    public final AppCompatImageView icon;
    @NonNull
    public final AppCompatTextView folderIcon;
    @NonNull
    public final AppCompatTextView nameView;
    @NonNull
    public final AppCompatTextView downloadCountView;
    @NonNull
    public final AppCompatTextView sizeView;
    @NonNull
    public final ConstraintLayout root;
    /**
     * The icon source is held as a plain Object, so its type is chosen by whoever sets it.
     */
    @Bindable
    protected Object mIconUrl;
    @Bindable
    protected com.sina.vdisk2.rest.pojo.ShareFilePojo mShareFile;
    @Bindable
    protected Callback<java.lang.Integer> mOnPositionClick;
    @Bindable
    protected Integer mPosition;
    /**
     * The subclass passes the views in the order root, icon, folderIcon, sizeView,
     * downloadCountView and nameView, and each is assigned to the field of the same name.
     */
    protected ItemHotfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                 ConstraintLayout root, AppCompatImageView icon, AppCompatTextView folderIcon,
                                 AppCompatTextView sizeView, AppCompatTextView downloadCountView, AppCompatTextView nameView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.root = root;
        this.icon = icon;
        this.folderIcon = folderIcon;
        this.sizeView = sizeView;
        this.downloadCountView = downloadCountView;
        this.nameView = nameView;
    }
    public abstract void setIconUrl(@Nullable Object iconUrl);
    public abstract void setShareFile(@Nullable com.sina.vdisk2.rest.pojo.ShareFilePojo shareFile);
    public abstract void setSpanName(@Nullable SpannableString spanName);
    public abstract void setOnPositionClick(@Nullable Callback<java.lang.Integer> onPositionClick);
    public abstract void setPosition(@Nullable Integer position);

    /**
     * Uses the default binding component that DataBindingUtil is configured with.
     */
    public static ItemHotfileBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemHotfileBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (ItemHotfileBinding)bind(bindingComponent, view, R.layout.item_hotfile);
    }

    @Nullable
    public SpannableString getSpanName() {
        return mSpanName;
    }

    @Nullable
    public Object getIconUrl() {
        return mIconUrl;
    }

    @Nullable
    public com.sina.vdisk2.rest.pojo.ShareFilePojo getShareFile() {
        return mShareFile;
    }

    @Nullable
    public Callback<java.lang.Integer> getOnPositionClick() {
        return mOnPositionClick;
    }

    @Nullable
    public Integer getPosition() {
        return mPosition;
    }
}
