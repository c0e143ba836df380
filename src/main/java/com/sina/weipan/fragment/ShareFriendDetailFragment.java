/*
 * Shows what a friend has shared, in one of two modes chosen by the "type" argument: one shared
 * folder ("file", fetched by copy reference and path) or a paged list of everything one sender
 * shared ("friend", fetched by user id, page and page size). afterActivityCreated reads the
 * arguments and sends the first VDiskEngine request. Every response comes back through
 * handleServiceResult, which switches on the request code to fill mCurrentDataItems, the one list
 * behind a single ShareTypeFileAdapter that serves both the list view and the grid view. Opening a
 * folder pushes the current path and a copy of the items onto mDirStack, and going back pops that
 * snapshot without a new request. Grid or list mode is read from Prefs on each check, and download
 * and delete events update the local-file flags of the items on screen.
 */
package com.sina.weipan.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.adapter.ShareTypeFileAdapter;
import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.domain.ShareFriendListElt;
import com.sina.weipan.server.DownloadManager;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.VdiskAsyncTask;
import com.ixsalix.net.exception.VDiskException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Stack;

public class ShareFriendDetailFragment extends ShareFriendBaseFragment implements VDFetchDataEventHandler, AdapterView.OnItemClickListener,PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * Request code for a shared folder's listing. handleServiceResult also handles code 1 (delete)
     * and code 2 (save) as literals, and code 3 for the sender's paged list.
     */
    private static final int REQUEST_SHARE_FRIEND_GET_BY_FILE = 0;
    private static final String TAG = ShareFriendDetailFragment.class.getSimpleName();
    private ShareTypeFileAdapter mFileAdapter;
    /**
     * Snapshots pushed by enterFolder and popped by back. An empty stack means no folder has been
     * entered, which isRootDirectory relies on and which back needs to be false before it pops.
     */
    private Stack<Recorder> mDirStack = new Stack<Recorder>();

    /**
     * "/" marks the top of a friend's list. Both enterFolder and back test for it to choose how to
     * build the path, the title and the footer state.
     */
    private String mCurrentPath = "/";
    
    /**
     * Folder whose contents are on screen. refreshCurrentPath refetches it by its copy_ref and
     * path, and after each load it is taken from the first item's parentEntry.
     */
    private VDiskAPI.ShareFriendFileEntry mCurrentRootEntry;

    private MenuItem mEditMenuItem;
    /**
     * Copied from the "grid_mode" argument; when true, afterActivityCreated reapplies the display
     * mode once the data request is sent.
     */
    private boolean isBundleGridMode;
    
    //微博好友过来的列表数据信息
    private String mSinaUid;
    private String mScreenName;
    /**
     * Either "file" or "friend". refresh, afterActivityCreated and back branch on it, so any other
     * value leaves refresh and the initial load doing nothing.
     */
    private String mBundleType;
    /**
     * In grid mode the response handler shows this button where list mode would add mFootView.
     */
    private Button mMoreButton;
    
    private LinearLayout mGridViewLinearLayout;
    /**
     * Copy reference and root path of the shared folder in "file" mode; refresh reloads from them
     * while at the root.
     */
    private String mFromCopyRef;
    private String mPath;
    private String mBundleName;
    /**
     * Set only in "friend" mode at the top level. onLastItemVisible loads another page only while
     * it is true, and enterFolder clears it.
     */
    private boolean mNeedDisplayFooterView;
    
    /**
     * Request code for the sender's paged list. onActivityResult also treats an OK result under
     * this same value as the save-location reply.
     */
    private static final int REQUEST_SHARE_FRIEND_GET_BY_FRIEND = 3;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The download listener and the broadcast receiver are added here and removed in
        // onDestroy, so they live for the whole fragment rather than for one view.
        DownloadManager.getInstance().addDownloadStatusListener(mDownloadStatusListener);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.DELETE_LOCAL_FILE_ACTION);
        // The receiver is registered on the current activity, so the unregisterReceiver call in
        // onDestroy must reach the same activity.
        getActivity().registerReceiver(mReceiver, filter);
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
        mContentView = inflater.inflate(R.layout.share_friend_detail_fragment, null);

        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews();
        initGridViews();

        // The list is created once per view and handed to the adapter. Later code clears and
        // refills it in place, so the adapter always sees the same list object.
        mCurrentDataItems = new ArrayList<ShareFriendListElt>();

        // One adapter backs both views; switching modes only changes visibility and the adapter's
        // grid flag.
        mFileAdapter = new ShareTypeFileAdapter(getActivity(), ShareFriendDetailFragment.this, mCurrentDataItems);
        mListView.setAdapter(mFileAdapter);
        mGridView.setAdapter(mFileAdapter);

        super.onViewCreated(view, savedInstanceState);

        // Applies the saved mode. Passing true lets updateDisplayMode show the empty view when
        // nothing has loaded yet.
        boolean isGridMode = Prefs.getIsGridModeDisplay(getActivity());
        if (isGridMode) {
            updateDisplayMode(true);
        }
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        // Reported under the same key as the onPause call in onFragmentHide, so the two calls
        // bracket the time the view is visible.
        UserReport.onResume(getActivity(), "friends_share_detail_view_duration");
    }

    @Override
    public void onFragmentHide() {
        super.onFragmentHide();
        UserReport.onPause(getActivity(), "friends_share_detail_view_duration");
    }
    
    @Override
    protected void initViews() {

        mPullToRefreshListView = (PullToRefreshListView) mContentView
                .findViewById(R.id.list);
        mListView = mPullToRefreshListView.getRefreshableView();
        // A pull on either the list or the grid runs the same refresh, so both views reload the
        // same data.
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                      refresh();
                    }
                });

        mListView.setFastScrollEnabled(false);
        // Footer for the list view only. handleServiceResult, back and loadNextPage add and remove
        // it as paging state changes.
        mFootView = getActivity().getLayoutInflater().inflate(R.layout.recommend_hotfile_list_foot, null);
        mListView.setOnItemClickListener(this);
        mProgressBar = (ProgressBar) mContentView.findViewById(R.id.progressBar);
     }

    /**
     * Binds the grid container, its more button and the grid. The grid shares the click listener
     * and the refresh path with the list.
     */
    public void initGridViews() {
    	
    	mGridViewLinearLayout = (LinearLayout)mContentView.findViewById(R.id.ll_gridview);
    	mMoreButton = (Button)mContentView.findViewById(R.id.tv_foot_view);
        mPullToRefreshGridView = (PullToRefreshGridView) mContentView.findViewById(R.id.grid);
        mGridView = mPullToRefreshGridView.getRefreshableView();

        mPullToRefreshGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                      refresh();
                    }
                });

        mGridView.setFastScrollEnabled(false);
        mGridView.setOnItemClickListener(this);
    }

    /**
     * In "file" mode at the root it refetches the original shared folder. In "friend" mode at the
     * root it restarts from page 1. Below the root, both modes refetch the folder held in
     * mCurrentRootEntry.
     */
    private void refresh() {
		if(mBundleType.equals("file")){
			if (isRootDirectory()) {
				initData(mFromCopyRef, mPath);
			}else{
				refreshCurrentPath();
			}
		}else if(mBundleType.equals("friend")){
	    	if (isRootDirectory()) {
				Logger.d("DEBUG", "list for sender refresh");
				// Resetting to page 1 makes the response handler clear the old items before adding
				// the new ones, instead of appending.
				mPage = 1;
				mPullToRefreshListView.setRefreshing();
				mPullToRefreshGridView.setRefreshing();
				initDataByFriend(mSinaUid,mPage,mPageSize, mNeedTotal);
			}else{
				refreshCurrentPath();
			}
		}
	}
    
	/**
	 * When no folder has been loaded yet there is nothing to refetch, so only the refresh spinners
	 * are stopped.
	 */
	private void refreshCurrentPath() {
		if(mCurrentRootEntry != null){
			Logger.d(TAG, "currentEntryPath:"+mCurrentRootEntry.path);
			initData(mCurrentRootEntry.copy_ref,mCurrentRootEntry.path);
		}else {
			mPullToRefreshListView.onRefreshComplete();
			mPullToRefreshGridView.onRefreshComplete();
		}
	}
    
    private Bundle getArgumentsBundle(){
    	return getArguments();
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	  Logger.d(TAG,"onActivityResult_requestCode:"+requestCode+"_resultCode:"+resultCode);
    	  // An OK result under code 3 carries the chosen target folder in "path" and the download
    	  // flag in "isForDownload".
    	  if (requestCode == REQUEST_SHARE_FRIEND_GET_BY_FRIEND && resultCode == Activity.RESULT_OK) {
              String path = data.getStringExtra("path");
              boolean isForDownload = data.getBooleanExtra("isForDownload", false);
              Bundle session = new Bundle();
              session.putString("path", path);
              session.putBoolean("isForDownload", isForDownload);
              Logger.d(TAG,"getCurrentClickShareFriend().entry.path: "+getCurrentClickShareFriend().entry.path);
			// For example, path "/docs" and clicked name "a.txt" give "/docs/a.txt". A path
			// already ending in "/" gets no second slash.
			String newPath = path+(path.endsWith("/") ? "" : "/")+getCurrentClickShareFriend().entry.name;
              Logger.d(TAG, "request save dir result ok, dir: " + path + ", path: " + newPath);
              session.putString("newPath", newPath);
              // Request code 2 sends the reply to the save branch of handleServiceResult, which
              // reads "path", "newPath" and "isForDownload" back from this session bundle.
              VDiskEngine.getInstance(getActivity()).saveShareFriendItem(this,2, getCurrentClickShareFriend().entry.copy_ref,newPath,getCurrentClickShareFriend().entry.path, session);
              showLoading();
          }
		super.onActivityResult(requestCode, resultCode, data);
	}
    
	@Override
	protected void afterActivityCreated() {
		Bundle bundle = getArgumentsBundle();
		// Without arguments the mode is never set and nothing is loaded.
		if(bundle != null){
		mBundleType = bundle.getString("type");
		isBundleGridMode = bundle.getBoolean("grid_mode",false);
		Logger.d(TAG, "isBundleGridMode:"+isBundleGridMode);
		if(mBundleType.equals("file")){
			mNeedDisplayFooterView = false;
			mFromCopyRef = bundle.getString("from_copy_ref");
			mPath = bundle.getString("path");
			mBundleName = bundle.getString("name");
			getSherlockActivity().getSupportActionBar().setTitle(mBundleName);
			Logger.d(TAG, "rootPath:"+mPath);
			// The folder loads only when both the copy reference and the path are present. For
			// example, path "/share/" and name "photos" make mCurrentPath "/share/photos".
			if(!TextUtils.isEmpty(mFromCopyRef) && !TextUtils.isEmpty(mPath)){
				mCurrentPath = mPath+mBundleName;
				initData(mFromCopyRef,mPath);
			}
		}else if(mBundleType.equals("friend")){
			mNeedDisplayFooterView = true;
			// Only the friend list pages, so only it gets the last-item listener that drives
			// loadNextPage.
			mPullToRefreshListView.setOnLastItemVisibleListener(this);
			mPullToRefreshGridView.setOnLastItemVisibleListener(this);
			mSinaUid = bundle.getString("sina_uid");
			mScreenName = bundle.getString("screen_name");
			getSherlockActivity().getSupportActionBar().setTitle(mScreenName);
			mPage = 1;
			mPullToRefreshListView.setRefreshing();
			mPullToRefreshGridView.setRefreshing();
			Logger.d("DEBUG", "list for sender init");
			initDataByFriend(mSinaUid,mPage,mPageSize, mNeedTotal);
		}
		if(isBundleGridMode){
			// Passes false so that reapplying the mode right after a request starts does not force
			// the empty view.
			updateDisplayMode(false);
		}
		}
		super.afterActivityCreated();
	}
	
    /**
     * Both indicators start spinning. handleServiceResult stops them on any response, whatever its
     * code or error.
     */
    private void initData(String from_copy_ref,String path) {
        mPullToRefreshListView.setRefreshing();
        mPullToRefreshGridView.setRefreshing();
        VDiskEngine.getInstance(getActivity()).getShareFriendDetail(this,
                REQUEST_SHARE_FRIEND_GET_BY_FILE, from_copy_ref, path, null);
    }
    
    /**
     * The parameters share their names with the fields, so callers pass the fields in explicitly.
     * Setting mRefreshing blocks loadNextPage until the response clears it.
     */
    private void initDataByFriend(String sinaUid,int mPage,int mPageSize,boolean mNeedTotal) {
        mRefreshing = true;
    	mHasMoreData = true;
    	Logger.d(TAG, "mPage:"+mPage);
        VDiskEngine.getInstance(getActivity()).friendShareGetListForSender(this,
        		REQUEST_SHARE_FRIEND_GET_BY_FRIEND, sinaUid,mPage,mPageSize, true, mNeedTotal, null);
    }    

    @Override
    public void handleServiceResult(int requestCode, int errCode, Object data,
            Bundle session) {
        // These run before the switch, so every response stops both spinners, including errors and
        // codes not handled below.
        mPullToRefreshListView.onRefreshComplete();
        mPullToRefreshGridView.onRefreshComplete();
        
        switch (requestCode) {
        case REQUEST_SHARE_FRIEND_GET_BY_FILE:
        	// Folder listings are not paged, so the grid's more button is hidden.
        	mMoreButton.setVisibility(View.GONE);
        	displayErrorView = false;
            if(errCode == 0){
            	if(data != null ){
            		// A new listing replaces the old one completely rather than being appended.
            		if(!mCurrentDataItems.isEmpty()){
                        mCurrentDataItems.clear();
                    }
                ArrayList<ShareFriendListElt> list = (ArrayList<ShareFriendListElt>)data;
                mCurrentDataItems.addAll(list);
                Logger.d(TAG,"currentItems:"+mCurrentDataItems.size()+" listSize:"+list);
                mFileAdapter.setCanDelete(false);
            	mFileAdapter.notifyDataSetChanged();
            	if(mCurrentDataItems.isEmpty()){
            		setEmptyView(getActivity(), true);
            	}else{
                    // The first item's parentEntry becomes the current folder so a later refresh
                    // can refetch it. An empty result leaves the previous value in place.
                    mCurrentRootEntry = list.get(0).parentEntry;
            	}
            	}else{
            		setEmptyView(getActivity(), true);
            	}
            } else {
            	// When no message exists for the error code, the plain empty text is shown instead
            	// of the error view. A toast is shown in both cases.
            	String errMsg = VDiskException.getErrMsgByErrCode(errCode,getActivity());
				displayErrorView = true;
				if(!TextUtils.isEmpty(errMsg)){
					setErrorView(getActivity(), errMsg);			
				} else{
					setEmptyTextView(getActivity());
				}
				showErrorToast(getActivity(), errCode);
            }
            break;
        case 1:
            // Delete replies go to a shared base-class handler, labelled "detail", together with
            // this fragment's list and adapter.
            handleServiceDeleteItemResult(requestCode, errCode, data, session, mCurrentDataItems, mFileAdapter, "detail");
            break;
        // Code 2 answers the save request built in onActivityResult.
        case 2:
            if (errCode == 0) {
                if (data != null && getActivity() != null) {
                    Utils.showToast(getActivity(), R.string.save_to_vdisk_success, Toast.LENGTH_SHORT);
                    VDiskAPI.VDiskEntry entry = (VDiskAPI.VDiskEntry) data;
                    String path = session.getString("path");
                    String newPath = session.getString("newPath");

                    // Other receivers learn about the saved entry and the folder it was saved into
                    // through this broadcast.
                    Intent intent = new Intent("com.sina.weipan.action.SAVE_TO_VDISK_SUCCESS_ACTION");
                    intent.putExtra("path", path);
                    intent.putExtra("entry", (Parcelable) entry);
                    getActivity().sendBroadcast(intent);
                    
                    // newPath is passed on only when the save was started for a download;
                    // otherwise null is passed.
                    dissmissLoading(session.getBoolean("isForDownload", false)? newPath : null);
                } else {
                    dissmissLoading(null);
                }
            } else {
                showErrorToast(getActivity(), errCode);
                dissmissLoading(null);
            }
            break;
        case REQUEST_SHARE_FRIEND_GET_BY_FRIEND:
            // Cleared before the error checks, so loadNextPage can try again after a failed page.
            mRefreshing = false;
            if (errCode == 0) {
            if (data != null) {
                @SuppressWarnings("unchecked")
    			VDiskAPI.Pager<VDiskAPI.ShareFriendFileEntry> pager = (VDiskAPI.Pager<VDiskAPI.ShareFriendFileEntry>)data;
    			ArrayList<VDiskAPI.ShareFriendFileEntry> shareFriendListItems= pager.data;
	            ArrayList<ShareFriendListElt> list = new ArrayList<ShareFriendListElt>();
	            if(shareFriendListItems != null && !shareFriendListItems.isEmpty()){
                    for(VDiskAPI.ShareFriendFileEntry shareFriendFileEntry : shareFriendListItems){
			        		shareFriendFileEntry.weiboUserEntry = null;
			        		ShareFriendListElt elt = new ShareFriendListElt(shareFriendFileEntry);
			        		list.add(elt);
			        }
	            }
	            // Page 1 replaces the list; later pages are appended to it.
	            if(mPage == 1){
	              mCurrentDataItems.clear();
	              mFileAdapter.notifyDataSetChanged();
	            }	
                // An empty page ends paging. On page 1 it shows the empty view. On later pages it
                // only drops the footer and sets mFooterViewRemoved.
                if (list.isEmpty()) {
                	mHasMoreData = false;
                	if(mPage == 1){
                		 mListView.removeFooterView(mFootView);
                  		 mMoreButton.setVisibility(View.GONE);
                         setEmptyView(getActivity(), true);
                	}else{
                		mListView.removeFooterView(mFootView);
                		mMoreButton.setVisibility(View.GONE);
                		mFooterViewRemoved = true;
                	}
                } else {
                	// The footer is removed first so that adding it below never adds it twice.
                	mListView.removeFooterView(mFootView);
            		mMoreButton.setVisibility(View.GONE);
            		// For example, total 45 with page size 20 keeps the footer (list mode) or the
            		// more button (grid mode). Total 15 ends paging after this page.
            		if(pager.total > mPageSize){
                		if(!isGridModeDisplay()){
                			mListView.addFooterView(mFootView);
                		}else{
                			mMoreButton.setVisibility(View.VISIBLE);
                		}
                		mFooterViewRemoved = false;
            		}else {
                		mHasMoreData = false;
                		mListView.removeFooterView(mFootView);
                		mMoreButton.setVisibility(View.GONE);
                		mFooterViewRemoved = true;
					}
                	mCurrentDataItems.addAll(list);
                	Logger.d(TAG,"currentItems:"+mCurrentDataItems.size());
                	mFileAdapter.setCanDelete(true);
		        	mFileAdapter.notifyDataSetChanged();
		        	// The page number advances only after a non-empty page, so the next request
		        	// asks for the following page.
		        	mPage++;
		         }
            } else {
                showErrorToast(getActivity(), errCode);
            }
            } else{
            	showErrorToast(getActivity(), errCode);
            }
		}
      super.handleServiceResult(requestCode, errCode, data, session);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
       // Any exception during a click is caught and printed, so a bad position does not crash the
       // screen.
       try{
	            UserReport.onEvent(getActivity(), "friends_share_friends_view");
	            // In list mode position 0 is not a data item. It is ignored, and later positions
	            // shift down by one; the grid has no such offset.
	            if (!isGridModeDisplay()){
	            	if(position > 0){
	            		position--;
		            }else{
		            	return;
		            }
	            }

                ShareFriendListElt elt = mCurrentDataItems.get(position);
                clickFriendFile(elt);

                Logger.d(TAG, "position:" + position);
                // The clicked item is stored so onActivityResult can build the save target from
                // its name, copy_ref and path.
                setCurrentClickShareFriend(elt);
                if (elt.entry.isDir) {
                    enterFolder(elt);
                } else {
                    fileOpen(elt, false);
                }
        }catch(Exception e){
        	e.printStackTrace();
        }
    }

    /**
     * Sends one analytics event per click based on file type, checking the types in order. A name
     * that matches no type sends nothing.
     */
    private void clickFriendFile(ShareFriendListElt elt) {
        if (elt.entry.isDir) {
            UserReport.onEvent(getActivity(), "friends_share_folder");
        } else {
            // 统计文件类型
            String name = elt.entry.name;
            if (TypeUtils.isDocument(name)) {
                UserReport.onEvent(getActivity(), "friends_share_document");
            } else if (TypeUtils.isImageFile(name)) {
                UserReport.onEvent(getActivity(), "friends_share_picture");
            } else if (TypeUtils.isVideo(name)) {
                UserReport.onEvent(getActivity(), "friends_share_video");
            } else if (TypeUtils.isMusic(name)) {
                UserReport.onEvent(getActivity(), "friends_share_music");
            } else if (TypeUtils.isOthers(name)) {
                UserReport.onEvent(getActivity(), "friends_share_others");
            } else if (TypeUtils.isZipFile(name)) {
                UserReport.onEvent(getActivity(), "friends_share_archive");
            }
        }
    }

    /**
     * isRootDirectory compares this joined string with mPath.
     */
    private String getCurrentPath(){
    	return mCurrentPath+mBundleName;
    }
    
    /**
     * Stops any list fetch that is still running, turns off paging and the footer, and saves the
     * current path and a copy of the items. The copy matters because mCurrentDataItems is cleared
     * below.
     */
    private void enterFolder(ShareFriendListElt ele) {
        resetListAsyncTask();
        mNeedDisplayFooterView = false;
        mListView.removeFooterView(mFootView);
        mMoreButton.setVisibility(View.GONE);
        mHasMoreData = false;
        mListView.setEmptyView(null);
        mGridView.setEmptyView(null);
        mDirStack.push(new Recorder(mCurrentPath, new LinkedList<ShareFriendListElt>(mCurrentDataItems)));
        // From "/", the entry's path plus its name is used, so path "/a/" and name "b" give
        // "/a/b". At deeper levels the entry's path alone is used.
        if(mCurrentPath.equals("/")){
        	mCurrentPath = ele.entry.path + ele.entry.name;
        }else{
        	mCurrentPath = ele.entry.path;
        }
        Logger.d(TAG, "currentPath:"+mCurrentPath);
        mCurrentRootEntry = ele.entry;
        Logger.d(TAG, "currentEntryPath:"+mCurrentRootEntry.path);
        // The title is the last path segment; for example, "/a/b" shows "b".
        getSherlockActivity().getSupportActionBar().setTitle(mCurrentPath.substring(mCurrentPath.lastIndexOf("/")+1,mCurrentPath.length()));
        mCurrentDataItems.clear();
        // Deleting is off inside folders. back turns it on again only on return to "/".
        mFileAdapter.setCanDelete(false);
    	mFileAdapter.notifyDataSetChanged();
    	initData(ele.entry.copy_ref,ele.entry.path);
    }

    /**
     * Restores the previous level from the stack without a network request. onBackPressed calls it
     * only when isRootDirectory is false, which means the stack is not empty.
     */
    private void back() {
        resetListAsyncTask();
        Recorder recorder = mDirStack.pop();
        Logger.d(TAG, "recorder.list: " + recorder.list.size() + ", path: " + recorder.path);
        mCurrentPath = recorder.path;
        if(mCurrentPath.equals("/")){
        	getSherlockActivity().getSupportActionBar().setTitle(mScreenName);
        	 mFileAdapter.setCanDelete(true);
        }else{
        	getSherlockActivity().getSupportActionBar().setTitle(mCurrentPath.substring(mCurrentPath.lastIndexOf("/")+1,mCurrentPath.length()));
        	mFileAdapter.setCanDelete(false);
        }
        Logger.d(TAG, "mCurrentPath:"+mCurrentPath);
        // Returning to the top of a friend list restores the footer, the more button and paging.
        if(mCurrentPath.equals("/") && mBundleType.equals("friend")){
        	mNeedDisplayFooterView = true;
        	mListView.addFooterView(mFootView);
        	mFooterViewRemoved = false;
        	mMoreButton.setVisibility(View.VISIBLE);
        	mHasMoreData = true;
        }
        mCurrentDataItems.clear();
        mCurrentDataItems.addAll(recorder.list);
        // The current folder is taken back from the first restored item's parentEntry, and the log
        // below runs only when that value is not null.
        mCurrentRootEntry = mCurrentDataItems.get(0).parentEntry;
        if(mCurrentRootEntry != null){
        	Logger.d(TAG, "currentEntryPath:"+mCurrentRootEntry.path);
        }
        mPullToRefreshListView.onRefreshComplete();
        mPullToRefreshGridView.onRefreshComplete();
        mFileAdapter.notifyDataSetChanged();
    }
    

    @Override
    public boolean onBackPressed() {
        // At the root the activity is finished; otherwise the screen goes up one level. Either
        // way, the base class's return value is passed on.
        if (isRootDirectory()) {
            getActivity().finish();
        } else {
            back();
        }
        return super.onBackPressed();
    }

    private boolean isRootDirectory() {
        // Root means no folder has been entered, or the current path plus the bundle name equals
        // the original "file" path.
        return mDirStack.isEmpty() || getCurrentPath().equals(mPath);
    }
    
    private void resetListAsyncTask() {
      	// Cancels the shared static list task only while it is running, so an older listing still
      	// loading is stopped before the level changes.
      	if(VDiskEngine.shareFriendGetTask != null && VDiskEngine.shareFriendGetTask.getStatus() == VdiskAsyncTask.Status.RUNNING){
      		VDiskEngine.shareFriendGetTask.cancel(true);
      	}
    }
   
    /**
     * One saved folder level: its path and the items that were shown there.
     */
    private class Recorder {
        public String path;
        public LinkedList<ShareFriendListElt> list;

        public Recorder(String path, LinkedList<ShareFriendListElt> list) {
            this.path = path;
            this.list = list;
        }

    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When local files are deleted, every shown item loses its cached local flag and the
            // adapter redraws.
            if (action.equals(Constants.DELETE_LOCAL_FILE_ACTION)) {
                for(ShareFriendListElt elt : mCurrentDataItems) {
                    elt.isLocalExitsHasCache = false;
                }
                mFileAdapter.notifyDataSetChanged();
            }

        }
    };

    DownloadManager.DownloadStatusListener mDownloadStatusListener = new DownloadManager.SimpleDownloadStatusListener() {

        @Override
        public void onFinish(DownloadEntry entry) {
        	// Finds the first item with the same name and MD5 as the finished download, marks it
        	// as local with its path, and stops at that match.
        	if(mCurrentDataItems != null && mCurrentDataItems.size() != 0){
	            for (ShareFriendListElt fileListElt : mCurrentDataItems) {
	                if (fileListElt.entry.name.equals(entry.name) &&
	                    fileListElt.entry.md5.equals(entry.md5)) {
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
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.emptyview:
              refresh();
              break;
       case R.id.ll_vdisk_error_info:
    	    refresh();
    	    break; 	    
        default:
            break;
        }
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		// The label names the mode a tap switches to: "列表" while grid mode is on, "图标" while list
		// mode is on. mBundleType is also read again from the arguments here.
		boolean flag = Prefs.getIsGridModeDisplay(getActivity());
		String str ;
        int icon; 
		Bundle bundle = getArgumentsBundle();
		if(bundle != null){
			mBundleType = bundle.getString("type");
		}
		if (flag) {
			str = "列表";
			icon = Utils.getResIdFromAttribute(getActivity(), R.attr.menu_list);
		} else {
			str = "图标";
			icon = Utils.getResIdFromAttribute(getActivity(), R.attr.menu_grid);
		} 
        mEditMenuItem = menu.add(Menu.NONE, R.id.menu_display_mode, 1, str);
        mEditMenuItem.setTitle(str).setIcon(icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        mEditMenuItem.setVisible(true);
		super.onCreateOptionsMenu(menu, inflater);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_display_mode:
            Logger.d(TAG,"onOptionsItemSelected:");
            // Flips the saved mode, updates the item's title and icon, reports an event by mode
            // and view type, then reapplies the layout with the empty view allowed.
            boolean flag = isGridModeDisplay();
            if (!flag) {
            	if(mBundleType.equals("file")){
            		UserReport.onEvent(getActivity(), "friends_share_file_view_thumbnail");
            	}else{
            		UserReport.onEvent(getActivity(), "friends_share_friends_view_thumbnail");
            	}
                mEditMenuItem.setTitle("列表").setIcon(Utils.getResIdFromAttribute(getActivity(), R.attr.menu_list));
                Prefs.setIsGridModeDisplay(getActivity(),true);
            } else {
            	if(mBundleType.equals("file")){
            		UserReport.onEvent(getActivity(), "friends_share_file_view_list");
            	}else{
            		UserReport.onEvent(getActivity(), "friends_share_friends_view_list");
            	}
                mEditMenuItem.setTitle("图标").setIcon(Utils.getResIdFromAttribute(getActivity(), R.attr.menu_grid));
                Prefs.setIsGridModeDisplay(getActivity(),false);
            }
            updateDisplayMode(true);
            break;
        }
        return super.onOptionsItemSelected(item);
    }

		/**
		 * Read from Prefs on every call, so it always follows the last saved toggle rather than a
		 * cached field.
		 */
		private boolean isGridModeDisplay() {
	    	return Prefs.getIsGridModeDisplay(getActivity());
		}

		@Override
		public void updateDisplayMode(boolean displayEmptyView) {
				Logger.d(TAG,"changeDisplayMode:"+ isGridModeDisplay());
		    	if(isGridModeDisplay()){
		            mGridViewLinearLayout.setVisibility(View.VISIBLE);
		    		mPullToRefreshListView.setVisibility(View.GONE);
		    		mFileAdapter.setGridModeDisplay(true);
		    	}else{
		            mGridViewLinearLayout.setVisibility(View.GONE);
		    		mPullToRefreshListView.setVisibility(View.VISIBLE);
		    		mFileAdapter.setGridModeDisplay(false);
		    	}
		    	mFileAdapter.notifyDataSetChanged();
		    	if(displayErrorView){
		        	if(!Prefs.getIsGridModeDisplay(getActivity())){
		        		mListView.setEmptyView(mEmptyView);
		        	}else{
		        		mGridView.setEmptyView(mEmptyView);
		        	}
		        }else{
		        	if(displayEmptyView && mCurrentDataItems.isEmpty()){
		                  setEmptyView(getActivity(), true);
		        	}
		        }
		     }
		
		@Override
		public void onLastItemVisible() {
            Logger.d(TAG, "onLastItemVisible footerViewRemoved: " + mFooterViewRemoved);
            Logger.d("DEBUG", "isRootDirectory:" + isRootDirectory());
            // Only the top of a friend list pages. Inside folders, reaching the last item does
            // nothing.
            if (mNeedDisplayFooterView) {
            	loadNextPage();
            }
		}
		
		private void loadNextPage() {
			// mRefreshing allows only one page request at a time, and mHasMoreData stops paging
			// after an empty or final page. A footer removed earlier is added back.
			if(!mRefreshing && mHasMoreData){
				Logger.d("DEBUG", "list for sender load next page");
				initDataByFriend(mSinaUid,mPage,mPageSize, mNeedTotal);
				if (mFooterViewRemoved) {
	                mListView.addFooterView(mFootView);
	                mFooterViewRemoved = false;
	            }
			}
		}
}
