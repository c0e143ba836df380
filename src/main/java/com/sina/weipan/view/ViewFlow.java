/*
 * Wraps a plain Adapter in a PagerAdapter so that a ViewPager can page through the adapter's
 * views. It keeps a map from each position to the view currently created for it. When a page is
 * selected, the listener receives that view from the map together with its position.
 */
package com.sina.weipan.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Pages through an adapter's views by swiping sideways and tells its listener which page came
 * to the front (the guide pages).
 */
public class ViewFlow extends ViewPager {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    /**
     * Holds only the pages the pager has created and not yet destroyed, so a lookup for a position
     * with no live page returns null.
     */
    private final SparseArray<View> mPages = new SparseArray<View>();
    private ViewSwitchListener mViewSwitchListener;

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setOnPageChangeListener replaces any listener set earlier, and setting another one later
        // would stop the switch callbacks.
        setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mViewSwitchListener != null) {
                    mViewSwitchListener.onSwitched(mPages.get(position), position);
                }
            }
        });
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        mViewSwitchListener = listener;
    }

    public void setAdapter(final Adapter adapter) {
        // Drops the previous adapter's pages before the new adapter is installed.
        mPages.clear();
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A fresh view is built each time a page is created; none is reused.
                View view = adapter.getView(position, null, container);
                container.addView(view);
                mPages.put(position, view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                mPages.remove(position);
            }
        });
    }
}
