/*
 * Adapts the binding library's two-argument checked listener to a callback that also receives the
 * index given at construction, so one callback can serve many buttons and tell them apart by
 * index.
 */
package com.sina.vdisk2.listener;

import android.widget.CompoundButton;

import com.sina.mail.lib.common.binding.OnCheckedChangeListener;

/**
 * Forwards checked-state changes to a callback together with a fixed index.
 */
public final class CheckedChangeListener implements OnCheckedChangeListener {

    public interface CheckedChangeCallback {
        void onChecked(int index, CompoundButton v, Boolean checked);
    }

    final int index;
    final CheckedChangeCallback callback;

    public CheckedChangeListener(CheckedChangeCallback callback, int index) {
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void accept(CompoundButton v, Boolean checked) {
        // The callback must be non-null, since it is called here without a check each time the
        // checked state changes.
        callback.onChecked(index, v, checked);
    }
}
