/*
 * Exposes two included bindings of the personalized settings screen: the settings toolbar and the
 * switch item for personalized ads. The constructor stores both once and registers each as a
 * contained binding. This lets the parent drive their invalidation, lifecycle owner and binding
 * passes.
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
 * Binding for R.layout.activity_setting_personalized.
 */
public abstract class ActivitySettingPersonalizedBinding extends ViewDataBinding {
    @NonNull
    public final LayoutToolbarSettingBinding toolbarBinding;

    /**
     * Comes from the item_setting_switch include, which sits in slot 2 of the implementation's
     * bindings array.
     */
    @NonNull
    public final ItemSettingSwitchBinding itemPersonalizedAd;

    /**
     * The implementation passes 0 for _localFieldCount because this screen observes nothing
     * itself.
     */
    protected ActivitySettingPersonalizedBinding(Object _bindingComponent, View _root, int _localFieldCount, LayoutToolbarSettingBinding toolbarBinding, ItemSettingSwitchBinding itemPersonalizedAd) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbarBinding = toolbarBinding;
        this.itemPersonalizedAd = itemPersonalizedAd;
        setContainedBinding(this.toolbarBinding);
        setContainedBinding(this.itemPersonalizedAd);
    }

}
