/*
 * Base binding for the normal shutdown layout. It holds the content text view, the contained title
 * bar binding and a bindable AbstractShutdownActivity whose setter a subclass implements.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.sina.vdisk2.ui.auth.shutdown.AbstractShutdownActivity;

public abstract class ActivityShutdownNormalBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatTextView content;
    @NonNull
    public final LayoutTitleBarBinding titleBar;
    @Bindable
    protected AbstractShutdownActivity shutdownActivity;

    protected ActivityShutdownNormalBinding(Object _bindingComponent, View _root,
            int _localFieldCount, AppCompatTextView content, LayoutTitleBarBinding titleBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.content = content;
        this.titleBar = titleBar;
        // Links the title bar binding, so its rebind requests pass through this binding.
        setContainedBinding(this.titleBar);
    }

    public abstract void setShutdownActivity(@Nullable AbstractShutdownActivity shutdownActivity);

    /**
     * Returns the stored activity, which is null until a subclass sets it.
     */
    @Nullable
    public AbstractShutdownActivity getShutdownActivity() {
        return shutdownActivity;
    }
}
