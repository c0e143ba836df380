package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/** Stand-in for StickyListHeaders 1.x (not served in this package): an adapter with section headers. */
public interface StickyListHeadersAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    /** Items with the same header id share one header, shown above the first of them. */
    long getHeaderId(int position);
}
