/*
 * Shows a paged list of hot files with pull-to-refresh, and loads more when the last row becomes
 * visible. refreshList restarts at page 1 and onLastItemVisible asks for mPageIndex. Both go
 * through mFDService, and their replies arrive in handleServiceResult, which appends entries,
 * advances the page and manages the loading footer and the empty view. mRefreshing keeps a second
 * request from starting while one is pending, and mHasMoreData stops paging once a page comes back
 * empty. The first load starts only after the service connects.
 */
package com.sina.weipan.activity.hotfiles;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.VDisk.R;
import com.sina.weipan.activity.BaseActivity;
import com.sina.weipan.activity.MainActivity;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.exception.VDiskException;

import java.io.Serializable;
import java.util.ArrayList;

public class HotFileListActivity extends BaseActivity implements VDFetchDataEventHandler {

    private static final String TAG = HotFileListActivity.class.getSimpleName();
    public static final int TABLE_NUM = 5;

    private PullToRefreshListView mPullRefreshListView;
    private ListView mActualListView;
    private TextView mEmptyView;
    /**
     * Backing list shared with mAdapter; it is changed in place, and the adapter is notified after
     * appends.
     */
    private ArrayList<VDiskAPI.ShareEntry> mListItems;
    private HotFileAdapter mAdapter;
    private View mFootView;
    /**
     * True while the footer is off the list after an empty later page, so the next load-more knows
     * to put it back.
     */
    private boolean mFooterViewRemoved;
    /**
     * Next page to request, counting from 1: page 1 is requested on refresh, and each non-empty
     * reply moves it on by one.
     */
    private int mPageIndex = 1;
    private static final int PAGE_SIZE = 10;

    /**
     * Only an empty page clears this, so a short page such as 7 of 10 entries still leads to one
     * more request.
     */
    private boolean mHasMoreData = true;
    private boolean mRefreshing = false;

    private static final int REQUSET_HOT_LIST = 2;

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.recommend_hotfile_list);
        VDiskApplication.getInstance().addActivity(this);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_recommend_hotfile_list);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                Logger.d(TAG, "onLastItemVisible footerViewRemoved: " + mFooterViewRemoved);
                // Load-more is skipped while any request is pending, after paging has ended, or
                // while mFDService is null; the footer comes back only if an earlier empty page
                // removed it.
                if (!mRefreshing && mHasMoreData && mFDService != null) {
                    mRefreshing = true;
                    mFDService.getHotFileList(HotFileListActivity.this, REQUSET_HOT_LIST, null,
                            mPageIndex, PAGE_SIZE, TABLE_NUM, false, null);
                    if (mFooterViewRemoved) {
                        mActualListView.addFooterView(mFootView);
                        mFooterViewRemoved = false;
                    }
                }
            }
        });

        mEmptyView = new TextView(this);
        mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setText(R.string.hot_file_recommend_empty);
        mEmptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.d(TAG, "EmptyView onClick");
                refreshList();
            }
        });

        mListItems = new ArrayList<VDiskAPI.ShareEntry>();
        mAdapter = new HotFileAdapter(this, mListItems, 1);
        mActualListView = mPullRefreshListView.getRefreshableView();
        mActualListView.setBackgroundResource(R.color.list_background_color);
        mActualListView.setFastScrollEnabled(false);
        mFootView = getLayoutInflater().inflate(R.layout.recommend_hotfile_list_foot, null);

        mActualListView.setAdapter(mAdapter);
        mActualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                /**
                 * 热门推荐
                 */
                UserReport.onEvent(HotFileListActivity.this, "hot_share_recommend_file");
                UserReport.onEvent(HotFileListActivity.this, "hot_share_all_click", "hot");

                // Positions are offset by one because position 0 is not an entry, so position 3
                // maps to adapter item 2; positions past the last entry, such as the footer, are
                // ignored. Both usage events above fire for any tap, even one that opens nothing.
                if (position > 0 && position <= mListItems.size()) {
                    Intent intent = new Intent();
                    intent.putExtra("HotFileInfo", (Serializable) mAdapter.getItem(position - 1));
                    intent.setClass(HotFileListActivity.this, HotFileActivity.class);
                    intent.putExtra("class-name", MainActivity.class.getName());
                    startActivity(intent);
                }
            }
        });

        return super._onCreate(savedInstanceState);
    }

    @Override
    protected void afterServiceConnected() {
        Logger.d(TAG, "afterServiceConnected");
        // The list is first filled here rather than in _onCreate because every request goes
        // through mFDService.
        refreshList();
    }

    /**
     * Resets paging to page 1 and shows the refresh indicator; the reply's page-1 branch then
     * replaces the list contents instead of appending.
     */
    private void refreshList() {
        mRefreshing = true;
        mPageIndex = 1;
        mHasMoreData = true;
        mPullRefreshListView.setRefreshing();
        mFDService.getHotFileList(this, REQUSET_HOT_LIST, null, mPageIndex, PAGE_SIZE, TABLE_NUM,
                false, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleServiceResult(int requestCode, int errCode, Object result, Bundle session) {
        switch (requestCode) {
            case REQUSET_HOT_LIST: {
                if (errCode == 0) {
                    // A page-1 reply replaces the list; later pages append.
                    if (mPageIndex == 1) {
                        mListItems.clear();
                    }
                    ArrayList<VDiskAPI.ShareEntry> entries = (ArrayList<VDiskAPI.ShareEntry>) result;
                    if (!entries.isEmpty()) {
                        // Removing before adding keeps exactly one footer at the bottom, whether
                        // or not it was attached.
                        mActualListView.removeFooterView(mFootView);
                        mActualListView.addFooterView(mFootView);
                        mFooterViewRemoved = false;
                        mListItems.addAll(entries);
                        mAdapter.notifyDataSetChanged();
                        mPageIndex++;
                        Logger.d(TAG, "entries.size: " + entries.size());
                    } else {
                        // An empty page ends paging. On page 1 the text view takes the list's
                        // place; on later pages only the footer goes, flagged so load-more can put
                        // it back after a refresh.
                        mHasMoreData = false;
                        // 第一页就没有数据
                        if (mPageIndex == 1) {
                            mActualListView.removeFooterView(mFootView);
                            mEmptyView.setVisibility(View.VISIBLE);
                            mEmptyView.setText(R.string.hot_file_recommend_empty);
                            mPullRefreshListView.setEmptyView(mEmptyView);
                        } else {
                            mActualListView.removeFooterView(mFootView);
                            mFooterViewRemoved = true;
                        }
                    }
                } else {
                    // On error the footer is dropped and the list is not cleared; the empty view
                    // is registered only when the failed request was for page 1.
                    VDiskException.toastErrMessage(this, errCode);
                    mActualListView.removeFooterView(mFootView);
                    if (mPageIndex == 1) {
                        mEmptyView.setVisibility(View.VISIBLE);
                        mEmptyView.setText(R.string.hot_file_recommend_empty);
                        mPullRefreshListView.setEmptyView(mEmptyView);
                    }
                }
                // Reached on every outcome, so the pull indicator stops and a new request may
                // start.
                mPullRefreshListView.onRefreshComplete();
                mRefreshing = false;
                break;
            }
        }
    }
}
