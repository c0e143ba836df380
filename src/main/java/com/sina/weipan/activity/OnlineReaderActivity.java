/*
 * Asks VDiskEngine for the page info of the read URL as soon as the screen is created. When the
 * answer reaches handleServiceResult, it builds the pager adapter, jumps to the stored page and
 * from then on writes each selected page to VDiskDB. Scroll callbacks from the adapter hide the
 * action bar while a page moves and show it again when it stops. The initial scale is held on the
 * activity, so it reaches the adapter whether it is set before or after the adapter exists.
 */
package com.sina.weipan.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.exception.VDiskException;
import com.sina.VDisk.R;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.preview.WebViewPagerAdapter;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;

/**
 * Reads a file online page by page: the page count comes from the first page (or the database),
 * each page is a CustomWebView in a pager, and the last page read is kept per file.
 */
public class OnlineReaderActivity extends BaseActivity implements VDFetchDataEventHandler,
        WebViewPagerAdapter.OnScrollEndListener {

    /**
     * The engine passes this code back with the page info, and handleServiceResult ignores any
     * other code.
     */
    private static final int REQUEST_GET_ONLINE_PAGE_INFO = 1;

    private ViewPager mViewPager;
    private View mProgressBar;
    private WebViewPagerAdapter mAdapter;
    private String mReadUrl;
    /** Horizontal scroll of the page on screen, kept so the next page opens at the same place. */
    private float mScrollX;
    /**
     * Kept here because setInitialScale may run before any adapter exists; handleServiceResult
     * hands it on when it builds one.
     */
    private int mInitialScale;

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        VDiskAPI.Entry entry = (VDiskAPI.Entry) getIntent().getSerializableExtra("entry");
        if (entry != null) {
            getSupportActionBar().setTitle(entry.getFileName());
        }
        setContentView(R.layout.online_reader_weipan);
        mViewPager = (ViewPager) findViewById(R.id.online_reader_pager);
        mProgressBar = findViewById(R.id.online_reader_progress);
        mReadUrl = getIntent().getStringExtra("read_url");
        // The progress view stays visible until handleServiceResult gets the answer to this
        // request.
        VDiskEngine.getInstance(this).getOnlinePageInfo(this, REQUEST_GET_ONLINE_PAGE_INFO, mReadUrl, null);
        return super._onCreate(savedInstanceState);
    }

    @Override
    public void handleServiceResult(int requestCode, int errCode, Object data, Bundle session) {
        if (requestCode != REQUEST_GET_ONLINE_PAGE_INFO) {
            return;
        }
        // Hidden on success and on error alike, so a failed request does not leave the spinner on
        // screen.
        mProgressBar.setVisibility(View.GONE);
        if (errCode != 0) {
            VDiskException.toastErrMessage(this, errCode);
            return;
        }
        // pageInfo[0] is passed to the adapter as the page count, and pageInfo[1] is the page
        // opened first.
        Integer[] pageInfo = (Integer[]) data;
        mAdapter = new WebViewPagerAdapter(this, mReadUrl, pageInfo[0], this);
        mAdapter.setInitialScale(mInitialScale);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(pageInfo[1]);
        // The listener is attached after setCurrentItem, so the jump to the stored page is not
        // written back; each later page change stores its position under mReadUrl.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                VDiskDB.getInstance(OnlineReaderActivity.this).updateVdiskOnlineData(mReadUrl, position);
            }
        });
    }

    public float getScrollX() {
        return mScrollX;
    }

    public void setScrollX(float scrollX) {
        mScrollX = scrollX;
    }

    public void setInitialScale(int scale) {
        mInitialScale = scale;
        if (mAdapter != null) {
            mAdapter.setInitialScale(scale);
        }
    }

    @Override
    public void onScrollEnd() {
        getSupportActionBar().show();
    }

    @Override
    public void onScrollStart() {
        getSupportActionBar().hide();
    }
}
