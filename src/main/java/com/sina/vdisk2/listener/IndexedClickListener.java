/*
 * Adapts the binding library's one-argument click listener to a callback that also receives the
 * construction-time index, so one shared callback can handle clicks from many views.
 */
package com.sina.vdisk2.listener;

import android.view.View;

import com.sina.mail.lib.common.binding.OnViewClickListener;

/**
 * Forwards view clicks to a callback together with a fixed index.
 */
public final class IndexedClickListener implements OnViewClickListener {

    public interface IndexedClickCallback {
        void onClick(int index, View v);
    }

    /**
     * Set once in the constructor, so each view needs its own listener instance to report a
     * different index.
     */
    final int index;
    final IndexedClickCallback callback;

    public IndexedClickListener(IndexedClickCallback callback, int index) {
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void accept(View v) {
        callback.onClick(index, v);
    }
}
