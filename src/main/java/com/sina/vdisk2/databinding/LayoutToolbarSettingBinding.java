/*
 * Holds the settings toolbar's back button and title text. Each is passed in once by the
 * subclass's constructor and kept in a public final field. Callers wire the back action and the
 * title on these fields directly.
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
 * Binding for R.layout.layout_toolbar_setting.
 */
public abstract class LayoutToolbarSettingBinding extends ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView backButton;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView titleText;

    /**
     * The subclass passes 0 as _localFieldCount, because nothing is observed.
     */
    protected LayoutToolbarSettingBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatTextView backButton, androidx.appcompat.widget.AppCompatTextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.titleText = titleText;
    }

}
