/*
 * Feeds a ViewPager with one inflated reader page per position, with the page count fixed at
 * construction. instantiateItem starts a WebViewContentTask for page number position + 1 and keeps
 * the task as the web view's tag. destroyItem hands that web view to WebViewLoadTaskHelper to
 * cancel its work, then removes the page. setPrimaryItem records the page on screen for
 * getPrimaryPosition.
 */
package com.sina.weipan.preview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sina.VDisk.R;

/**
 * One CustomWebView per page of an online read; each page is loaded by its own
 * WebViewContentTask, bound to the view through the view's tag.
 */
public class WebViewPagerAdapter extends PagerAdapter {

    /** Told whether the page on screen is scrolled to its end. */
    public interface OnScrollEndListener {
        void onScrollEnd();

        void onScrollStart();
    }

    private final Context mContext;
    private final String mRef;
    private final int mCount;
    private final OnScrollEndListener mOnScrollEndListener;
    private int mPrimaryPosition;
    /**
     * Zero, the default, keeps the web view's own scale; setInitialScale affects only pages
     * created after it is called.
     */
    private int mInitialScale;

    public WebViewPagerAdapter(Context context, String ref, int count, OnScrollEndListener listener) {
        mContext = context;
        mRef = ref;
        mCount = count;
        mOnScrollEndListener = listener;
    }

    public void setInitialScale(int scale) {
        mInitialScale = scale;
    }

    public int getPrimaryPosition() {
        return mPrimaryPosition;
    }

    public OnScrollEndListener getOnScrollEndListener() {
        return mOnScrollEndListener;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(mContext).inflate(R.layout.online_reader_page_weipan, container, false);
        CustomWebView webView = (CustomWebView) page.findViewById(R.id.online_reader_webview);
        if (mInitialScale > 0) {
            webView.setInitialScale(mInitialScale);
        }
        // Pages are numbered from 1, so position 0 requests mRef followed by 1; for example, ref
        // "abc" gives "abc1".
        WebViewContentTask task = new WebViewContentTask(mContext, webView, null, mRef, position + 1, this,
                page.findViewById(R.id.online_reader_page_loading), 49);
        webView.setTag(task);
        task.execute(mRef + (position + 1));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View page = (View) object;
        WebViewLoadTaskHelper.cancelBackgroundTaskWork((CustomWebView) page.findViewById(R.id.online_reader_webview));
        container.removeView(page);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mPrimaryPosition = position;
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the object instantiateItem returns, so an identity comparison is
        // enough.
        return view == object;
    }
}
