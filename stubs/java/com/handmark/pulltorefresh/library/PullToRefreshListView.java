package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

/** Stand-in for Pull-to-Refresh 1.x (not served as a jar): the ListView variant. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context, attrs);
        // As the library's list extras do, the list's first row is the header's frame, so item n
        // is at position n + 1.
        list.addHeaderView(new FrameLayout(context), null, false);
        return list;
    }
}
