/*
 * Exposes the reset-privacy-protocol screen's tips text, its two buttons and the included
 * settings-toolbar binding. The constructor stores each view once and registers the toolbar as a
 * contained binding, so the parent can pass invalidation, lifecycle and binding passes to it. The
 * layout declares no variables, so all behaviour of the text and buttons is set from outside this
 * class.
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
 * Binding for R.layout.activity_setting_reset_privacy_protocol.
 */
public abstract class ActivitySettingResetPrivacyProtocolBinding extends ViewDataBinding {
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView resetTipsText;

    @NonNull
    public final android.widget.Button systemPermissionButton;

    @NonNull
    public final android.widget.Button resetProtocolButton;

    @NonNull
    public final LayoutToolbarSettingBinding toolbarBinding;

    /**
     * The implementation passes 0 for _localFieldCount, so nothing on this screen is observed. The
     * toolbar argument comes from an include, not from a plain view.
     */
    protected ActivitySettingResetPrivacyProtocolBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatTextView resetTipsText, android.widget.Button systemPermissionButton, android.widget.Button resetProtocolButton, LayoutToolbarSettingBinding toolbarBinding) {
        super(_bindingComponent, _root, _localFieldCount);
        this.resetTipsText = resetTipsText;
        this.systemPermissionButton = systemPermissionButton;
        this.resetProtocolButton = resetProtocolButton;
        this.toolbarBinding = toolbarBinding;
        // Must follow the field assignment, since it links the stored toolbar binding to this
        // parent.
        setContainedBinding(this.toolbarBinding);
    }

}
