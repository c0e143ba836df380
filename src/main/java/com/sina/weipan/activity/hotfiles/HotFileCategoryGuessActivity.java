/*
 * Shows a "guess you like" list of recommended shared files fetched from a background data
 * service, and opens a detail screen when an entry is tapped. _onCreate builds the views and an
 * adapter over mListItems, and afterServiceConnected issues the first request through mFDService.
 * Later requests come from a pull gesture, a tap on the error view or the refresh button. Each
 * reply returns through handleServiceResult, which refills mListItems in place, notifies the
 * adapter, and shows the error view when nothing is listed.
 */
package com.sina.weipan.activity.hotfiles;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.VDisk.R;
import com.sina.weipan.activity.BaseActivity;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.util.Utils;
import com.ixsalix.log.Logger;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.exception.VDiskException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HotFileCategoryGuessActivity extends BaseActivity implements VDFetchDataEventHandler, View.OnClickListener {
    private Button mBack;
    private Button mRefresh;
    private TextView mTitle;
    private ProgressBar mProgressBar;

    private PullToRefreshListView mPullRefreshListView;
    private ListView mActualListView;
    private HotFileAdapter mAdapter;
    private List<VDiskAPI.ShareEntry> mListItems;
    private View mEmptyView;
    /**
     * Sent as the page-size argument of every recommendation request made by refreshList.
     */
    public static final int RECOMMEND_FOR_USER_PAGE_SIZE = 20;
    /**
     * Tag sent with each request; handleServiceResult matches on it to route the reply, and
     * ignores other request types.
     */
    private static final int REQUEST_GET_RECOMMEND_FOR_USER = 0;

    private static final String TAG = HotFileCategoryGuessActivity.class.getSimpleName();

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.category_file_extended_list);
        VDiskApplication.getInstance().addActivity(this);

        mBack = (Button) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mRefresh = (Button) findViewById(R.id.refresh);
        mRefresh.setOnClickListener(this);
        mRefresh.setVisibility(View.GONE);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_category_file_extended);

        mTitle.setText(R.string.guess_you_like);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.guess_you_like);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnRefreshListener(listRefreshListener);
        // This one list instance is handed to the adapter and is later cleared and refilled, never
        // replaced.
        mListItems = new ArrayList<VDiskAPI.ShareEntry>();
        mAdapter = new HotFileAdapter(this, mListItems, 2);
        mActualListView = mPullRefreshListView.getRefreshableView();
        mActualListView.setBackgroundResource(R.color.list_background_color_soft);
        mActualListView.setFastScrollEnabled(false);
        mActualListView.setAdapter(mAdapter);

        // Inflated hidden and set up for the no-network case; it is attached to the list only when
        // a reply leaves the list empty.
        mEmptyView = getLayoutInflater().inflate(R.layout.vdisk_error_info_view, null);
        mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        mEmptyView.setVisibility(View.GONE);
        // A tap on the error view shows the refresh indicator and sends a fresh request.
        mEmptyView.findViewById(R.id.ll_vdisk_error_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "EmptyView onClick");
                mPullRefreshListView.setRefreshing();
                refreshList();
            }
        });
        ((ImageView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_icon))
                .setImageResource(Utils.getResIdFromAttribute(this, R.attr.super_man_no_network));
        ((TextView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_subtitle1)).setVisibility(View.GONE);
        ((TextView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_title))
                .setText(R.string.tv_vdisk_error_info_title_no_network);

        mActualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the pull-to-refresh header
                if (position > 0 && position <= mListItems.size()) {
                    Intent intent = new Intent();
                    // Shifts past the header, so tapping the first data row (position 1) passes
                    // adapter item 0. The "class-name" extra records which screen launched
                    // HotFileActivity.
                    intent.putExtra("HotFileInfo",(Serializable)mAdapter.getItem(position - 1));
                    intent.setClass(HotFileCategoryGuessActivity.this, HotFileActivity.class);
                    intent.putExtra("class-name", HotFileCategoryGuessActivity.class.getName());
                    HotFileCategoryGuessActivity.this.startActivity(intent);
                }
            }
        });
        // The views and listeners are set up before the base class's own creation step runs, and
        // its result is returned unchanged.
        return super._onCreate(savedInstanceState);
    }

    /**
     * The pull gesture only sends the request; the indicator is stopped later in
     * handleServiceResult.
     */
    PullToRefreshBase.OnRefreshListener listRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshList();
        }
    };

    /**
     * Asks for the user's recommendations without waiting; the reply arrives through
     * handleServiceResult with REQUEST_GET_RECOMMEND_FOR_USER.
     */
    private void refreshList() {
        mFDService.getRecommendForUser(this, REQUEST_GET_RECOMMEND_FOR_USER, RECOMMEND_FOR_USER_PAGE_SIZE, null);
    }

    /**
     * The first load is sent here, once the data service is connected, rather than in _onCreate.
     */
    @Override
    protected void afterServiceConnected() {
        refreshList();
        mPullRefreshListView.setRefreshing();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.refresh:
                refreshList();
                mPullRefreshListView.setRefreshing();
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleServiceResult(int requestType, int err, Object result, Bundle session) {
        switch (requestType) {
            case REQUEST_GET_RECOMMEND_FOR_USER: {
                // On success the previous items are fully replaced. On failure they are kept, and
                // only an error toast is shown.
                if (err == 0) {
                    List<VDiskAPI.ShareEntry> recommends = (List<VDiskAPI.ShareEntry>) result;
                    mListItems.clear();
                    mListItems.addAll(recommends);
                    mAdapter.notifyDataSetChanged();
                } else {
                    VDiskException.toastErrMessage(HotFileCategoryGuessActivity.this, err);
                }
                // Runs after both branches. After a failed reply with an empty list, the
                // no-network title set in _onCreate stays. After a successful reply with zero
                // items, it is replaced by the no-data text.
                if (mListItems.size() <= 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    if (err == 0) {
                        ((TextView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_title))
                                .setText(R.string.hot_file_recommend_guess_empty_nodata);
                    }
                    mPullRefreshListView.setEmptyView(mEmptyView);
                }
                // Done for every reply, success or failure, so the pull indicator and progress bar
                // never stay visible after a response.
                mPullRefreshListView.onRefreshComplete();
                mProgressBar.setVisibility(View.GONE);
            }
                break;
            default:
                break;
        }
    }

}
