/*
 * Wraps a StickyListHeadersAdapter so that each row is a WrapperView. A row gets its header view
 * only when it is the first of a run of equal header ids, and data set changes from the wrapped
 * adapter are passed on to the list.
 */
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for StickyListHeaders 1.x (not served in this package): a ListView whose rows are
 * WrapperViews, each holding its item and, at the start of a section, the section header. Headers
 * scroll with their rows (they don't stick).
 */
public class StickyListHeadersListView extends ListView {

    public interface OnHeaderClickListener {
        void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
                boolean currentlySticky);
    }

    private OnHeaderClickListener mOnHeaderClickListener;

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mOnHeaderClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof StickyListHeadersAdapter) {
            adapter = new AdapterWrapper((StickyListHeadersAdapter) adapter);
        }
        super.setAdapter(adapter);
    }

    /** Lays the rows out again after their contents changed. */
    public void refresh() {
        invalidateViews();
    }

    private class AdapterWrapper extends BaseAdapter {
        private final StickyListHeadersAdapter mDelegate;

        AdapterWrapper(StickyListHeadersAdapter delegate) {
            mDelegate = delegate;
            delegate.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return mDelegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mDelegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mDelegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mDelegate.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mDelegate.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mDelegate.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            return mDelegate.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mDelegate.areAllItemsEnabled();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            WrapperView wrapper = convertView instanceof WrapperView ? (WrapperView) convertView
                    : new WrapperView(getContext());
            View item = mDelegate.getView(position, wrapper.mItem, wrapper);
            View header = null;
            final long headerId = mDelegate.getHeaderId(position);
            if (position == 0 || mDelegate.getHeaderId(position - 1) != headerId) {
                header = mDelegate.getHeaderView(position, wrapper.mHeader, wrapper);
                final View clicked = header;
                // Clicks always report currentlySticky as false because no header sticks, unlike
                // StickyListHeaders, which passes true for a click on the header pinned at the
                // top.
                header.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnHeaderClickListener != null) {
                            mOnHeaderClickListener.onHeaderClick(StickyListHeadersListView.this,
                                    clicked, position, headerId, false);
                        }
                    }
                });
            }
            wrapper.update(item, header);
            return wrapper;
        }
    }
}
