/*
 * Declares the typed view fields and the bindable activity for the document viewer screen. The
 * binding logic is left to a subclass, which supplies the views through this constructor and
 * implements setActivity.
 */
package com.sina.vdisk2.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityDocumnetViewBinding extends ViewDataBinding {

    /**
     * Written only by the subclass's setActivity and read back through getActivity.
     */
    @Bindable
    protected com.sina.vdisk2.ui.common.DocumentViewActivity mActivity;
    @NonNull
    public final androidx.appcompat.widget.AppCompatButton button;
    @NonNull
    public final android.widget.LinearLayout rootLayout;
    @NonNull
    public final android.widget.TextView tvTitle;
    @NonNull
    public final com.sina.vdisk2.databinding.LayoutTitleBarBinding layoutTitleBar;

    protected ActivityDocumnetViewBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView tvTitle
        , com.sina.vdisk2.databinding.LayoutTitleBarBinding layoutTitleBar
        , androidx.appcompat.widget.AppCompatButton button
        , android.widget.LinearLayout rootLayout
        , com.sina.mail.lib.common.widget.FileViewLayout viewer
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvTitle = tvTitle;
        this.layoutTitleBar = layoutTitleBar;
        // Makes this binding the container of the title bar binding, so a rebind requested by the
        // title bar is routed through this binding.
        setContainedBinding(this.layoutTitleBar);
        this.button = button;
        this.rootLayout = rootLayout;
    }
    /**
     * ActivityDocumnetViewBindingImpl stores the activity, marks it dirty and schedules a rebind.
     */
    public abstract void setActivity(@Nullable com.sina.vdisk2.ui.common.DocumentViewActivity activity);

    /**
     * Returns null until setActivity is called, or after it is called with null.
     */
    @Nullable
    public com.sina.vdisk2.ui.common.DocumentViewActivity getActivity() {
        return mActivity;
    }
}
