/*
 * Declares typed references for the web view screen: the root layout, the web view, and the
 * included error page and title bar bindings. It also declares three variables, the activity and
 * two handlers, whose setters are abstract and left to a concrete subclass to store and bind. Both
 * included bindings are registered as contained bindings in the constructor so that the framework
 * carries rebinds into them.
 */
package com.sina.vdisk2.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.sina.mail.lib.common.callback.Callback;
import com.sina.vdisk2.ui.common.WebViewActivity;

/**
 * Binding for R.layout.activity_webview: the root, the included error page and title bar, and the
 * web view, with the activity and the error page's two handlers as variables.
 */
public abstract class ActivityWebviewBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final ErrorPageBinding errorPage;

    @NonNull
    public final LayoutTitleBarBinding titleBar;

    @NonNull
    public final WebView webview;

    /**
     * The subclass's setFirstHandler stores this field, and getFirstHandler returns whatever was
     * last set, which may be null.
     */
    @Bindable
    protected Callback<Object> mFirstHandler;

    /**
     * This is stored the same way through setSecondHandler and is read back unchanged by
     * getSecondHandler.
     */
    @Bindable
    protected Callback<Object> mSecondHandler;

    @Bindable
    protected WebViewActivity mActivity;

    protected ActivityWebviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
            LinearLayout rootLayout, ErrorPageBinding errorPage, LayoutTitleBarBinding titleBar, WebView webview) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.errorPage = errorPage;
        // Registering the include makes this binding's rebinds and invalidation reach the error
        // page binding.
        setContainedBinding(this.errorPage);
        this.titleBar = titleBar;
        // The title bar is registered in the same way, so both includes follow the parent.
        setContainedBinding(this.titleBar);
        this.webview = webview;
    }

    public abstract void setFirstHandler(@Nullable Callback<Object> firstHandler);

    @Nullable
    public Callback<Object> getFirstHandler() {
        return mFirstHandler;
    }

    public abstract void setSecondHandler(@Nullable Callback<Object> secondHandler);

    @Nullable
    public Callback<Object> getSecondHandler() {
        return mSecondHandler;
    }

    public abstract void setActivity(@Nullable WebViewActivity activity);

    @Nullable
    public WebViewActivity getActivity() {
        return mActivity;
    }
}
