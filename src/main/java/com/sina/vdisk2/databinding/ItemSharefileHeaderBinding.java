/*
 * Declares the binding contract for the share-file header layout: seven bindable inputs (four
 * click callbacks, an extra object, the share file and the view model) with abstract setters and
 * plain getters, plus seven view references a subclass supplies through the constructor.
 * Subclasses store each value and schedule a rebind in their setters, while the getters only
 * return the last stored field. The static bind methods attach the binding to a view already
 * inflated from item_sharefile_header.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.sina.VDisk.R;
import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.rest.pojo.ShareFilePojo;
import com.sina.vdisk2.ui.search.ShareFileViewModel;

public abstract class ItemSharefileHeaderBinding extends ViewDataBinding {
    @Bindable
    protected Object mExtra;
    @Bindable
    protected Callback<Object> mOnClickFirst;
    @Bindable
    protected Callback<Object> mOnClickFourth;
    @Bindable
    protected Callback<Object> mOnClickSecond;
    @Bindable
    protected Callback<Object> mOnClickThird;
    @Bindable
    protected ShareFilePojo mShareFile;
    @Bindable
    protected ShareFileViewModel mViewModel;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView countLabel;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView countValue;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView iconView;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView nameText;
    @NonNull
    public final android.widget.LinearLayout bottomLayout;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView sizeText;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView sizeLabel;
    /**
     * Views arrive in the order the subclass casts them from its binding array; _localFieldCount
     * tells the base class how many observable fields it must track.
     */
    protected ItemSharefileHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatImageView iconView, android.widget.LinearLayout llOperate, android.widget.LinearLayout llSize, android.widget.LinearLayout bottomLayout, androidx.appcompat.widget.AppCompatTextView countLabel, androidx.appcompat.widget.AppCompatTextView countValue, androidx.appcompat.widget.AppCompatTextView nameText, androidx.appcompat.widget.AppCompatTextView sizeText, androidx.appcompat.widget.AppCompatTextView sizeLabel) {
        super(_bindingComponent, _root, _localFieldCount);
        this.countLabel = countLabel;
        this.countValue = countValue;
        this.iconView = iconView;
        this.nameText = nameText;
        this.bottomLayout = bottomLayout;
        this.sizeText = sizeText;
        this.sizeLabel = sizeLabel;
    }
    public abstract void setExtra(@Nullable Object Extra);
    public abstract void setOnClickFirst(@Nullable Callback<Object> OnClickFirst);
    public abstract void setOnClickFourth(@Nullable Callback<Object> OnClickFourth);
    public abstract void setOnClickSecond(@Nullable Callback<Object> onClickSecond);
    public abstract void setOnClickThird(@Nullable Callback<Object> OnClickThird);
    public abstract void setShareFile(@Nullable ShareFilePojo ShareFile);
    public abstract void setViewModel(@Nullable ShareFileViewModel ViewModel);

    /**
     * Uses the process-wide default DataBindingComponent, which is null unless one has been set.
     */
    public static ItemSharefileHeaderBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemSharefileHeaderBinding bind(@NonNull View view, @Nullable Object component) {
        return (ItemSharefileHeaderBinding)bind(component, view, R.layout.item_sharefile_header);
    }

    /**
     * Returns whatever the last setter stored, not a value read back from the views.
     */
    @Nullable
    public Object getExtra() {
        return mExtra;
    }

    @Nullable
    public Callback<Object> getOnClickFirst() {
        return mOnClickFirst;
    }

    @Nullable
    public Callback<Object> getOnClickFourth() {
        return mOnClickFourth;
    }

    @Nullable
    public Callback<Object> getOnClickSecond() {
        return mOnClickSecond;
    }

    @Nullable
    public Callback<Object> getOnClickThird() {
        return mOnClickThird;
    }

    @Nullable
    public ShareFilePojo getShareFile() {
        return mShareFile;
    }

    @Nullable
    public ShareFileViewModel getViewModel() {
        return mViewModel;
    }
}
