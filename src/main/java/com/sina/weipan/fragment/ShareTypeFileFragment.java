/*
 * A fragment that loads files friends have shared, page by page, and shows them in a
 * pull-to-refresh list or grid chosen by a stored preference; both views share one adapter over
 * mCurrentDataItems. A pull, a retry click or a delete-success broadcast resets to page 1 through
 * afterActivityCreated, and reaching the last item asks for the next page through initData. Each
 * server reply arrives in handleServiceResult, keyed by request code, which fills the shared item
 * list, shows or hides the list footer or grid button, and advances mPage. A broadcast receiver
 * and a download listener update per-item local-copy flags, and onActivityResult starts saving the
 * tapped item into a chosen directory.
 */
package com.sina.weipan.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.activity.ShareFriendDetailActivity;
import com.sina.weipan.adapter.ShareTypeFileAdapter;
import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.domain.ShareFriendListElt;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.DownloadManager;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;

import java.util.ArrayList;
import java.util.Iterator;

public class ShareTypeFileFragment extends  ShareFriendBaseFragment implements AdapterView.OnItemClickListener{

    private static final String TAG = ShareTypeFileFragment.class.getSimpleName();

    /**
     * Request code for a page fetch; it selects the first branch of the switch in
     * handleServiceResult.
     */
    private static final int REQUEST_SHARE_FRIEND_LIST_ITEMS = 0;

    /**
     * Single adapter given to both the list and the grid, so a mode switch needs no data copy,
     * only a flag change in updateDisplayMode.
     */
    private ShareTypeFileAdapter mFileAdapter;

    /**
     * Filled on the first newInstance call and returned by every later call, so the loaded items
     * and page counter stay with that one object.
     */
    private static ShareTypeFileFragment sInstance;
    
    /**
     * For the delete-local-file action, clears isLocalExitsHasCache on every loaded item and
     * redraws; for the delete-item-success action, reloads from page 1. Registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constants.DELETE_LOCAL_FILE_ACTION)) {
                Iterator<ShareFriendListElt> iterator = mCurrentDataItems.iterator();
                while(iterator.hasNext()){
                    iterator.next().isLocalExitsHasCache = false;
                }
                mFileAdapter.notifyDataSetChanged();
            }
            if(action.equals("com.sina.weipan.action.SHARE_FRIEND_DELETE_ITEM_SUCCESS")){
                afterActivityCreated();
            }
        }
    };
    
    private LinearLayout mGridViewLinearLayout;
    
    private Button mMoreButton;

    public static ShareTypeFileFragment newInstance() {
        if (sInstance == null) {
            sInstance = new ShareTypeFileFragment();
        }
        return sInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listener and receiver are added here and removed in onDestroy, so each is attached only
        // while the fragment is between these two calls.
        DownloadManager.getInstance().addDownloadStatusListener(mDownloadStatusListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.DELETE_LOCAL_FILE_ACTION);
        filter.addAction("com.sina.weipan.action.SHARE_FRIEND_DELETE_ITEM_SUCCESS");
        getActivity().registerReceiver(mReceiver, filter);
        
        isCreated = true ;
    }
    
    @Override
    public void onDestroy() {
        DownloadManager.getInstance().removeDownloadStatusListener(mDownloadStatusListener);
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.share_type_file_fragment, null);

        return mContentView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The views must be looked up first, because mListView and mGridView are only assigned
        // inside initViews and initGridViews.
        initViews();

        initGridViews();
        
        mFileAdapter = new ShareTypeFileAdapter(getActivity(), this, mCurrentDataItems);
        mFileAdapter.setCanDelete(true);
        mListView.setAdapter(mFileAdapter);
        mGridView.setAdapter(mFileAdapter);
        
        super.onViewCreated(view, savedInstanceState);
        
        // Only grid mode calls updateDisplayMode here; in list mode the views keep the visibility
        // given by the layout.
        boolean isGridMode = Prefs.getIsGridModeDisplay(getActivity());
        if(isGridMode){
            updateDisplayMode(true);
        }
    }

    @Override
    protected void initViews() {
        mPullToRefreshListView = (PullToRefreshListView) mContentView.findViewById(R.id.list);
        mListView = mPullToRefreshListView.getRefreshableView();

        // A pull on the list resets to page 1 and fetches again.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                afterActivityCreated();
            }
        });

        // Fetches the next page only when no request is in flight and the last reply did not end
        // the data; initData sets mRefreshing and handleServiceResult clears it, so repeated
        // callbacks during one fetch send no duplicate request. The footer is re-added if a reply
        // removed it.
        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                Logger.d(TAG, "onLastItemVisible footerViewRemoved: " + mFooterViewRemoved);
                if (!mRefreshing && mHasMoreData) {
                    initData(mPage, mPageSize, mNeedTotal);
                    if (mFooterViewRemoved) {
                        mListView.addFooterView(mFootView);
                        mFooterViewRemoved = false;
                    }
                }
            }
        });

        mListView.setFastScrollEnabled(false);
        // Footer is inflated once and then added or removed by handleServiceResult as paging
        // allows.
        mFootView = getActivity().getLayoutInflater().inflate(R.layout.recommend_hotfile_list_foot, null);

        mListView.setOnItemClickListener(this);

        mProgressBar = (ProgressBar) mContentView.findViewById(R.id.progressBar);
    }
    
    /**
     * Grid counterpart of initViews; the grid has no footer, so mMoreButton visibility plays that
     * role and mFooterViewRemoved is shared with the list.
     */
    public void initGridViews() {
        mGridViewLinearLayout = (LinearLayout)mContentView.findViewById(R.id.ll_gridview);
        mMoreButton = (Button)mContentView.findViewById(R.id.tv_foot_view);
        mPullToRefreshGridView = (PullToRefreshGridView) mContentView.findViewById(R.id.grid);
        mGridView = mPullToRefreshGridView.getRefreshableView();

        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                afterActivityCreated();
            }
        });
        mPullToRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                Logger.d(TAG, "onLastItemVisible footerViewRemoved: " + mFooterViewRemoved);
                if (!mRefreshing && mHasMoreData) {
                    initData(mPage, mPageSize, mNeedTotal);
                    if (mFooterViewRemoved) {
                        mMoreButton.setVisibility(View.VISIBLE);
                        mFooterViewRemoved = false;
                    }
                }
            }
        });

        mGridView.setFastScrollEnabled(false);

        mGridView.setOnItemClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult_requestCode:" + requestCode +"_resultCode:" + resultCode);

        // 3: directory picked for saving the shared item
        if(requestCode == 3
                && resultCode == Activity.RESULT_OK){
            String path = data.getStringExtra("path");
            Bundle session = new Bundle();
            session.putString("path", path);
            session.putBoolean("isForDownload", data.getBooleanExtra("isForDownload", false));
            // The item name is appended with exactly one slash: a chosen "/docs" or "/docs/" with
            // name "a.txt" both give "/docs/a.txt".
            String newPath = path + (path.endsWith("/") ? "" : "/") + getCurrentClickShareFriend().entry.name;
            Logger.d(TAG, "getCurrentClickShareFriend().entry.path: " + getCurrentClickShareFriend().entry.path);
            Logger.d(TAG, "request save dir result ok, dir: " + path + ", path: " + newPath);
            // Request code 2 routes the reply to the save branch of handleServiceResult, which
            // also dismisses the loading view shown next.
            VDiskEngine.getInstance(getActivity()).saveShareFriendItem(this,
                    2, getCurrentClickShareFriend().entry.copy_ref,
                    newPath, getCurrentClickShareFriend().entry.path, session);
            showLoading();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void afterActivityCreated() {
        // Page 1 makes handleServiceResult clear mCurrentDataItems before adding, so a reload
        // replaces the list instead of extending it.
        mPage = 1 ;
        mPullToRefreshListView.setRefreshing();
        initData(mPage, mPageSize, mNeedTotal);
        super.afterActivityCreated();
    }
    
    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        UserReport.onResume(getActivity(), "friends_share_file_view_duration");
    }

    @Override
    public void onFragmentHide() {
        super.onFragmentHide();
        UserReport.onPause(getActivity(), "friends_share_file_view_duration");
    }

    /**
     * Every caller passes the fields of the same names. mHasMoreData starts true for each request
     * and is set false by the reply when no further page is expected.
     */
    private void initData(int mPage, int mPageSize, boolean mNeedTotal) {
        mRefreshing = true;
        mHasMoreData = true;

        VDiskEngine.getInstance(getActivity()).getShareFriendListItems(this,
                REQUEST_SHARE_FRIEND_LIST_ITEMS, mPage, mPageSize, mRead, mNeedTotal, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleServiceResult(int requestCode, int errCode, Object data, Bundle session) {

        // Both pull-to-refresh views are completed for every request code, whichever one is
        // visible.
        mPullToRefreshListView.onRefreshComplete();
        mPullToRefreshGridView.onRefreshComplete();
        
        switch (requestCode) {
            case REQUEST_SHARE_FRIEND_LIST_ITEMS:
                mRefreshing = false;
                if (errCode == 0) {
                    if (data != null) {
                        VDiskAPI.Pager<VDiskAPI.ShareFriendFileEntry> pager = (VDiskAPI.Pager<VDiskAPI.ShareFriendFileEntry>) data;
                        ArrayList<VDiskAPI.ShareFriendFileEntry> shareFriendListItems = pager.data;
                        ArrayList<ShareFriendListElt> list  = new ArrayList<ShareFriendListElt>();
                        if (shareFriendListItems != null && !shareFriendListItems.isEmpty()) {
                            for (VDiskAPI.ShareFriendFileEntry shareFriendFileEntry : shareFriendListItems) {
                                ShareFriendListElt elt = new ShareFriendListElt(shareFriendFileEntry);
                                list.add(elt);
                            }
                        }

                        // On page 1 the old items are dropped before the new ones are added.
                        if (mPage == 1) {
                            mCurrentDataItems.clear();
                        }

                        // An empty page ends paging. On page 1 the empty view is shown; on a later
                        // page mFooterViewRemoved is set so a later last-item trigger after a
                        // refresh can restore the footer or button.
                        if (list.isEmpty()) {
                            mHasMoreData = false;
                            if (mPage == 1) {
                                if(!isGridModeDisplay()){
                                    mListView.removeFooterView(mFootView);
                                } else {
                                    mMoreButton.setVisibility(View.GONE);
                                }
                                
                                setEmptyView(getActivity(), false);
                            } else {
                                if(!isGridModeDisplay()){
                                    mListView.removeFooterView(mFootView);
                                } else {
                                    mMoreButton.setVisibility(View.GONE);
                                }
                                mFooterViewRemoved = true;
                            }
                        } else {
                            // More pages are assumed when the server's total exceeds one page:
                            // with mPageSize 20, total 45 keeps the footer, while total 15 removes
                            // it and sets mHasMoreData false after the first reply.
                            if (pager.total > mPageSize) {
                                if(!isGridModeDisplay()){
                                    // Removing before adding keeps the footer from being attached
                                    // twice when it is already present.
                                    mListView.removeFooterView(mFootView);
                                    mListView.addFooterView(mFootView);
                                } else {
                                    // Net effect is the grid button visible, matching the list
                                    // footer branch.
                                    mMoreButton.setVisibility(View.GONE);
                                    mMoreButton.setVisibility(View.VISIBLE);
                                }
                                mFooterViewRemoved = false;
                            } else {
                                mHasMoreData = false;
                                if(!isGridModeDisplay()){
                                    mListView.removeFooterView(mFootView);
                                } else {
                                    mMoreButton.setVisibility(View.GONE);
                                }
                                mFooterViewRemoved = true;
                            }
                            mCurrentDataItems.addAll(list);
                            Logger.d(TAG, "currentItems:" + mCurrentDataItems.size());

                            mFileAdapter.notifyDataSetChanged();
                            // mPage advances only after a non-empty page, so the next fetch asks
                            // for the following page.
                            mPage++;
                        }
                    } else {
                        // A success code with no data is handled like an error.
                        setEmptyTextView(getActivity());
                        showErrorToast(getActivity(), errCode);
                    }
                } else {
                    setEmptyTextView(getActivity());
                    showErrorToast(getActivity(), errCode);
                }
                break;

            // Reply to a delete request goes to the inherited delete handler with the item list
            // and adapter; if no items remain, the empty view is shown, the app-wide unread total
            // is reset and an update broadcast is sent.
            case 1:
                handleServiceDeleteItemResult(requestCode, errCode, data, session, mCurrentDataItems, mFileAdapter, "file");
                if (mCurrentDataItems.isEmpty()) {
                    setEmptyView(getActivity(), false);
                    VDiskApplication.getInstance().mShareFriendUnReadedTotal = "";
                    Intent shareIntent = new Intent("com.sina.weipan.action.SHARE_FRIEND_UNREADED_TOTAL_UPDATE");
                    getActivity().sendBroadcast(shareIntent);
                }
                break;

            case 2:
                if (errCode == 0) {
                    // The success toast and broadcast need a live activity; without one, or
                    // without data, only the loading view is dismissed.
                    if (data != null && getActivity() != null) {
                        Utils.showToast(getActivity(), R.string.save_to_vdisk_success, Toast.LENGTH_SHORT);
                        VDiskAPI.VDiskEntry entry = (VDiskAPI.VDiskEntry) data;
                        String path = session.getString("path");
                        Intent intent = new Intent("com.sina.weipan.action.SAVE_TO_VDISK_SUCCESS_ACTION");
                        intent.putExtra("path", path);
                        intent.putExtra("entry", (Parcelable) entry);
                        getActivity().sendBroadcast(intent);
                        // The saved entry's path is passed on only when the save was requested for
                        // download; otherwise null is passed.
                        dissmissLoading(session.getBoolean("isForDownload", false) ? entry.path : null);
                    } else {
                        dissmissLoading(null);
                    }
                } else {
                    showErrorToast(getActivity(), errCode);
                    dissmissLoading(null);
                }
                break;

            default:
                break;
        }
        super.handleServiceResult(requestCode, errCode, data, session);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any exception from lookup or launch is caught and printed, so a bad position never
        // crashes the click.
        try{
            UserReport.onEvent(getActivity(), "friends_share_file_view");
            // In list mode position 0 is the header and the rest shift by one, so list position 3
            // maps to item index 2; grid positions map directly.
            if(!isGridModeDisplay()){
                if(position <= 0){ //点击header view
                    return;
                } else {
                    position--;
                } 
            }
            
            ShareFriendListElt elt = mCurrentDataItems.get(position);
            clickFriendFile(elt);
            // Folders open the detail screen with the copy reference, path, name, a "file" type
            // and the current display mode; files go to fileOpen.
            if (elt.entry.isDir) {
                Logger.d(TAG, "onItemClick:"+elt.entry.isDir);
                Intent i = new Intent(getActivity(), ShareFriendDetailActivity.class);
                i.putExtra("from_copy_ref", elt.entry.copy_ref);
                i.putExtra("path", elt.entry.path);
                i.putExtra("name", elt.entry.name);
                i.putExtra("type", "file");
                i.putExtra("grid_mode", isGridModeDisplay());
                getActivity().startActivity(i);
            } else {
                Logger.d(TAG, "onItemClick:"+elt.entry.isDir);
                fileOpen(elt, false);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reports one usage event per click, by file type; the first matching check wins, and a file
     * matching none reports nothing.
     */
    private void clickFriendFile(ShareFriendListElt elt) {
        if (!elt.entry.isDir) {
            String name = elt.entry.name;

            if (TypeUtils.isDocument(name)) {
                UserReport.onEvent(getActivity(), "friends_share_document");
            } else if(TypeUtils.isImageFile(name)) {
                UserReport.onEvent(getActivity(), "friends_share_picture");
            } else if(TypeUtils.isVideo(name)) {
                UserReport.onEvent(getActivity(), "friends_share_video");
            } else if(TypeUtils.isMusic(name)) {
                UserReport.onEvent(getActivity(), "friends_share_music");
            } else if(TypeUtils.isOthers(name)) {
                UserReport.onEvent(getActivity(), "friends_share_others");
            } else if(TypeUtils.isZipFile(name)) {
                UserReport.onEvent(getActivity(), "friends_share_archive");
            }
        } else {
            UserReport.onEvent(getActivity(), "friends_share_folder");
        }
    }

    /**
     * Both the empty view and the error panel act as retry buttons that reload from page 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.emptyview:
                afterActivityCreated();
                break;

            case R.id.ll_vdisk_error_info:
                afterActivityCreated();
                break;

            default:
                break;
        }
    }
    
    /**
     * When a download finishes, the first loaded item with the same name and md5 is marked as
     * present locally with its path and cache flag, then the adapter redraws; the loop stops at
     * that first match.
     */
    DownloadManager.DownloadStatusListener mDownloadStatusListener = new DownloadManager.SimpleDownloadStatusListener() {
        @Override public void onFinish(DownloadEntry entry) {
            if(mCurrentDataItems != null && mCurrentDataItems.size() != 0){
                for(ShareFriendListElt fileListElt : mCurrentDataItems){
                    if(fileListElt.entry.name.equals(entry.name) && fileListElt.entry.md5.equals(entry.md5)){
                        fileListElt.isLocalExits = true;
                        fileListElt.localPath = entry.localPath;
                        Log.d(TAG, "mDownloadStatusListener localPath: " + fileListElt.localPath);
                        fileListElt.isLocalExitsHasCache = true;
                        mFileAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    };
    
    @Override
    public void dismissPopup() {
        super.dismissPopup();
        if (mFileAdapter != null) {
            mFileAdapter.dismissPopupWindow();
        }
    }

    /**
     * Reads the stored preference on every call, so a change made elsewhere takes effect without
     * any field here being updated.
     */
    public boolean isGridModeDisplay(){
        return Prefs.getIsGridModeDisplay(getActivity());
    }
    
    @Override
    public void updateDisplayMode(boolean changeDisplayMode) {
        Logger.d(TAG, "changeDisplayMode:" + isGridModeDisplay());
        if(isGridModeDisplay()){
            mGridViewLinearLayout.setVisibility(View.VISIBLE);
            mPullToRefreshListView.setVisibility(View.GONE);
            mFileAdapter.setGridModeDisplay(true);
        } else {
            mGridViewLinearLayout.setVisibility(View.GONE);
            mPullToRefreshListView.setVisibility(View.VISIBLE);
            mFileAdapter.setGridModeDisplay(false);
        }
        
        mFileAdapter.notifyDataSetChanged();
        if(mCurrentDataItems.isEmpty()) {
            setEmptyView(getActivity(), false);
        }
    }
    
    @Override
    protected void setSubSelectionListener() {
        mListView.setSelection(0);
        super.setSubSelectionListener();
    }
}
