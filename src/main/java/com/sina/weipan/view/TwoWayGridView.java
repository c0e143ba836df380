/*
 * Lays out every adapter item as a child of one horizontal LinearLayout inside the scroll view.
 * The whole row is rebuilt from scratch when an adapter is set and whenever that adapter reports a
 * change. Clicks on each child are routed to the base class's performItemClick.
 * smoothScrollToPosition scrolls to a child's left edge once pending layout has run.
 */
package com.sina.weipan.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A single row of an adapter's items that scrolls sideways (the chosen fans of the fans list).
 */
public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {
    /**
     * The only direct child, since a HorizontalScrollView holds exactly one; all item views go
     * inside it.
     */
    private final LinearLayout mRow;
    private ListAdapter mAdapter;
    /**
     * A data change and an invalidation are handled the same way, by a full rebuild of the row.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public TwoWayGridView(Context context) {
        this(context, null);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer is removed from the old adapter first, so later changes to that adapter no
        // longer rebuild this row. Passing null leaves the row empty.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        fillRow();
    }

    /**
     * Views are not recycled: every child is removed first, and getView always gets null as its
     * convertView, so each rebuild creates every item view anew.
     */
    private void fillRow() {
        mRow.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            final View child = mAdapter.getView(i, null, mRow);
            // Replaces any click listener the adapter set on the child. The item id is read at
            // click time, not when the row is built.
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(child, position, mAdapter.getItemId(position));
                }
            });
            mRow.addView(child);
        }
    }

    public void smoothScrollToPosition(final int position) {
        // Posting defers the lookup until after pending layout, so children added just before this
        // call have their left positions set. Positions outside the row are ignored.
        post(new Runnable() {
            @Override
            public void run() {
                if (position >= 0 && position < mRow.getChildCount()) {
                    smoothScrollTo(mRow.getChildAt(position).getLeft(), 0);
                }
            }
        });
    }
}
