/*
 * Exposes the PDF reader screen's frame container and the included toolbar's own binding. The
 * constructor stores both and registers the toolbar as a contained binding. This lets the parent
 * pass invalidation, lifecycle and binding passes down to the toolbar.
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
 * Binding for R.layout.activity_pdf_reader.
 */
public abstract class ActivityPdfReaderBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.FrameLayout flPdfView;

    @NonNull
    public final LayoutToolbarBinding toolbar;

    protected ActivityPdfReaderBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.FrameLayout flPdfView, LayoutToolbarBinding toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.flPdfView = flPdfView;
        this.toolbar = toolbar;
        // Marks this binding as the toolbar binding's container. It must run after the field is
        // assigned.
        setContainedBinding(this.toolbar);
    }

}
