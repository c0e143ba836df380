/*
 * Lists the friends who shared files with the user, a page at a time, through
 * VDiskEngine.friendShareListSender and handleServiceResult. afterActivityCreated starts over at
 * page 1, and reaching the end of the list asks for the next page. Each successful reply appends
 * its rows, advances mPage and decides whether more pages remain. A broadcast, a pull or a tap on
 * the error view all reload from page 1. Tapping a friend opens ShareFriendDetailActivity for that
 * friend.
 */
package com.sina.weipan.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.VDisk.R;
import com.sina.weipan.activity.ShareFriendDetailActivity;
import com.sina.weipan.adapter.ShareTypeFriendAdapter;
import com.sina.weipan.domain.ShareFriendFriendListElt;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.net.VDiskAPI;

import java.util.ArrayList;

/**
 * The friends who shared files with the user, a page at a time; a friend opens everything that
 * friend shared.
 */
public class ShareTypeFriendFragment extends ShareFriendBaseFragment implements AdapterView.OnItemClickListener {

    private static final int REQUEST_SHARE_FRIEND_LIST_SENDER = 0;

    private ArrayList<ShareFriendFriendListElt> mFriendItems = new ArrayList<ShareFriendFriendListElt>();

    private ShareTypeFriendAdapter mFriendAdapter;

    /**
     * Once made, this object is what newInstance returns on every later call.
     */
    private static ShareTypeFriendFragment sInstance;

    /**
     * Sent when a friend's last shared file was deleted from the file list.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads from page 1 when the broadcast arrives.
            afterActivityCreated();
        }
    };

    public static ShareTypeFriendFragment newInstance() {
        if (sInstance == null) {
            sInstance = new ShareTypeFriendFragment();
        }
        return sInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the host activity here and unregistered in onDestroy; the two calls must
        // stay paired.
        getActivity().registerReceiver(mReceiver,
                new IntentFilter("com.sina.weipan.action.SHARE_FRIEND_DELETE_ALL_ITEM_SUCCESS"));
        isCreated = true;
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.share_type_friend_fragment, null);
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initViews must run first because it sets mListView, which the adapter is attached to
        // next. BaseFragment's onActivityCreated later calls afterActivityCreated, which needs the
        // views set up here.
        initViews();
        mFriendAdapter = new ShareTypeFriendAdapter(getActivity(), this, mFriendItems);
        mListView.setAdapter(mFriendAdapter);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initViews() {
        mPullToRefreshListView = (PullToRefreshListView) mContentView.findViewById(R.id.list);
        mListView = mPullToRefreshListView.getRefreshableView();
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                afterActivityCreated();
            }
        });
        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // mRefreshing blocks a second request while one is still pending, so the same page
                // is not fetched twice.
                if (!mRefreshing && mHasMoreData) {
                    initData();
                }
            }
        });
        mListView.setOnItemClickListener(this);
        mProgressBar = (ProgressBar) mContentView.findViewById(R.id.progressBar);
    }

    @Override
    protected void afterActivityCreated() {
        // Goes back to the first page, and handleServiceResult clears the old rows before adding
        // the new ones.
        mPage = 1;
        mPullToRefreshListView.setRefreshing();
        initData();
        super.afterActivityCreated();
    }

    private void initData() {
        // Cleared again in handleServiceResult when the reply arrives, whether the load succeeded
        // or failed.
        mRefreshing = true;
        VDiskEngine.getInstance(getActivity()).friendShareListSender(this,
                REQUEST_SHARE_FRIEND_LIST_SENDER, mPage, mPageSize, mRead, mNeedTotal, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleServiceResult(int requestCode, int errCode, Object data, Bundle session) {
        // Stops the pull indicator for every reply, including the delete reply.
        mPullToRefreshListView.onRefreshComplete();
        switch (requestCode) {
            case REQUEST_SHARE_FRIEND_LIST_SENDER:
                mRefreshing = false;
                if (errCode == 0 && data != null) {
                    VDiskAPI.ShareFriend<VDiskAPI.ShareFriendFriendEntry> pager =
                            (VDiskAPI.ShareFriend<VDiskAPI.ShareFriendFriendEntry>) data;
                    if (mPage == 1) {
                        mFriendItems.clear();
                    }
                    for (VDiskAPI.ShareFriendFriendEntry entry : pager.data) {
                        mFriendItems.add(new ShareFriendFriendListElt(entry));
                    }
                    // More pages remain only while the last page had rows and fewer than the total
                    // are loaded. With a total of 45, pages of 20 and 20 leave 40 < 45, and a page
                    // of 5 then makes 45 and ends paging. An empty page also ends it.
                    mHasMoreData = !pager.data.isEmpty() && mFriendItems.size() < pager.total;
                    // Advanced only on success, so after a failure the next request asks for the
                    // same page again.
                    mPage++;
                    mFriendAdapter.notifyDataSetChanged();
                    if (mFriendItems.isEmpty()) {
                        setEmptyView(getActivity(), false);
                    }
                } else {
                    // A failed load keeps the rows already listed and shows the error text and a
                    // toast.
                    setEmptyTextView(getActivity());
                    showErrorToast(getActivity(), errCode);
                }
                break;
            case REQUEST_SHARE_FRIEND_DELETE_FRIEND:
                // Hands the list and the adapter to the shared delete handler; if the list ends up
                // empty, the empty view is shown.
                handleServiceDeleteFriendResult(requestCode, errCode, data, session, mFriendItems, mFriendAdapter);
                if (mFriendItems.isEmpty()) {
                    setEmptyView(getActivity(), false);
                }
                break;
            default:
                break;
        }
        super.handleServiceResult(requestCode, errCode, data, session);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pull-to-refresh header is row 0.
        if (position <= 0 || position > mFriendItems.size()) {
            return;
        }
        // Shifts the position by one for the header row; positions past the list, such as a
        // footer, were already dropped above.
        ShareFriendFriendListElt elt = mFriendItems.get(position - 1);
        Intent i = new Intent(getActivity(), ShareFriendDetailActivity.class);
        i.putExtra("type", "friend");
        i.putExtra("sina_uid", elt.entry.id);
        i.putExtra("screen_name", elt.entry.screen_name);
        // Passes the detail screen the friend's uid and name, plus the current grid or list
        // preference.
        i.putExtra("grid_mode", Prefs.getIsGridModeDisplay(getActivity()));
        getActivity().startActivity(i);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_vdisk_error_info) {
            // A tap on the error view retries from page 1.
            afterActivityCreated();
        }
    }

    @Override
    public void dismissPopup() {
        super.dismissPopup();
        // Also closes the adapter's popup; the null check covers a call made before onViewCreated
        // created the adapter.
        if (mFriendAdapter != null) {
            mFriendAdapter.dismissPopupWindow();
        }
    }
}
