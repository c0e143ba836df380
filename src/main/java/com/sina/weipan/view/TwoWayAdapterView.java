/*
 * Abstract base for horizontally scrolling views backed by an adapter. It holds one item-click
 * listener and lets subclasses report clicks through performItemClick. Subclasses supply
 * getAdapter and setAdapter for the adapter type they accept.
 */
package com.sina.weipan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * Base of the views that show an adapter's items in a row that scrolls sideways.
 */
public abstract class TwoWayAdapterView<T extends Adapter> extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener mOnItemClickListener;

    public TwoWayAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Does nothing when no listener is set. The listener receives this view as parent, so it can
     * tell which row a click came from.
     */
    protected void performItemClick(View view, int position, long id) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(this, view, position, id);
        }
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);
}
