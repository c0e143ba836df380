/*
 * Base type for the file-search screen binding; it passes only the binding component, root view
 * and observed-slot count on to ViewDataBinding.
 */
package com.sina.vdisk2.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityFileSearchBinding extends ViewDataBinding {

    /**
     * The six view arguments match the implementation's call, but none is kept as a field here.
     */
    protected ActivityFileSearchBinding(Object bindingComponent, View root, int localFieldCount,
                                                         AppCompatImageView btnFileSearchClean,
                                                             FrameLayout containerFileSearch,
                                                 AppCompatEditText etFileSearch,
                                                       View fileSearchEtBg,
                                                      AppCompatImageView fileSearchIc,
                                                 AppCompatTextView tvFileSearchCancel) {
        super(bindingComponent, root, localFieldCount);
    }
}
