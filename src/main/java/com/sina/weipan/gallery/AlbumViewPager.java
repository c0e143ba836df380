/*
 * Lets the gallery pager swipe between pages only while the current page's image allows it. Each
 * touch checks the adapter's primary page for its TouchImageView. When that image cannot scroll,
 * the pager keeps its hands off and the image view gets the gesture.
 */
package com.sina.weipan.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sina.VDisk.R;
import com.sina.weipan.activity.ImagePagerActivity;
import com.sina.weipan.view.TouchImageView;

public class AlbumViewPager extends ViewPager {

    public AlbumViewPager(Context context) {
        super(context);
    }

    public AlbumViewPager(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    /**
     * Lets the pager intercept touch events only when the current page's image can scroll,
     * or when there is no current page.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The cast assumes every adapter set on this pager is an ImagePagerAdapter; any other
        // adapter type throws ClassCastException on the first touch.
        ImagePagerActivity.ImagePagerAdapter adapter = (ImagePagerActivity.ImagePagerAdapter) getAdapter();
        View view = adapter.getPrimaryItem();
        boolean result = false;
        if (view != null) {
            // A page with no view under R.id.image leaves result false, so the pager never
            // intercepts on such a page.
            TouchImageView v = (TouchImageView) view.findViewById(R.id.image);
            if (v != null) {
                if (v.canScroll()) {
                    result = super.onInterceptTouchEvent(ev);
                }
            }
        } else {
            result = super.onInterceptTouchEvent(ev);
        }
        return result;
    }


}
