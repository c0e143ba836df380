/*
 * Lists top-ranked sharers in a pull-to-refresh list and loads more rows when the end of the list
 * is reached. refreshList and loadNextPage request pages from VDiskEngine. handleServiceResult
 * handles each reply: it drops the signed-in user's own entry, appends rows, advances mPageIndex
 * and switches the footer and the empty view. mRefreshing and mLoadingMore together decide whether
 * a reply is used or replaced by a request for page 1. A refresh that begins while a later page is
 * pending sends nothing until that reply arrives. Tapping a row opens the sharer's public list,
 * and the result from that screen updates the row's following flag.
 */
package com.sina.weipan.activity.hotfiles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.VDisk.R;
import com.sina.weipan.activity.SharePublicListActivity;
import com.sina.weipan.adapter.SubscribeListAdapter;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.AccessTokenKeeper;
import com.sina.weipan.util.Utils;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.exception.VDiskException;

import java.util.ArrayList;

public class SubscribeRecommendRankingFragment extends
        SubscribeRecommendBaseFragment implements AdapterView.OnItemClickListener,
        VDFetchDataEventHandler, View.OnClickListener {
    private static final String TAG = SubscribeRecommendRankingFragment.class
            .getSimpleName();
    /**
     * Request code passed to getSharerRanking and matched in handleServiceResult.
     */
    private static final int REQUSET_GET_RECOMMEND_RANKING = 0;
    /**
     * Request code for the detail screen. onActivityResult uses it to pick up the changed
     * following state.
     */
    private static final int REQUEST_SHARER_ITEM_DETAIL = 1;
    private static final int PAGE_SIZE = 10;
    private ListView mActualListView;
    private PullToRefreshListView mPullRefreshListView;
    private SubscribeListAdapter mAdapter;
    private VDiskEngine mFDService;
    /**
     * The next page to request, counted from 1. refreshList resets it to 1, and each page that
     * still has entries after filtering advances it by one. In handleServiceResult, a value of 1
     * means the reply replaces the list.
     */
    private int mPageIndex = 1;
    private View mFootView;
    /**
     * True once the footer has been detached after an empty later page. loadNextPage re-attaches
     * the footer on its next request.
     */
    private boolean mFooterViewRemoved;
    /**
     * Cleared when a page comes back empty, which stops loadNextPage until the next refresh.
     */
    private boolean mHasMoreData = true;
    /**
     * True from refreshList until a reply is handled. While it is set, loadNextPage sends nothing,
     * and a pending later-page reply is discarded.
     */
    private boolean mRefreshing = false;
    /**
     * Set while a later-page request is pending. A refresh started meanwhile waits for it.
     */
    private boolean mLoadingMore = false;
    private View mEmptyView;
    private TextView mTvEmpty;
    private ImageView mIvEmpty;

    public static SubscribeRecommendBaseFragment newInstance() {
        return new SubscribeRecommendRankingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new SubscribeListAdapter(getActivity());
        mFDService = VDiskEngine.getInstance(getActivity());

        isCreated = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.frag_subscribe_rank_list, container, false);
        
        // The empty view also works as a retry button, because onClick calls refreshList.
        mEmptyView=view.findViewById(R.id.ll_empty);
        mEmptyView.setOnClickListener(this);
        mTvEmpty=(TextView) view.findViewById(R.id.tv_empty);
        mIvEmpty=(ImageView) view.findViewById(R.id.iv_empty);

        mPullRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.list);
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshList();
                    }
                });
        mPullRefreshListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        loadNextPage();
                    }
                });
        mActualListView = mPullRefreshListView.getRefreshableView();
        // The loading footer shown below the rows while more pages may follow. handleServiceResult
        // and loadNextPage attach and detach it.
        mFootView = getActivity().getLayoutInflater().inflate(
                R.layout.recommend_hotfile_list_foot, null);
        mActualListView.setAdapter(mAdapter);
        mActualListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the first page once the host activity exists.
        refreshList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "onActivityResult: requestCode: " + requestCode);
        // Only successful results that carry an Intent are used. The returned position is
        // range-checked because the list may have been refreshed while the detail screen was open.
        if (Activity.RESULT_OK == resultCode && data!=null) {
            switch (requestCode) {
            case REQUEST_SHARER_ITEM_DETAIL:
                int pos = data.getIntExtra("position", -1);
                if (pos >= 0 && pos < mAdapter.getCount()) {
                    VDiskAPI.FollowingEntry f = mAdapter.getItem(pos);
                    f.weiboUser.following = data.getBooleanExtra(
                            "following", false);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    private void refreshList() {
        mRefreshing = true;
        mPageIndex = 1;
        mHasMoreData = true;
        // Shows the refresh indicator also for refreshes that no pull started, such as a tap on
        // the empty view. handleServiceResult hides it.
        mPullRefreshListView.setRefreshing();
        // When a later page is pending, nothing is sent now. That page's reply finds both flags
        // set and requests page 1 instead.
        if (!mLoadingMore) {
            mFDService.getSharerRanking(this, REQUSET_GET_RECOMMEND_RANKING,
                    mPageIndex, PAGE_SIZE, null);
        }
    }

    private void loadNextPage() {
        // Skips paging during a refresh, which would fetch with the reset index, while a page is
        // pending, and after an empty page.
        if (!mRefreshing && !mLoadingMore && mHasMoreData) {
            mLoadingMore = true;
            mFDService.getSharerRanking(this, REQUSET_GET_RECOMMEND_RANKING,
                    mPageIndex, PAGE_SIZE, null);
            // Re-attaches the footer if an earlier empty page detached it, so the new request
            // shows its loading row.
            if (mFooterViewRemoved) {
                mActualListView.addFooterView(mFootView);
                mFooterViewRemoved = false;
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleServiceResult(int requestCode, int errCode, Object data,
            Bundle session) {
        switch (requestCode) {
        case REQUSET_GET_RECOMMEND_RANKING:
            // Only loadNextPage sets mLoadingMore, and it never runs during a refresh. So finding
            // mRefreshing set here as well means the refresh began after this later page was
            // requested.
            if (mLoadingMore) {
                mLoadingMore = false;
                if (mRefreshing) {
                    // A refresh began while this later page was pending: drop it and fetch page 1.
                    mFDService.getSharerRanking(this, REQUSET_GET_RECOMMEND_RANKING,
                            mPageIndex, PAGE_SIZE, null);
                    // Leaving here skips onRefreshComplete, so mRefreshing and the indicator stay
                    // on until the page 1 reply is handled.
                    break;
                }
            }
            // On success, a reply for page 1 replaces the list, and a reply for a later page is
            // appended.
            if (0 == errCode) {
                //如果是刷新的就清空数据
                if (mPageIndex == 1) {
                    mAdapter.clear();
                }
                final ArrayList<VDiskAPI.FollowingEntry> entriesList = (ArrayList<VDiskAPI.FollowingEntry>) data;
                // drop the current user from the ranking
                try {
                    // Removes at most the first entry whose user id equals the signed-in user's
                    // id, so users do not see themselves ranked. Any exception in this lookup is
                    // caught and printed, and the page is then used as it stands.
                    for (int i = 0; i < entriesList.size(); i++) {
                        String uid = AccessTokenKeeper.getSinaUid(getActivity());
                        if (uid.equals(entriesList.get(i).weiboUser.id)) {
                            entriesList.remove(i);
                            break;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This check runs after the removal, so a page that held only the current user
                // counts as empty and ends paging. Example: a page of 10 that includes the user
                // adds 9 rows, and mPageIndex still advances by one.
                if (!entriesList.isEmpty()) {
                    // Removing the footer before adding it keeps exactly one copy of it at the end
                    // of the list, where a second add would insert another copy.
                    mActualListView.removeFooterView(mFootView);
                    mActualListView.addFooterView(mFootView);
                    mFooterViewRemoved = false;
                    mAdapter.addAll(entriesList);
                    ++mPageIndex;
                    Logger.d(TAG, "entries.size: " + entriesList.size());
                } else {
                    mHasMoreData = false;
                    // An empty first page shows the empty view with its message. An empty later
                    // page only detaches the footer and records that in mFooterViewRemoved.
                    if (mPageIndex == 1) {
                        mActualListView.removeFooterView(mFootView);
                      //no data
                        mEmptyView.setVisibility(View.VISIBLE);
                        mIvEmpty.setImageResource(Utils.getResIdFromAttribute(getActivity(), R.attr.super_man_empty));
                        mTvEmpty.setText("获取数据为空");
                        mActualListView.setEmptyView(mEmptyView);
                    } else {
                        mActualListView.removeFooterView(mFootView);
                        mFooterViewRemoved = true;
                    }
                }
            } else {
                // On failure the error is shown as a toast and the footer is dropped. mPageIndex
                // is left unchanged, so the next loadNextPage asks for the same page again. Only a
                // failed first page switches to the no-network empty view.
                VDiskException.toastErrMessage(getActivity(), errCode);
                mActualListView.removeFooterView(mFootView);
                if (mPageIndex == 1) {
                  //no data
                    mEmptyView.setVisibility(View.VISIBLE);
                    mIvEmpty.setImageResource(Utils.getResIdFromAttribute(getActivity(), R.attr.super_man_no_network));
                    mTvEmpty.setText(R.string.data_parser_error);
                    mActualListView.setEmptyView(mEmptyView);
                }
            }
            // Ends the pull indicator and the refresh state after both success and failure, which
            // lets loadNextPage run again.
            mPullRefreshListView.onRefreshComplete();
            mRefreshing = false;
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // List positions run one ahead of adapter indexes, so one is subtracted: a tap at position
        // 3 opens adapter item 2. Positions outside the adapter, such as the footer, are ignored.
        position -= 1;
        if (position < 0 || position >= mAdapter.getCount())
            return;
        UserReport.onEvent(getActivity(), "hot_share_person",
                "hot");
        VDiskAPI.FollowingEntry item = mAdapter.getItem(position);
        Intent intent = new Intent(getActivity(),
                SharePublicListActivity.class);
        intent.putExtra("sina_uid",
                item.weiboUser.id);
        intent.putExtra("weibo_name",
                item.weiboUser.screen_name);
        intent.putExtra("fans_count",
                item.weiboUser.followers_count);
        intent.putExtra("weibo_head",
                item.weiboUser.avatar_large);
        intent.putExtra("count_public",
                item.weiboUser.count_public);
        intent.putExtra("following", item.weiboUser.following);
        // The adapter index goes out with the request and comes back in the result, so
        // onActivityResult can find the row to update.
        intent.putExtra("position", position);
        intent.putExtra("isVip", item.weiboUser.isVip);
        startActivityForResult(intent, REQUEST_SHARER_ITEM_DETAIL);
    }

    @Override
    public void onClick(View v) {
        // A tap on the empty view retries by refreshing from page 1.
        refreshList();
    }

    @Override
    public void umengPageStart() {
        // The activity calls this when the page becomes visible. It starts the view-duration event
        // for the ranking page, and umengPageEnd closes that event.
        super.umengPageStart();
        UserReport.onResume(getActivity(), "hot_share_follow_hot_view_duration");
    }

    @Override
    public void umengPageEnd() {
        super.umengPageEnd();
        UserReport.onPause(getActivity(), "hot_share_follow_hot_view_duration");
    }
}
