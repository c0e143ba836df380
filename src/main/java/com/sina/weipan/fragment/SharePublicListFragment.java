/*
 * Shows one sharer's public shared files in a paged, pull-to-refresh list, under a profile header
 * with name, share count, avatar, follow toggle and VIP badge. refreshList and loadNextPage ask
 * VDiskEngine for a page, and the answer comes back later to handleServiceResult under a request
 * code; that method fills mListItems, adjusts the footer or empty view and clears the
 * mRefreshing/mLoadNext guards. Category (mFileType) and sort (mSortOrder) choices, from menu
 * dialogs or the action-bar list, decide which engine call is made and reload from page 1. A
 * selection mode, driven by calling ActionModeCallback directly, shows checkboxes and a bottom
 * popup for batch download or save, collecting picks in mCurrentDataItems through the inner
 * adapter. Destination folders come back through onActivityResult, which starts the copy whose
 * outcome again arrives in handleServiceResult.
 */
package com.sina.weipan.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.OnNavigationListener;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener;
import com.actionbarsherlock.view.SubMenu;
import com.components.refreshlist.ListViewPro;
import com.components.refreshlist.ListViewPro.OnLastItemVisibleListener;
import com.components.refreshlist.ListViewPro.OnRefreshListener;
import com.sina.VDisk.R;
import com.sina.VDisk.wxapi.VDiskExtendObject;
import com.sina.utils.Constants;
import com.sina.weipan.activity.ShareFileActivity;
import com.sina.weipan.activity.SharePublicListActivity;
import com.sina.weipan.activity.VDiskCategorySelectDialog;
import com.sina.weipan.activity.VDiskDirActivity;
import com.sina.weipan.activity.hotfiles.HotFileActivity;
import com.sina.weipan.activity.hotfiles.HotFileAdapter;
import com.sina.weipan.activity.hotfiles.HotFileSearchActivity;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.pay.VIPPayActivity;
import com.sina.weipan.server.DownloadManager;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.AccessTokenKeeper;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.DialogUtils.OnItemClickListenerInterface;
import com.sina.weipan.util.DialogUtils.OnNegativeClickListenerInterface;
import com.sina.weipan.util.DialogUtils.OnPositiveClickListenerInterface;
import com.sina.weipan.util.ShareDialog;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageCache;
import com.sina.weipan.util.image.ImageFetcher;
import com.sina.weipan.util.image.ImageWorker;
import com.sina.weipan.util.net.NetworkUtil;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.VDiskAPI.FollowingStateEntry;
import com.ixsalix.net.VDiskAPI.ShareEntry;
import com.ixsalix.net.VDiskAPI.VDiskEntry;
import com.ixsalix.net.VDiskAPI.WeiBoUserEntry;
import com.ixsalix.net.exception.VDiskException;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives engine callbacks as VDFetchDataEventHandler, category picks from the category dialog,
 * and action-bar list navigation picks, all on this one fragment.
 */
public class SharePublicListFragment extends BaseFragment implements 
		VDFetchDataEventHandler, VDiskListFragment.VDiskCategorySelectListener, OnNavigationListener  {

	/**
	 * The list puts mHeadView at position 0 outside selection mode, so item click positions are
	 * shifted by one there.
	 */
	private ListViewPro lv;
	private View mFootView;
	private View mHeadView;
	/**
	 * Tracks whether mHeadView is detached; selection mode removes it and updateActionBarState
	 * puts it back.
	 */
	private boolean mHeaderViewRemoved;
	/**
	 * Backing list of the adapter; page 1 results replace it, later pages are appended.
	 */
	private ArrayList<ShareEntry> mListItems;
	/**
	 * Entries picked in selection mode; batch download and batch save read from it, and the batch
	 * save result is compared against its size.
	 */
	private ArrayList<ShareEntry> mCurrentDataItems = new ArrayList<ShareEntry>();
	private VDiskEngine mFDService;
	private SharepublicSelectionAdapter mAdapter;
	private View mEmptyView;
	private RelativeLayout rootLayout;
	/**
	 * True while mFootView is not attached to the list, so code re-adds it only when needed and
	 * never twice.
	 */
	private boolean mFooterViewRemoved;
	private static final String TAG = SharePublicListFragment.class.getSimpleName();
	private static final int PAGE_SIZE = 10;
	/**
	 * One-based number of the next page to fetch; reset to 1 by refreshList and advanced only when
	 * a page returns entries.
	 */
	private int mPageIndex = 1;
	/**
	 * Turns false once a page comes back empty, which stops loadNextPage until the next refresh.
	 */
	private boolean mHasMoreData = true;
	/**
	 * mRefreshing and mLoadNext act as a lock: while either is true no new list request is issued,
	 * and handleServiceResult clears both.
	 */
	private boolean mRefreshing = false;
	private boolean mLoadNext = false;
	private TextView mShareCount;
	private ImageView mSharerHead;
	private LinearLayout mFollowState;
	private TextView mFollowText;
	private boolean hasFollowed = false;
	private String sina_uid = "";
	private String weibo_name = "未知";
	private String weibo_head = "";
	private long count_public = 0;
	private ShareEntry mCurrentShareFile = null;
	/**
	 * Request codes route asynchronous engine results in handleServiceResult and activity results
	 * in onActivityResult; each value must stay unique across both paths.
	 */
	private static final int REQUSET_SHARE_PUBLIC_LIST = 2;
	private static final int REQUEST_DO_FOLLOW_NEW = 4;		
	private static final int REQUEST_DO_FOLLOW_DELETE = 5;
	private static final int REQUEST_SAVE_DIR = 3;
	private static final int REQUEST_SAVE_TO_VDISK = 1;
	private static final int REQUEST_BATCH_SAVE_TO_VDISK = 17;
	private static final int REQUEST_BATCH_SAVE = 18;
	private static final int REQUEST_BATCH_SAVE_DIR = 49;
	private ProgressDialog mLoading;
	private LinearLayout mBatchDownload;
	/**
	 * Non-null exactly while selection mode is active; many handlers branch on this instead of on
	 * a real ActionMode.
	 */
	private ActionModeCallback mActionMode;
	private VDiskDB vDiskDB;
	private boolean isVip = false;
	
	/**
	 * 0 means no category filter; values above 0 are category positions, shown in the action-bar
	 * list at index mFileType - 1.
	 */
	private int mFileType = 0;
	private static final String SEARCH_SORT_ORDER_TIME = "content_id";
	private static final String SEARCH_SORT_ORDER_COUNT_DOWNLOAD = "count_download";	
	private String mSortType = SEARCH_SORT_ORDER_TIME;
	/**
	 * 0 sorts by content_id (time), any other choice by count_download; the value is also the
	 * preselected index in the sort dialog.
	 */
	private int mSortOrder = 0;
	private ArrayAdapter<String> mCategoryAdapter;
	
	private LinearLayout ivVipHonour;
	
	public static Fragment newInstance() {
		return new SharePublicListFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFDService = VDiskEngine.getInstance(getActivity());
		vDiskDB = VDiskDB.getInstance(getActivity());
		// All sharer data comes from the hosting activity's intent, so this fragment needs those
		// extras present before onCreateView reads them.
		sina_uid = getActivity().getIntent().getStringExtra("sina_uid");
		weibo_name = getActivity().getIntent().getStringExtra("weibo_name");
		weibo_head = getActivity().getIntent().getStringExtra("weibo_head");
		hasFollowed = getActivity().getIntent().getBooleanExtra("following", false);
		count_public = getActivity().getIntent().getLongExtra("count_public", 0);
		isVip = getActivity().getIntent().getBooleanExtra("isVip", false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.share_public_list_new, container, false);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl_root);
		lv = (ListViewPro)view.findViewById(R.id.lv);
		
		// Pull-to-refresh always restarts from page 1; refreshList ignores the request if a load
		// is already running.
		lv.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshList();
			}
		});
		
		// Reaching the bottom loads the next page, except in selection mode, where the footer is
		// dropped so no paging starts while items are being checked.
		lv.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				Logger.d(TAG, "onLastItemVisible footerViewRemoved: " + mFooterViewRemoved);
				if (mActionMode != null) {
					if (mFootView.isShown()) {
						lv.removeFooterView(mFootView);
						mFooterViewRemoved=true;
					}
					return;
				}
				loadNextPage();
			}
		});
		
		// The empty/error view is not set as the list's empty view; showEmptyView adds it as a
		// footer, and tapping it retries the load.
		mEmptyView = getActivity().getLayoutInflater().inflate(R.layout.vdisk_error_info_view, null);
		mEmptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mEmptyView.findViewById(R.id.ll_vdisk_error_info).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.d(TAG, "EmptyView onClick");
				refreshList();
			}
		});
		((ImageView)mEmptyView.findViewById(R.id.iv_vdisk_error_info_icon)).setImageResource(Utils.getResIdFromAttribute(getActivity(), 
				R.attr.super_man_no_network));
		((TextView)mEmptyView.findViewById(R.id.iv_vdisk_error_info_subtitle1)).setVisibility(View.GONE);
		((TextView)mEmptyView.findViewById(R.id.iv_vdisk_error_info_title)).setText(R.string.tv_vdisk_error_info_title_no_network);	
		
		
		// The adapter holds this same list instance, so changes to mListItems followed by
		// notifyDataSetChanged reach the screen.
		mListItems = new ArrayList<ShareEntry>();
		mAdapter = new SharepublicSelectionAdapter(this, mListItems, 2, true, true, false);
		
		mFootView = getActivity().getLayoutInflater().inflate(R.layout.recommend_hotfile_list_foot, null);
		mHeadView = getActivity().getLayoutInflater().inflate(R.layout.share_public_list_header_new, null);
		// The header is added before setAdapter below, which keeps header setup in the order
		// ListView requires on older platform versions.
		lv.addHeaderView(mHeadView);
		mHeaderViewRemoved = false;

		TextView tv_sharer_name = (TextView)mHeadView.findViewById(R.id.tv_sharer_name);
		tv_sharer_name.setText(weibo_name);
		mShareCount = (TextView)mHeadView.findViewById(R.id.tv_sharer_files_number);
		mShareCount.setText("分享文件数 : " + String.valueOf(count_public));
		mSharerHead = (ImageView)mHeadView.findViewById(R.id.iv_sharer_head);
		mFollowText = (TextView)mHeadView.findViewById(R.id.tv_follow_state);
		mFollowState = (LinearLayout)mHeadView.findViewById(R.id.ll_follow_state);
		// Hides the follow button when the signed-in account is the sharer; INVISIBLE keeps its
		// layout space, unlike GONE.
		if(AccessTokenKeeper.getSinaUid(getActivity()).equals(sina_uid)){
			mFollowState.setVisibility(View.INVISIBLE);
		}
		
		ivVipHonour = (LinearLayout) mHeadView.findViewById(R.id.iv_vip_honour);
		ivVipHonour.setOnClickListener(new OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				UserReport.onEvent(getActivity(), "vip_share_sharer_vip_text_click");		
				Prefs.setVIPNewTipState(getActivity(), true);		
				startActivity(new Intent(getActivity(), VIPPayActivity.class));		
			}
		});
		if (isVip) {
        	ivVipHonour.setVisibility(View.VISIBLE);
        } else {
        	ivVipHonour.setVisibility(View.GONE);
        }
		
		// The click picks unfollow or follow from the current local flag; the flag itself changes
		// only when the engine reply arrives in handleServiceResult.
		mFollowState.setOnClickListener(new OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				if(hasFollowed){
					UserReport.onEvent(getActivity(), "hot_share_sharer_follow_cancel");
					FollowDelete();
				}else{
					UserReport.onEvent(getActivity(), "hot_share_sharer_follow");
					FollowNew();
				}
			}
		});		
		updateFollowState(hasFollowed);		
			// Adapter set after the header was attached, so the header shows above the rows.
			lv.setAdapter(mAdapter);
			lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position,
									long id) {
					// In selection mode the header is removed, so list positions match mListItems
					// indexes directly; otherwise position 0 is the header and entries start at 1.
					if(mActionMode != null) {		
						if(position>=0 && position<mListItems.size()){
								mAdapter.toggleChecked(position, view);
						}
					} else {
						if(position>=1 && position<(mListItems.size()+1)){
							// Position 1 maps to mListItems index 0; storing the entry here lets
							// the save, download and share methods act on it later.
							mCurrentShareFile = mListItems.get(position-1);
							clickSharerFile(mCurrentShareFile);
							SharePubliclistItemClick(position);	
						}	
					}	
				} 
				
			});
		
		updateSharerHead(weibo_head);
	
		return view;	
	}
	
	/**
	 * Sends one analytics event per tap: a folder event, or for a file the first matching type in
	 * the order document, image, video, music, others, archive, and no type event when none match.
	 */
	private void clickSharerFile(ShareEntry entry) {
		UserReport.onEvent(getActivity(), "hot_share_sharer_file");
		if(!entry.isDir) {
			String name = entry.name;
			if(TypeUtils.isDocument(name)) {
				UserReport.onEvent(getActivity(), "hot_share_sharer_file_document");
			} else if(TypeUtils.isImageFile(name)) {
				UserReport.onEvent(getActivity(), "hot_share_sharer_file_picture");
			} else if(TypeUtils.isVideo(name)) {
				UserReport.onEvent(getActivity(), "hot_share_sharer_file_video");
			} else if(TypeUtils.isMusic(name)) {
				UserReport.onEvent(getActivity(), "hot_share_sharer_file_music");
			} else if(TypeUtils.isOthers(name)) {
				UserReport.onEvent(getActivity(), "hot_share_sharer_file_others");
			} else if(TypeUtils.isZipFile(name)) {
				UserReport.onEvent(getActivity(), "hot_share_sharer_file_archive");
			}
		} else {
			UserReport.onEvent(getActivity(), "hot_share_sharer_file_folder");
		}
	}
	
	/**
	 * Besides updating the button, it sets the activity result to a copy of the launch intent with
	 * the new following flag, so the caller can read the latest state when this screen closes.
	 */
	private void updateFollowState(boolean hasFollowed)
	{
		Intent intent = new Intent(getActivity().getIntent());
		intent.putExtra("following", hasFollowed);
        getActivity().setResult(Activity.RESULT_OK, intent);
        
        if(hasFollowed){        	        	
        	mFollowText.setText(getActivity().getString(R.string.btn_has_follow_label));
        	Drawable drawable = getActivity().getResources().
        		getDrawable(Utils.getResIdFromAttribute(getSherlockActivity(), R.attr.share_public_follow_ok));
        	mFollowText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        else {        
        	mFollowText.setText(getActivity().getString(R.string.btn_do_follow_label));
        	Drawable drawable = getActivity().getResources().
            		getDrawable(Utils.getResIdFromAttribute(getSherlockActivity(), R.attr.share_public_follow_add));
        	mFollowText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
	}
	
    /**
     * Follow and unfollow are fire-and-forget requests; results arrive under REQUEST_DO_FOLLOW_NEW
     * or REQUEST_DO_FOLLOW_DELETE, and no request is sent offline.
     */
    private void FollowNew() {
    	if(NetworkUtil.isNetworkAvailable(getActivity())){
	    	VDiskEngine mFDService = VDiskEngine.getInstance(getActivity());
	    	
	       	mFDService.doFollowNew(this, REQUEST_DO_FOLLOW_NEW, null, sina_uid);
    	}else{
			com.sina.weipan.util.Utils.showToastString(getActivity(),getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
    	}
    }
    
    private void FollowDelete() {
    	if(NetworkUtil.isNetworkAvailable(getActivity())){
	       	VDiskEngine mFDService = VDiskEngine.getInstance(getActivity());
	    	mFDService.doFollowDelete(this, REQUEST_DO_FOLLOW_DELETE, null, sina_uid);
    	}else{
			com.sina.weipan.util.Utils.showToastString(getActivity(),getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
    	}
    }
    
    /**
     * Loads the avatar only when a URL is present; the worker is built per call and shares the
     * thumbnail cache name with other image loads.
     */
    private void updateSharerHead(String img_url){
    	
    	if (!TextUtils.isEmpty(img_url)) {
		    
		    ImageWorker mImageWorker = new ImageFetcher(getActivity(), 180);
		    mImageWorker.setImageCache(new ImageCache(getActivity(), "vdisk_thumnail"));
		    mImageWorker.setLoadingImage(R.drawable.icon_vdisk);
		    mImageWorker.setImageFadeIn(false);
		    mImageWorker.loadImage(img_url, mSharerHead,true);
    	}

    }
    
	/**
	 * Paging entry point used by onLastItemVisible.
	 */
	private void loadNextPage() {
		Logger.d(TAG, "loadNextPage mPageIndex:" + mPageIndex + ", mRefreshing: " + mRefreshing
				+ ", mLoadNext: " + mLoadNext + ", mHasMoreData: " + mHasMoreData);
		// Only one list request may be in flight, and none after the last page: with PAGE_SIZE 10
		// and mPageIndex 3 this fetches entries 21 to 30 of the current filter and sort.
		if (!mRefreshing && !mLoadNext && mHasMoreData) {
			mRefreshing = false;
			mLoadNext = true;
			// The plain per-user call serves the default view; any category or non-default sort
			// needs the call that takes file type and sort field.
			if(mFileType == 0 && mSortOrder == 0) {
				mFDService.getSharePublicList4User(this, REQUSET_SHARE_PUBLIC_LIST, mPageIndex, PAGE_SIZE, sina_uid, null);
			} else {
				mFDService.getSharePublicListItems(this, REQUSET_SHARE_PUBLIC_LIST, mPageIndex, PAGE_SIZE, sina_uid, mFileType, mSortType, null);
			}			
			// Re-shows the loading footer if an earlier empty page, error or selection mode had
			// removed it.
			if (mFooterViewRemoved) {
				Logger.d(TAG, "loadNextPage addFooterView, mPageIndex: " + mPageIndex);
				lv.addFooterView(mFootView);
				mFooterViewRemoved = false;
			}

		}
	}
	
	/**
	 * Opens the detail screen for one file, passing the sharer's name, share count and avatar as a
	 * WeiBoUserEntry plus the entry itself; position is a list position, hence the minus one for
	 * the header.
	 */
	protected void SharePubliclistItemClick(int position) {
		Intent intent = new Intent();	
		Map<String, Object> dataArray = new HashMap<String, Object>();

		dataArray.put("screen_name", weibo_name);
		dataArray.put("count_public", count_public);		
		dataArray.put("avatar_large",weibo_head);
		WeiBoUserEntry weiboUserEntry = new WeiBoUserEntry(dataArray);
		intent.putExtra("weiboUserEntry",weiboUserEntry);
		intent.putExtra("HotFileInfo", (Serializable) mAdapter.getItem(position-1));
		intent.setClass(getActivity(), HotFileActivity.class);
		intent.putExtra("class-name", SharePublicListActivity.class.getName());
		startActivity(intent);	
	}
	
	/**
	 * Starts the folder picker; the chosen folder returns in onActivityResult under
	 * REQUEST_SAVE_DIR, which then copies mCurrentShareFile there.
	 */
	public void shareFileSave() {
		if(NetworkUtil.isNetworkAvailable(getActivity())){
			startActivityForResult(new Intent(getActivity(), VDiskDirActivity.class), REQUEST_SAVE_DIR);
		}else{
			Utils.showToast(getActivity(), R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Opens an existing local copy matched by name, hashes and size if one exists, else queues a
	 * download; nothing happens when no file has been chosen yet.
	 */
	public void shareFileDownload() {
		if(NetworkUtil.isNetworkAvailable(getActivity())){
			if(mCurrentShareFile != null){
				File localFile = DownloadManager.getLocalFile(getActivity(), 
						mCurrentShareFile.name, mCurrentShareFile.md5, mCurrentShareFile.sha1, mCurrentShareFile.bytes);
				if(localFile != null && localFile.exists()){
					DownloadManager.openFile(localFile,
							false, getActivity(), mCurrentShareFile);
				}else{
					DownloadEntry mEntry = DownloadEntry.valueOf(mCurrentShareFile, "1");
					DownloadManager.getInstance().initDownloadFile(vDiskDB, getActivity(), mEntry, false);
				}
			}
		}else{
			Utils.showToast(getActivity(), R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Builds the share text from the folder or file template and passes link and type to the share
	 * screen; the thumbnail URL is added only for image files that have one.
	 */
	public void share2Weibo() {
		// Share file to weibo
		String status;
		if(mCurrentShareFile.isDir) {
			status = String.format(getString(R.string.share_dir_content_front_label), mCurrentShareFile.name);
		} else {
			status = String.format(getString(R.string.share_file_content_front_label), mCurrentShareFile.name);
		}
		
		Intent intent = new Intent(getActivity(),ShareFileActivity.class);
		intent.putExtra("status", status);
		intent.putExtra("isDir", mCurrentShareFile.isDir);
		intent.putExtra("link", mCurrentShareFile.link);
		
		if(TypeUtils.isImageFile(mCurrentShareFile.name) &&  
				mCurrentShareFile.existsThumbnail()) {
			intent.putExtra(Constants.IMAGE_THUMBNAIL_URL, mCurrentShareFile.thumbnail);
		}
		startActivity(intent);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.d(TAG, "onActivityCreated");
		// Starts unfiltered and loads page 1 once the activity exists, since refreshList needs the
		// activity for the network check and the engine call.
		mFileType = 0;
		refreshList();
	}
	
	/**
	 * Reloads from page 1 with the current filter and sort; called on create, pull, empty-view
	 * tap, back from a category and any filter or sort change.
	 */
	public void refreshList() {
		Logger.d(TAG, "refreshList mRefreshing: " + mRefreshing + ", mLoadNext: " + mLoadNext);
		// A refresh started while a page is loading is dropped, not queued.
		if (mRefreshing || mLoadNext) {
			return;
		}
		// Offline, the toast and no-network view show but the guards stay clear, so a later tap
		// can retry.
		if(!NetworkUtil.isNetworkAvailable(getActivity())){
			Utils.showToast(getActivity(), R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
			showNoNetWorkView();
		} else {
			// Resetting paging state before the request means the result handler treats the reply
			// as page 1 and clears the old rows.
			mRefreshing = true;
			mLoadNext = false;
			mPageIndex = 1;
			mHasMoreData = true;
			setLoadingState(mRefreshing);
			// The footer is hidden during a full reload and returns only when a page brings
			// entries.
			lv.removeFooterView(mFootView);
			mFooterViewRemoved = true;
			hideEmptyView();
			lv.setRefreshing();
			updateSharerHead(weibo_head);
			if(mFileType == 0 && mSortOrder == 0) {
				mFDService.getSharePublicList4User(this, REQUSET_SHARE_PUBLIC_LIST, mPageIndex, PAGE_SIZE, sina_uid, null);
			} else {
				mFDService.getSharePublicListItems(this, REQUSET_SHARE_PUBLIC_LIST, mPageIndex, PAGE_SIZE, sina_uid, mFileType, mSortType, null);
			}
			
		}
	}
	
	@Override
	public void handleServiceResult(int requestCode, int errCode, Object data, Bundle session) {
		// Results can arrive after the fragment has left its activity; every branch below needs
		// the activity, so they are dropped then.
		if(getActivity() == null){
			return;
		}
		switch(requestCode) {
		case REQUSET_SHARE_PUBLIC_LIST:		
			if(errCode == 0) {
				Logger.d(TAG, "handleServiceResult mPageIndex: " + mPageIndex);
				// Page 1 replaces the list; clearing happens only on a successful reply so an
				// error keeps the rows already shown.
				if (mPageIndex == 1) {
					mListItems.clear();
				}
				VDiskAPI.Pager<ShareEntry> entries = (VDiskAPI.Pager<ShareEntry>) data;
				if (!entries.data.isEmpty()) {
					hideEmptyView();
					// Removing before adding keeps a single footer and places it after any other
					// footer view.
					if (mFooterViewRemoved) {
						lv.removeFooterView(mFootView);
						lv.addFooterView(mFootView);
						mFooterViewRemoved = false;
					}
					mListItems.addAll(entries.data);
					mAdapter.notifyDataSetChanged();
					if (mPageIndex == 1) {
						lv.setSelection(0);
					}
					// The index advances only on non-empty pages: a page of 10 at index 1 moves it
					// to 2, and the next scroll to the end requests page 2.
					mPageIndex++;
					// The header count shows the server total only for the unfiltered default
					// view, where it is the sharer's whole share count.
					if(mFileType == 0 && mSortOrder == 0) {
						mShareCount.setText("分享文件数 : " + String.valueOf(entries.total));
					}
				} else {
					// An empty page ends paging; on page 1 it means nothing matches, so the empty
					// view explains whether the sharer has no shares or none of the chosen
					// category.
					mHasMoreData = false;
					if (mPageIndex == 1) {
						lv.removeFooterView(mFootView);
						mFooterViewRemoved = true;
						if(mFileType == 0) {
							mShareCount.setText("分享文件数 : 0");
							showNoShareView();
						} else {
							showNoShareTypeView();
						}
						mAdapter.notifyDataSetChanged();
					} else {
						// no more data to load
						Logger.d(TAG, "lv.removeFooterView(mFootView)");
						lv.removeFooterView(mFootView);
						mFooterViewRemoved = true;
					}
				}
			} else {
				// On failure the footer goes away; the no-network view appears only when the first
				// page failed, so rows from earlier pages stay visible.
				Logger.d(TAG, "no network and mpageindex = " + mPageIndex);
				VDiskException.toastErrMessage(getActivity(), errCode);
				lv.removeFooterView(mFootView);
				mFooterViewRemoved = true;
				if (mPageIndex == 1) {					
					showNoNetWorkView();
				}
			}
			// Clearing the guards after every outcome, success or failure, is what lets the next
			// refresh or page request start.
			lv.onRefreshComplete(mRefreshing);		
			mRefreshing = false;
			setLoadingState(mRefreshing);
			mLoadNext = false;
			break;
		case REQUEST_DO_FOLLOW_NEW:
			if(errCode == 0) {
				FollowingStateEntry fentry = (FollowingStateEntry) data;        		      		
				// The server's success field decides the flag; a reply without success leaves the
				// user not following.
				if(fentry.success){
					Utils.showToast(getActivity(), R.string.success_to_do_follow_label, Toast.LENGTH_SHORT);
					hasFollowed = true;
				}else{	
					hasFollowed = false;
				}
				// After the UI update a local broadcast tells other screens in the app to refresh
				// their follow state.
				updateFollowState(hasFollowed);
				
				// Notify Fragment to update follow state;
        		Intent intent = new Intent();
        		intent.setAction(Constants.SUBCRIBE_RECOMMONDED_FILE);
        		LocalBroadcastManager.getInstance(getActivity()).
        					sendBroadcast(intent);
			}else{
				VDiskException.toastErrMessage(getActivity(), errCode);
			}
			break;
		case REQUEST_DO_FOLLOW_DELETE:
			if(errCode == 0) {
				FollowingStateEntry fentry = (FollowingStateEntry) data;        		      		
				// Mirror of the follow case: only a successful reply clears the flag, otherwise
				// the user stays following.
				if(fentry.success){
					Utils.showToast(getActivity(), R.string.success_to_cancle_follow_label, Toast.LENGTH_SHORT);
					hasFollowed = false;
				}else{
					hasFollowed = true;
				}
				updateFollowState(hasFollowed);	
				// Notify Fragment to update follow state;
        		Intent intent = new Intent();
        		intent.setAction(Constants.SUBCRIBE_UNRECOMMONDED_FILE);
        		LocalBroadcastManager.getInstance(getActivity()).
        					sendBroadcast(intent);
			}else{
				VDiskException.toastErrMessage(getActivity(), errCode);
			}
			break;
		case REQUEST_SAVE_TO_VDISK:
			if(errCode == 0) {
				// The session bundle carries the destination folder chosen in onActivityResult,
				// which goes out in the success broadcast together with the copied entry.
				VDiskEntry entry = (VDiskEntry) data;
				if(entry.isDir){
					com.sina.weipan.util.Utils.showToast(getActivity(), R.string.save_to_vdisk_dir_success, Toast.LENGTH_SHORT);
				}else{
					Utils.showToast(getActivity(), R.string.save_to_vdisk_success, Toast.LENGTH_SHORT);
				}
				Intent intent = new Intent("com.sina.weipan.action.SAVE_TO_VDISK_SUCCESS_ACTION");
				intent.putExtra("path", session.getString("path"));
				intent.putExtra("entry", (Parcelable) entry);
				getActivity().sendBroadcast(intent);
			}else{
				VDiskException.toastErrMessage(getActivity(), errCode);
			}
			break;
		case REQUEST_BATCH_SAVE_TO_VDISK:
			if(errCode == 0) {
				Toast.makeText(getActivity(), "批量保存全部成功", Toast.LENGTH_LONG).show();
			}else{
				VDiskException.toastErrMessage(getActivity(), errCode);
			}
			// mLoading is the progress dialog that onActivityResult shows before a batch request,
			// so it must exist when this result arrives.
			mLoading.dismiss();
			break;
		case REQUEST_BATCH_SAVE:
			List<VDiskEntry> vdiskEntries = (List<VDiskEntry>)data;
			String errMsg = "";
			// Judges the batch by how many entries came back against how many were selected: 5 of
			// 5 is full success, 0 is total failure, 3 of 5 is partial.
			if(vdiskEntries.size() == mCurrentDataItems.size()){
				errMsg = "批量保存全部成功";
			}else if(vdiskEntries.size() == 0){
				errMsg = "批量保存全部失败";
			}else{
				errMsg = "批量保存部分成功";
		    }
			Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
			mLoading.dismiss();
			break;
		}
		
	}
	
	/**
	 * The three show methods only swap the icon and title of the shared empty view and then attach
	 * it as a footer.
	 */
	private void showNoNetWorkView() {
		ImageView mErrorView = (ImageView)mEmptyView.findViewById(R.id.iv_vdisk_error_info_icon);
		mErrorView.setImageResource(Utils.getResIdFromAttribute(getActivity(), 
				R.attr.super_man_no_network));
		TextView mErrorSubTitleView = (TextView)mEmptyView.findViewById(R.id.iv_vdisk_error_info_title);
		mErrorSubTitleView.setText(R.string.tv_vdisk_error_info_title_no_network);
		showEmptyView();
	}
	
	private void showNoShareView() {
		ImageView mErrorView = (ImageView)mEmptyView.findViewById(R.id.iv_vdisk_error_info_icon);
		mErrorView.setImageResource(Utils.getResIdFromAttribute(getActivity(), 
				R.attr.super_man_empty_share));
		TextView mErrorSubTitleView = (TextView)mEmptyView.findViewById(R.id.iv_vdisk_error_info_title);
		mErrorSubTitleView.setText(R.string.tv_vdisk_error_info_title_share_public_empty);
		showEmptyView();
	}
	
	private void showNoShareTypeView() {
		ImageView mErrorView = (ImageView)mEmptyView.findViewById(R.id.iv_vdisk_error_info_icon);
		mErrorView.setImageResource(Utils.getResIdFromAttribute(getActivity(), 
				R.attr.super_man_empty_share));
		TextView mErrorSubTitleView = (TextView)mEmptyView.findViewById(R.id.iv_vdisk_error_info_title);
		mErrorSubTitleView.setText(R.string.tv_vdisk_error_info_title_share_public_type_empty);
		showEmptyView();
	}
	
	/**
	 * Removing first when already visible keeps the empty view from being attached twice; footer
	 * dividers are turned off while it shows.
	 */
	private void showEmptyView() {
		if (mEmptyView.isShown()) {
			hideEmptyView();
		}		
		lv.setFooterDividersEnabled(false);
		lv.addFooterView(mEmptyView);
	}
	
	private void hideEmptyView() {
		lv.removeFooterView(mEmptyView);
		lv.setFooterDividersEnabled(true);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String name = null;
		switch(requestCode) {
		case REQUEST_SAVE_DIR:
			if(resultCode == Activity.RESULT_OK) {
				// The file name comes from the tapped entry, or else from the object passed in the
				// launch intent when no entry was chosen.
				if(mCurrentShareFile != null) {
					name = mCurrentShareFile.name;
				} else {
					VDiskExtendObject obj = getVDiskExtendObject();
					if(obj != null) {
						name = obj.filename;
					}
				}
				String path = data.getStringExtra("path");
				Bundle session = new Bundle();
				session.putString("path", path);
				// Joins folder and name with exactly one slash: "/docs" and "a.txt" give
				// "/docs/a.txt", and "/" gives "/a.txt".
				String res = path + (path.endsWith("/") ? "" : "/") + name;
				Logger.d(TAG, "request save dir result ok, dir: " + path + ", path: " + res);
				VDiskEngine.getInstance(getActivity()).copyPublicOrDirectFileToVDisk(this, REQUEST_SAVE_TO_VDISK, 
						mCurrentShareFile != null ? mCurrentShareFile.copy_ref : null, res, null, session);
			}
			break;
		case REQUEST_BATCH_SAVE_DIR:
			if(resultCode == Activity.RESULT_OK){
				String path = data.getStringExtra("path");
				Bundle session = new Bundle();
				session.putString("path", path);
				// The dialog stays up until handleServiceResult gets REQUEST_BATCH_SAVE and
				// dismisses it; it can be cancelled by the user.
				mLoading = ProgressDialog.show(getActivity(), "", "批量保存中，请稍候", true, true);
				VDiskEngine.getInstance(getActivity()).batchCopyPublicFileToVDisk(this, REQUEST_BATCH_SAVE, false,
						mCurrentDataItems, path, session);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private VDiskExtendObject getVDiskExtendObject() {
		return (VDiskExtendObject) getActivity().getIntent().getSerializableExtra("mVDiskExtendObject");
	}
	
	@Override
	public boolean onBackPressed() {
		// Back steps out one level: first selection mode, then a category filter (reset and
		// reload), and only then closes the activity.
		if (mActionMode != null) {
			mActionMode.onDestroyActionMode(null);
		} else {
			if(mFileType != 0) {
				mFileType = 0;
				updateActionBarState();
				refreshList();
			} else {
				getActivity().finish();
				return super.onBackPressed();
			}
		}
		return true;
	}
	
	@Override
	public void onKeyUp() {
		super.onKeyUp();
		// A key release opens the more submenu, but not in selection mode or while a list load is
		// running.
		if (mMenu != null && mActionMode == null && !mRefreshing && !mLoadNext) {
			mMenu.performIdentifierAction(mMoreSubMenu.getItem().getItemId(), 0);
		}
	}
	
	public void setCurrentFileInfo(ShareEntry ele) {
		mCurrentShareFile = ele;
	}

	/**
	 * Selection mode is entered by calling the callback directly with null mode and menu, so the
	 * callback must not use those arguments.
	 */
	public void startActionMode() {
		if (mActionMode == null) {
			// Fast scroll is turned off while checkboxes are shown.
			lv.setFastScrollEnabled(false);
			mActionMode = new ActionModeCallback();
			mActionMode.onCreateActionMode(null, null);
			updateActionBarState();
			mAdapter.notifyDataSetChanged();
		}
	}
	
	Menu mMenu;
	SubMenu mMoreSubMenu;
	MenuItem mMoreMenuItem;
	MenuItem mShareMenuItem;
	MenuItem mProgressMenuItem;
	MenuItem mMenuEditSelectAll;
	
	/**
	 * Sets title, navigation mode and header for one of three states: selection mode, a category
	 * filter, or the default view.
	 */
	private void updateActionBarState() {
		ActionBar ab = getSherlockActivity().getSupportActionBar();
		
		if (mActionMode != null) {
			ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			ab.setDisplayShowTitleEnabled(true);
			ab.setTitle(String.format("已选定%d个", 0));
			ab.setDisplayShowHomeEnabled(false);
			
			// In selection mode the header is removed so list positions line up with adapter
			// indexes for toggleChecked.
			lv.removeHeaderView(mHeadView);
			mHeaderViewRemoved = true;
		} else {
			if(mFileType > 0) {
				ab.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
				// The action-bar list shows categories from index 0, so mFileType 3 selects item
				// 2; callbacks are reset only when the selection differs, to avoid a needless
				// navigation event.
				if(ab.getSelectedNavigationIndex() != mFileType-1) {
					ab.setListNavigationCallbacks(mCategoryAdapter, this);
					ab.setSelectedNavigationItem(mFileType-1);
				}
				ab.setDisplayShowTitleEnabled(false);
				ab.setDisplayShowHomeEnabled(true);
				ab.setLogo(R.drawable.home_up_blank_icon);
				// The adapter is detached around addHeaderView because older ListView versions
				// accept a header only while no adapter is set.
				if(mHeaderViewRemoved && !mHeadView.isShown()) {
					lv.setAdapter(null);
					lv.addHeaderView(mHeadView);
					mHeaderViewRemoved = false;
					lv.setAdapter(mAdapter);
				}
			} else {
				ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				ab.setDisplayShowTitleEnabled(true);
				ab.setTitle("个人分享主页");
				ab.setDisplayShowHomeEnabled(false);
				if(mHeaderViewRemoved && !mHeadView.isShown()) {
					lv.setAdapter(null);
					lv.addHeaderView(mHeadView);
					mHeaderViewRemoved = false;
					lv.setAdapter(mAdapter);
				}
			}
		}
		
		// Up navigation is enabled in every state; the home item is handled as back in
		// onOptionsItemSelected.
		ab.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.share_public, menu);
		mMenu = menu;

		mMenuEditSelectAll = menu.findItem(R.id.edit_select_all);
		
		mProgressMenuItem = menu.findItem(R.id.refresh_loading);
		mShareMenuItem = menu.findItem(R.id.menu_share);
		
		// Search, category, sort and batch save live in one submenu; its item is kept in
		// mMoreMenuItem so loading and selection mode can disable or hide it.
		mMoreSubMenu= menu.addSubMenu(0, R.id.submenu_more, 0, "操作");
		mMoreSubMenu.add(0, R.id.menu_search, 0, getString(R.string.label_weipan_category_search)).
			setIcon(Utils.getResIdFromAttribute(getSherlockActivity(), R.attr.icon_action_weipan_category_search));
		mMoreSubMenu.add(0, R.id.menu_category, 0, getString(R.string.label_weipan_category_selection)).
			setIcon(Utils.getResIdFromAttribute(getSherlockActivity(), R.attr.icon_action_weipan_category_selection));
		mMoreSubMenu.add(0, R.id.menu_order, 0, getString(R.string.label_weipan_category_orderby)).
			setIcon(Utils.getResIdFromAttribute(getSherlockActivity(), R.attr.icon_action_weipan_category_orderby));
		mMoreSubMenu.add(0, R.id.menu_multiple_select, 0, "批量保存").
			setIcon(Utils.getResIdFromAttribute(getSherlockActivity(), R.attr.icon_action_weipan_category_multiple_select));
		

		mMoreMenuItem = mMoreSubMenu.getItem();
		mMoreMenuItem.setIcon(Utils.getResIdFromAttribute(getSherlockActivity(), R.attr.icon_action_home_category));
		mMoreMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mMoreMenuItem.setOnMenuItemClickListener(new OnMenuItemClickListener() {			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				UserReport.onEvent(getActivity(), "hot_share_profile_more");
				return false;
			} 
		
		});
		
		// The progress item shows an indeterminate spinner; setLoadingState shows it while a
		// refresh runs.
		mProgressMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			return onBackPressed();
			
		case R.id.menu_share: 			
			UserReport.onEvent(getActivity(), "hot_share_profile_share");
			ShareDialog.getInstance(getActivity()).showBottomSharePopupWindow(getView(), sina_uid, weibo_name, mSharerHead);
			break;
		case R.id.menu_multiple_select:
			UserReport.onEvent(getActivity(), "hot_share_sharer_batch_save");
			if(mListItems.isEmpty()) {
				Utils.showToast(getActivity(), R.string.actionbar_title_global_no_file_for_batch_save, Toast.LENGTH_SHORT);
			} else {
				startActionMode();
			}
			break;
		case R.id.menu_search:
			UserReport.onEvent(getActivity(), "hot_share_sharer_search");
			startSearch(null);
			break;
		case R.id.menu_category:
			UserReport.onEvent(getActivity(), "hot_share_sharer_category");
			onCategorySelectOper();
			break;
		case R.id.menu_order:
			UserReport.onEvent(getActivity(), "hot_share_sharer_sort");
			onSortOrderOper();
			break;
		case R.id.edit_select_all:
			// Select-all acts as a toggle: when every row is checked it clears all, otherwise it
			// checks all.
			if (mAdapter.isAllChecked()) {
				mAdapter.removeSelection();
			} else {
				mAdapter.checkAll();
			}
			updateEditBottomAllButton(mCurrentDataItems);
			break;
	    }
		
		return super.onOptionsItemSelected(item);
	}
	
	private void startSearch(String query) {
		Intent intent = new Intent();
		intent.putExtra("search", query);
		intent.putExtra("sina_uid", sina_uid);
		intent.putExtra("weibo_name", weibo_name);
		intent.setClass(getActivity(), HotFileSearchActivity.class);
		startActivity(intent);
	}
	
	/**
	 * The dialog's item clicks only change mSortOrder; the positive button maps it to a sort field
	 * and reloads, the negative button restores the value from before.
	 */
	private void onSortOrderOper() {
	  ArrayList<String> chooseList=new ArrayList<String>();		
	  String [] date_type= getResources().getStringArray(R.array.share_public_orderby_type_array);
	  int i;
	  for (i=0;i<date_type.length;i++)
	  	  chooseList.add(date_type[i]);
  
	  final int preType = mSortOrder;
	  DialogUtils.showChooseListDialog(getActivity(),
		   	   R.string.dialog_title_weipan_orderby,
		   	   chooseList,
				new OnPositiveClickListenerInterface(){
		
					@Override
					public void onClick() {
						// Order 0 maps to sorting by content_id, any other value to sorting by
						// download count.
						if(mSortOrder == 0) {
							mSortType = SEARCH_SORT_ORDER_TIME;
						} else {
							mSortType = SEARCH_SORT_ORDER_COUNT_DOWNLOAD;
						}
						refreshList();
					}
				},
				new OnNegativeClickListenerInterface(){
		
					@Override
					public void onClick() {
						mSortOrder = preType;
					}	
				},new OnItemClickListenerInterface(){
		
					@Override
					public void onClick(int pos) {
						mSortOrder = pos;
						Logger.d(TAG, "mSortOrder:" + mSortOrder);
					}
					
				},
				mSortOrder
	   		);
	}

	
	private void onCategorySelectOper() {
		try {
			
			Logger.d(TAG, "categorySelectDialog.show");
			// The adapter for the action-bar category list is built here, so updateActionBarState
			// can show it after a category is picked.
			VDiskCategorySelectDialog categorySelectDialog = 
					new VDiskCategorySelectDialog(getActivity(), 0);
			categorySelectDialog.setCategorySelectListener(this);
			categorySelectDialog.show();
			
			// category selection adapter in action bar
			mCategoryAdapter = new ArrayAdapter<String>(getActivity(), 
					R.layout.upload_choose_list, android.R.id.text1, 
					getResources().getStringArray(R.array.weipan_category_selecion_array));
			mCategoryAdapter.setDropDownViewResource(R.layout.upload_choose_dropdown_item);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCategorySelected(int position) {
		Logger.d(TAG, "onCategorySelected position:" + position);
		// A category dialog position goes straight into mFileType; the list reloads only when it
		// changed, but the action bar is updated either way.
		if(mFileType != position){
			Logger.d(TAG, "onCategorySelected mSelectedType: " + mFileType);
			mFileType = position;
			switchDataCategory();
		}
		updateActionBarState();
	}
	
	private void switchDataCategory() {
		refreshList();
	}
	
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		Logger.d(TAG, "onNavigationItemSelected itemPosition: " + itemPosition);
		Logger.d(TAG, "onNavigationItemSelected mSelectedType: " + mFileType);
		// Action-bar items start at 0 for the first category, so item 0 is file type 1; the same
		// type is not reloaded.
		if (mFileType != itemPosition + 1) {
			mFileType = itemPosition + 1;
			switchDataCategory();
		}
		return true;
	}
	
	private void setLoadingState(boolean refreshing) {
		// The menu items exist only after onCreateOptionsMenu; refreshList can run before that,
		// hence the null check.
		if (mProgressMenuItem != null) {
			mProgressMenuItem.setVisible(refreshing);
			mMoreMenuItem.setEnabled(!refreshing);
		}
	}
    public class ActionModeCallback implements ActionMode.Callback,OnClickListener {
    	private PopupWindow mEditPopupWindow;	
    	
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        	mMoreMenuItem.setVisible(false);        		
        	mMenuEditSelectAll.setVisible(true);        			       		
        	
			// The bottom popup is inflated once and reused on later entries into selection mode.
			if (mEditPopupWindow == null) {
				View BottomView = getActivity().getLayoutInflater().inflate(R.layout.hotfile_search_cab_edit, null);
				mEditPopupWindow = new PopupWindow(BottomView, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);	
				
				mBatchDownload = (LinearLayout) BottomView.findViewById(R.id.btn_download);
				mBatchDownload.setOnClickListener(this);
				BottomView.findViewById(R.id.btn_save).setOnClickListener(this);					
			}
			
			// A 60dp bottom margin on the root keeps the last rows from hiding behind the bottom
			// popup.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
					FrameLayout.LayoutParams.MATCH_PARENT);  
			lp.setMargins(0, 0, 0, Utils.dip2px(getActivity(), 60));
			rootLayout.setLayoutParams(lp); 
			
			ViewGroup view = (ViewGroup)getActivity().getWindow().getDecorView();
			mEditPopupWindow.showAtLocation(view.getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			
				
			lv.removeHeaderView(mHeadView);
			mHeaderViewRemoved = true;
			lv.removeFooterView(mFootView);
			mFooterViewRemoved = true;
        	// Drops any picks left over from listed entries so a new selection starts empty.
        	mCurrentDataItems.removeAll(mListItems);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        		
        	return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        	
        	// Clearing checks before the mode flag is nulled means the adapter redraws without
        	// checkboxes and updateActionBarState restores the header and default title.
        	mAdapter.removeSelection();
        	mActionMode = null;
        	updateActionBarState();
        	
        	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
					FrameLayout.LayoutParams.MATCH_PARENT);  
			lp.setMargins(0, 0, 0, 0);
			rootLayout.setLayoutParams(lp); 
			
			mMoreMenuItem.setVisible(true);
        	mMenuEditSelectAll.setVisible(false);        		        		
        	
        	mEditPopupWindow.dismiss();
        	lv.setFastScrollEnabled(false);
        }

		@Override
		public void onClick(View v) {
			for(ShareEntry e : mCurrentDataItems){
				Logger.i(TAG, "mCurrentDataItems.[n].name - " + e.name);
			}
			// Both batch buttons need a network and at least one pick; download goes straight to
			// the download manager, save first asks for a destination folder.
			if(!NetworkUtil.isNetworkAvailable(getActivity())){
				Utils.showToast(getActivity(), R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
			}else  if(mCurrentDataItems.size() == 0 ){
				Toast.makeText(getActivity(), "没有选择文件", Toast.LENGTH_LONG).show();
			}else{		
				switch(v.getId()){								
					case R.id.btn_download:
						DownloadManager.startDownloadAll(getActivity(), mCurrentDataItems);					
						break;						
					case R.id.btn_save:
						startActivityForResult(new Intent(getActivity(), VDiskDirActivity.class), REQUEST_BATCH_SAVE_DIR);
						break;
				}
			}
		}
		
    };
    
    /**
     * Disables batch download when any checked entry is a folder, checked over all adapter rows,
     * and re-enables it otherwise.
     */
    private void updateEditBottomAllButton(ArrayList<ShareEntry> mSelectionItems)
    {		
		boolean isDir = false;
		for(ShareEntry mEntry : mAdapter.getData())	
		{			
			if (mEntry.isDir && mEntry.isChecked)	
			{
				isDir = true;
				break;
			}
		}	
		if (isDir)
		{
			mBatchDownload.setEnabled(false);
			((ImageView)mBatchDownload.findViewById(R.id.downloadimage)).
						setImageResource(Utils.getResIdFromAttribute(getSherlockActivity(), 
								R.attr.edit_download_disenable));
			((TextView )mBatchDownload.findViewById(R.id.downloadtext)).
						setTextColor(Utils.getResDataFromAttribute(getSherlockActivity(), R.attr.popupTextColor));
		}
		else 
		{			
			mBatchDownload.setEnabled(true);
			((ImageView)mBatchDownload.findViewById(R.id.downloadimage)).
						setImageResource(Utils.getResIdFromAttribute(getSherlockActivity(), 
								R.attr.option_popup_download));
			((TextView )mBatchDownload.findViewById(R.id.downloadtext)).
						setTextColor(Utils.getResDataFromAttribute(getSherlockActivity(), R.attr.popupTextColor));

		}
    }
    
    
    private class SharepublicSelectionAdapter extends HotFileAdapter  {
    	
    	/**
    	 * Count of checked rows, kept in step by toggle, checkAll and removeSelection;
    	 * isAllChecked compares it with getCount.
    	 */
    	private int mCheckedCount = 0;

		public SharepublicSelectionAdapter(SharePublicListFragment ctx,
				List<ShareEntry> list, int type, boolean hasLogin,
				boolean needShowTime, boolean needShowOption) {
			super(ctx, list, type, hasLogin, needShowTime, needShowOption);
		}

		@Override
		public int getViewId() {
			return R.layout.hot_file_item_selection;
		}

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	View rowView = super.getView(position, convertView, parent);
        	CheckBox cb = (CheckBox) rowView.findViewById(R.id.checkBox);
        	// The checkbox is visible only in selection mode, and its state is read from the
        	// entry's isChecked so recycled rows show the right state.
        	if (mActionMode == null) {
        		cb.setVisibility(View.GONE);        		
        	} else {
        		cb.setVisibility(View.VISIBLE);        		
        	}
        	cb.setChecked(this.getItem(position).isChecked);
        	return rowView;
        }

        public List<ShareEntry> getData() {
        	return this.list;
        }
        
        public void toggleChecked(int position, View v) {        	
        	int viewtype = getItemViewType(position);        	
        	Logger.d(TAG, "viewType: " + viewtype + ", position: " + position);		
			ShareEntry item = getItem(position);
			Logger.d(TAG,"item_name " + item.name);
        	
        	// Flips the entry's own flag and writes the same value to the row's checkbox.
        	boolean isChecked = item.isChecked = !item.isChecked;
        	CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox);
        	cb.setChecked(isChecked);
        	if (isChecked) {
        		// The contains check keeps an entry from being added to the selection or counted
        		// twice.
        		if (!mCurrentDataItems.contains(item)) {
	        		mCheckedCount++;
	        		mCurrentDataItems.add(item);
        		}
        	} else {
        		mCheckedCount--;
	        	mCurrentDataItems.remove(item);
        	}
        	Logger.d(TAG, "toggleChecked mCheckedCount: " + mCheckedCount + ", isChecked: " + isChecked);
        	updateActionMenuSelectAllTitle(isAllChecked());
        	updateEditBottomAllButton(mCurrentDataItems);
        	updateCheckedCountShow();
        }
        
        public void removeChecked(ShareEntry item, boolean notify) {
        	if (item.isChecked) {
        		item.isChecked = false;
        		mCheckedCount--;
        		updateActionMenuSelectAllTitle(isAllChecked());
        		updateCheckedCountShow();
	        	if (notify) {
	        		notifyDataSetChanged();
	        	}
        	}
        }
        
        public void removeSelection() {
        	// remove all selected
        	for (ShareEntry item : list){
        		item.isChecked = false;
        	}
        	// Removes only the adapter's entries from the selection, then resets the count and the
        	// select-all title.
        	mCurrentDataItems.removeAll(list);
        	mCheckedCount = 0;
        	notifyDataSetChanged();
        	updateActionMenuSelectAllTitle(false);
        	updateCheckedCountShow();
		  }
		  
        public void checkAll() {
        	// select all
        	for (ShareEntry item : list){
        		item.isChecked = true;
        	}
        	// Removing before adding keeps entries that were already selected from appearing twice
        	// in the selection.
        	if(!mCurrentDataItems.isEmpty()){
        		mCurrentDataItems.removeAll(list);
        	} 
        	mCurrentDataItems.addAll(list);
  
        	// After checkAll the count equals getCount, so isAllChecked turns true and the title
        	// switches to cancel.
        	mCheckedCount = getCount();
        	notifyDataSetChanged();
        	updateActionMenuSelectAllTitle(true);
        	updateCheckedCountShow();
        }
        
        public boolean isAllChecked() {
        	return mCheckedCount == getCount();
        }
        
        /**
         * Shows how many rows are checked as the action-bar title.
         */
        private void updateCheckedCountShow() {
        	getSherlockActivity().getSupportActionBar().
        		setTitle(String.format("已选定%d个", mCheckedCount));
        }
        
        /**
         * The title offers cancel when all rows are checked and select-all otherwise.
         */
        private void updateActionMenuSelectAllTitle(boolean isAllSelected) {
        	(mMenuEditSelectAll).setTitle(isAllSelected ? "取消" : "全选");
        }
    } 
    
	
}
