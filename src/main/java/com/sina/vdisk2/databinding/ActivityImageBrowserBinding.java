/*
 * Base type for the image browser binding; its constructor takes the back, share and more icons,
 * the title and the pager, but passes only the component, root and slot count on to
 * ViewDataBinding.
 */
package com.sina.vdisk2.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.sina.mail.lib.common.widget.imagezoom.PreviewViewPager;

public abstract class ActivityImageBrowserBinding extends ViewDataBinding {

    protected ActivityImageBrowserBinding(Object bindingComponent, View root, int localFieldCount
                                                 , AppCompatImageView ivBack, TextView tvTitle, AppCompatImageView ivShare, AppCompatImageView ivMore, PreviewViewPager vpPager) {
        super(bindingComponent, root, localFieldCount);
    }
}
