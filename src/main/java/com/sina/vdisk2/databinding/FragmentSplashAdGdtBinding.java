/*
 * Holds the one view the fragment_splash_ad_gdt layout exposes: a RelativeLayout, under
 * adContainer, that ad content is placed into. The concrete subclass looks the view up and hands
 * it to this constructor, which stores it.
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
 * Binding for R.layout.fragment_splash_ad_gdt.
 */
public abstract class FragmentSplashAdGdtBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.RelativeLayout adContainer;

    protected FragmentSplashAdGdtBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.RelativeLayout adContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adContainer = adContainer;
    }

}
