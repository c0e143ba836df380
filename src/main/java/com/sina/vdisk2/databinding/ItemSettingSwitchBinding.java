/*
 * Holds the five views of a switch setting row: the row layout, the title and tips texts, the
 * switch and a divider. Each is handed in once by the subclass's constructor and kept in a public
 * final field. No data is bound here, so callers set texts, checked state and listeners on these
 * fields directly.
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
 * Binding for R.layout.item_setting_switch.
 */
public abstract class ItemSettingSwitchBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.RelativeLayout itemLayout;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView titleText;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView tipsText;

    @NonNull
    public final androidx.appcompat.widget.SwitchCompat switchSettings;

    @NonNull
    public final android.view.View dividerSwitch2;

    /**
     * The subclass passes 0 as _localFieldCount, since the layout watches no observable fields.
     */
    protected ItemSettingSwitchBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.RelativeLayout itemLayout, androidx.appcompat.widget.AppCompatTextView titleText, androidx.appcompat.widget.AppCompatTextView tipsText, androidx.appcompat.widget.SwitchCompat switchSettings, android.view.View dividerSwitch2) {
        super(_bindingComponent, _root, _localFieldCount);
        this.itemLayout = itemLayout;
        this.titleText = titleText;
        this.tipsText = tipsText;
        this.switchSettings = switchSettings;
        this.dividerSwitch2 = dividerSwitch2;
    }

}
