/*
 * Exposes three views of the item_permission_setting layout, the permission name, its state text
 * and a switch, with three nullable properties: a PermissionItem, a click callback typed to
 * PermissionItem, and a Boolean enabled flag. The setters are abstract so the concrete binding can
 * mark each property dirty and request a rebind; the getters return the stored fields. The static
 * bind methods attach a binding to a view already inflated from item_permission_setting, the
 * one-argument form using the default component.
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
 * Binding for R.layout.item_permission_setting.
 */
public abstract class ItemPermissionSettingBinding extends ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvPermissionName;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tvPermissionState;

    @NonNull
    public final androidx.appcompat.widget.SwitchCompat switchPermission;

    @Bindable
    protected com.sina.vdisk2.ui.setting.PermissionItem mPermissionItem;

    @Bindable
    protected com.sina.mail.lib.common.callback.Callback<com.sina.vdisk2.ui.setting.PermissionItem> mClickHandler;

    /**
     * This is a boxed Boolean, so it can be null as well as true or false, and any code reading it
     * must handle null.
     */
    @Bindable
    protected java.lang.Boolean mEnabled;

    protected ItemPermissionSettingBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatTextView tvPermissionName, androidx.appcompat.widget.AppCompatTextView tvPermissionState, androidx.appcompat.widget.SwitchCompat switchPermission) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvPermissionName = tvPermissionName;
        this.tvPermissionState = tvPermissionState;
        this.switchPermission = switchPermission;
    }

    public abstract void setPermissionItem(@Nullable com.sina.vdisk2.ui.setting.PermissionItem permissionItem);

    @Nullable
    public com.sina.vdisk2.ui.setting.PermissionItem getPermissionItem() {
        return mPermissionItem;
    }

    public abstract void setClickHandler(@Nullable com.sina.mail.lib.common.callback.Callback<com.sina.vdisk2.ui.setting.PermissionItem> clickHandler);

    @Nullable
    public com.sina.mail.lib.common.callback.Callback<com.sina.vdisk2.ui.setting.PermissionItem> getClickHandler() {
        return mClickHandler;
    }

    public abstract void setEnabled(@Nullable java.lang.Boolean enabled);

    @Nullable
    public java.lang.Boolean getEnabled() {
        return mEnabled;
    }

    public static ItemPermissionSettingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Marked deprecated. The one-argument bind passes the default component here, and the result
     * is cast to this type, so the view must come from the item_permission_setting layout.
     */
    @Deprecated
    public static ItemPermissionSettingBinding bind(@NonNull View view, @Nullable Object component) {
        return (ItemPermissionSettingBinding)bind(component, view, R.layout.item_permission_setting);
    }

}
