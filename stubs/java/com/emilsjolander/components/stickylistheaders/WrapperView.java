package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for StickyListHeaders 1.x (not served in this package): one row of the list, its item
 * with the section header above it when the item begins a section.
 */
public class WrapperView extends LinearLayout {
    public View mItem;
    public View mHeader;

    WrapperView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    void update(View item, View header) {
        if (mItem != item || mHeader != header) {
            removeAllViews();
            if (header != null) {
                if (header.getParent() != null) {
                    ((android.view.ViewGroup) header.getParent()).removeView(header);
                }
                addView(header);
            }
            if (item.getParent() != null) {
                ((android.view.ViewGroup) item.getParent()).removeView(item);
            }
            addView(item);
            mItem = item;
            mHeader = header;
        }
    }
}
