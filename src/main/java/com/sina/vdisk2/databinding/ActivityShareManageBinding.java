/*
 * Base binding for the share management layout. It holds the view references and the contained
 * title bar binding that a subclass fills in, plus two bindable variables, extraData and
 * viewModel, whose setters the subclass implements. The getters return whatever was last stored.
 */
package com.sina.vdisk2.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.sina.vdisk2.ui.common.ShareManagementViewModel;

public abstract class ActivityShareManageBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatImageView backButton;
    @NonNull
    public final Switch visibilitySwitch;
    @NonNull
    public final LayoutTitleBarBinding titleBar;
    @NonNull
    public final AppCompatTextView nameText;
    @NonNull
    public final AppCompatTextView sizeText;
    /**
     * This value is untyped; the subclass passes it to the image adapter for the back button.
     */
    @Bindable
    protected Object extraData;

    @Bindable
    protected ShareManagementViewModel viewModel;

    protected ActivityShareManageBinding(Object _bindingComponent, View _root, int _localFieldCount,
            RelativeLayout fake, AppCompatImageView backButton, Switch visibilitySwitch,
            LayoutTitleBarBinding titleBar, AppCompatTextView nameText,
            AppCompatTextView sizeText) {
        // The local field count sizes the observable slots that the subclass registers into.
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.visibilitySwitch = visibilitySwitch;
        this.titleBar = titleBar;
        // Links the title bar binding to this one, so the title bar's rebind requests go through
        // this binding.
        setContainedBinding(this.titleBar);
        this.nameText = nameText;
        this.sizeText = sizeText;
    }

    public abstract void setExtraData(@Nullable Object extraData);

    public abstract void setViewModel(@Nullable ShareManagementViewModel viewModel);

    @Nullable
    public Object getExtraData() {
        return extraData;
    }

    @Nullable
    public ShareManagementViewModel getViewModel() {
        return viewModel;
    }
}
