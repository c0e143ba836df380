/*
 * Exposes an AdView from the item_ad layout together with four nullable String properties: slot
 * id, app id, description and title. Their setters are left abstract so the concrete binding can
 * mark each one dirty and schedule a rebind. The getters return the last stored value directly.
 * The static bind methods attach a binding to a view already inflated from item_ad, the
 * one-argument form using the default binding component.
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
 * Binding for R.layout.item_ad.
 */
public abstract class ItemAdBinding extends ViewDataBinding {
    @NonNull
    public final com.sina.vdisk2.ui.ad.AdView adView;

    /**
     * Writing these fields directly instead of through the setters sets no dirty flag, so no
     * rebind follows.
     */
    @Bindable
    protected java.lang.String mAdSlotId;

    @Bindable
    protected java.lang.String mAppId;

    @Bindable
    protected java.lang.String mAdDescription;

    @Bindable
    protected java.lang.String mAdTitle;

    protected ItemAdBinding(Object _bindingComponent, View _root, int _localFieldCount, com.sina.vdisk2.ui.ad.AdView adView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adView = adView;
    }

    public abstract void setAdSlotId(@Nullable java.lang.String adSlotId);

    @Nullable
    public java.lang.String getAdSlotId() {
        return mAdSlotId;
    }

    public abstract void setAppId(@Nullable java.lang.String appId);

    @Nullable
    public java.lang.String getAppId() {
        return mAppId;
    }

    public abstract void setAdDescription(@Nullable java.lang.String adDescription);

    @Nullable
    public java.lang.String getAdDescription() {
        return mAdDescription;
    }

    public abstract void setAdTitle(@Nullable java.lang.String adTitle);

    @Nullable
    public java.lang.String getAdTitle() {
        return mAdTitle;
    }

    public static ItemAdBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemAdBinding bind(@NonNull View view, @Nullable Object component) {
        return (ItemAdBinding)bind(component, view, R.layout.item_ad);
    }

}
