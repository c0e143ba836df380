/*
 * Lists recommended sharers among the user's Weibo friends in a pull-to-refresh list, and loads
 * further pages when the last row comes into view. refreshList and loadNextPage send page requests
 * to VDiskEngine. handleServiceResult receives each reply, appends rows, advances mPageIndex and
 * switches the footer and the empty view. The flags mRefreshing, mLoadingMore and mRefreshPending
 * stop a next-page request from overlapping a refresh. A refresh that starts during a next-page
 * request is held back until that reply arrives. Tapping a row opens the sharer's public list, and
 * the result from that screen updates the row's following flag.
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
import com.sina.weipan.util.Utils;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.exception.VDiskException;

import java.util.ArrayList;

public class SubscribeRecommendFriendFragment extends
        SubscribeRecommendBaseFragment implements AdapterView.OnItemClickListener,
        VDFetchDataEventHandler,View.OnClickListener{
    private static final String TAG = SubscribeRecommendFriendFragment.class
            .getSimpleName();
    /**
     * Request code passed to getSharerFriends and matched in handleServiceResult.
     */
    private static final int REQUSET_GET_RECOMMEND_FRIEND = 0;
    /**
     * Request code for the detail screen. onActivityResult uses it to pick up the changed
     * following state.
     */
    private static final int REQUEST_SHARER_ITEM_DETAIL = 1;
    private static final int PAGE_SIZE = 10;
    private PullToRefreshListView mPullRefreshListView;
    private ListView mActualListView;
    private SubscribeListAdapter mAdapter;
    private VDiskEngine mFDService;
    /**
     * The next page to request, counted from 1. refreshList resets it to 1, and each non-empty
     * page advances it by one. In handleServiceResult, a value of 1 means the reply replaces the
     * list.
     */
    private int mPageIndex = 1;
    private View mFootView;
    /**
     * True once the footer has been detached after an empty later page. loadNextPage re-attaches
     * the footer when it sends another request.
     */
    private boolean mFooterViewRemoved;
    /**
     * Cleared when a page comes back empty. This stops loadNextPage until the next refresh.
     */
    private boolean mHasMoreData = true;
    private boolean mRefreshing = false;
    private boolean mLoadingMore = false;
    /**
     * Set when refreshList runs while a next-page request is pending. The next reply is then
     * discarded and page 1 is requested in its place.
     */
    private boolean mRefreshPending = false;
    private View mEmptyView;
    private TextView mTvEmpty;
    private ImageView mIvEmpty;

    public static SubscribeRecommendBaseFragment newInstance() {
        return new SubscribeRecommendFriendFragment();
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
        Logger.d(TAG, "onActivityResult: requestCode: "+requestCode);
        if(Activity.RESULT_OK==resultCode){
            switch(requestCode){
            case REQUEST_SHARER_ITEM_DETAIL:
                // position is the adapter index that onItemClick sent out. It is checked against
                // the current count because the list may have been refreshed while the detail
                // screen was open.
                int pos=data.getIntExtra("position", -1);
                if (pos >= 0 && pos < mAdapter.getCount()) {
                    VDiskAPI.FollowingEntry f = mAdapter.getItem(pos);
                    f.weiboUser.following=data.getBooleanExtra("following", false);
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
        // the empty view. handleServiceResult hides it through onRefreshComplete.
        mPullRefreshListView.setRefreshing();
        if (mLoadingMore) {
            // A next-page reply is still due; the page 1 request goes out once it arrives.
            mRefreshPending = true;
            return;
        }
        mFDService.getSharerFriends(this, REQUSET_GET_RECOMMEND_FRIEND,
                mPageIndex, PAGE_SIZE, null);
    }

    private void loadNextPage() {
        // Sends no next-page request while a refresh or another next-page request is in flight,
        // since that request would reuse the same index. Also stops once a page has come back empty.
        if (!mRefreshing && !mLoadingMore && mHasMoreData) {
            mLoadingMore = true;
            mFDService.getSharerFriends(this, REQUSET_GET_RECOMMEND_FRIEND,
                    mPageIndex, PAGE_SIZE, null);
            // Re-attaches the footer if an earlier empty page detached it, so the pending request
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
        case REQUSET_GET_RECOMMEND_FRIEND:
            // Cleared for every reply, whether it answers a refresh or a next page.
            mLoadingMore = false;
            if (mRefreshPending) {
                // This reply is for a page requested before the refresh, so it is dropped.
                mRefreshPending = false;
                // mPageIndex was already set to 1 by refreshList, so this request fetches the
                // first page. The break skips onRefreshComplete, so mRefreshing and the indicator
                // stay on until that reply arrives.
                mFDService.getSharerFriends(this, REQUSET_GET_RECOMMEND_FRIEND,
                        mPageIndex, PAGE_SIZE, null);
                break;
            }
            // On success, a reply for page 1 replaces the list, and a reply for a later page is
            // appended.
            if (0 == errCode) {
                //如果是刷新的就清空数据
                if (mPageIndex == 1) {
                    mAdapter.clear();
                }
                final ArrayList<VDiskAPI.FollowingEntry> entries = (ArrayList<VDiskAPI.FollowingEntry>) data;
                if (!entries.isEmpty()) {
                    // Removing the footer before adding it keeps exactly one copy of it at the end
                    // of the list, where a second add would insert another copy.
                    mActualListView.removeFooterView(mFootView);
                    mActualListView.addFooterView(mFootView);
                    mFooterViewRemoved = false;
                    mAdapter.addAll(entries);
                    // Example: page 1 returns 10 friends, the adapter then holds 10 rows, and the
                    // next scroll to the end requests page 2.
                    ++mPageIndex;
                    Logger.d(TAG, "entries.size: "+entries.size());
                } else {
                    mHasMoreData = false;
                    // An empty first page shows the empty view with its message. An empty later
                    // page only detaches the footer and records that in mFooterViewRemoved.
                    if (mPageIndex == 1) {
                        mActualListView.removeFooterView(mFootView);
                        //no data
                        mEmptyView.setVisibility(View.VISIBLE);
                        mIvEmpty.setImageResource(Utils.getResIdFromAttribute(getActivity(), R.attr.super_man_empty));
                        mTvEmpty.setText("您的好友还没有分享过文件");
                        mActualListView.setEmptyView(mEmptyView);
                    } else {
                        mActualListView.removeFooterView(mFootView);
                        mFooterViewRemoved = true;
                    }
                }
            } else {
                // On failure the error is shown as a toast and the footer is dropped. mPageIndex
                // and mHasMoreData are left as they were, so the next loadNextPage asks for the
                // same page again. Only a failed first page switches to the no-network empty view.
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
        // 3 opens adapter item 2. Positions that fall outside the adapter, such as the footer, are
        // ignored.
        position-=1;
        if (position < 0 || position >= mAdapter.getCount())
            return;
        UserReport.onEvent(getActivity(), "hot_share_person", "friend");
        VDiskAPI.FollowingEntry item = mAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), SharePublicListActivity.class);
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
        super.umengPageStart();
        UserReport.onResume(getActivity(), "hot_share_follow_friend_view_duration");
    }
    @Override
    public void umengPageEnd() {
        super.umengPageEnd();
        UserReport.onPause(getActivity(), "hot_share_follow_friend_view_duration");
    }
}
