/*
 * Shows the user's cloud-disk folder as a pull-to-refresh list or grid that share one adapter. It
 * moves into folders with a stack of saved listings, and runs batch download, share, move, delete
 * and rename from an edit mode driven by a bottom popup. Each request goes to VDiskEngine with a
 * request code and a session Bundle, and every reply comes back through handleServiceResult, which
 * dispatches on that code. Two lists are shared state: mVDiskDataList holds the whole folder
 * listing, and mCurrentDataItems holds the part shown for the chosen category in mSelectedItemPos,
 * which switchDataCategory rebuilds. When the stored install version is old, afterActivityCreated
 * first migrates downloaded files into a new directory layout on a background thread. Only after
 * that does init load the listing and restore the download and upload queues.
 */
package com.sina.weipan.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.activity.ArchiveFilePreviewActivity;
import com.sina.weipan.activity.HomeVDiskActivity;
import com.sina.weipan.activity.MainActivity;
import com.sina.weipan.activity.SearchVDiskActivity;
import com.sina.weipan.activity.VDiskCategorySelectDialog;
import com.sina.weipan.activity.VDiskDirActivity;
import com.sina.weipan.activity.VDiskNoticeDialog;
import com.sina.weipan.activity.upload.UploadListActivity;
import com.sina.weipan.adapter.HomeVDiskListFragmentAdapter;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.domain.LocalFileInfo;
import com.sina.weipan.domain.UploadTask;
import com.sina.weipan.domain.User;
import com.sina.weipan.domain.VersionInfo;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.pay.VIPPayActivity;
import com.sina.weipan.server.DownloadManager;
import com.sina.weipan.server.UploadManager;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.server.async.DownloadAsyncTask;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Umeng;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.NetworkUtil;
import com.sina.weipan.util.prefs.Prefs;
import com.sina.weipan.view.WeiPanFileGridItemView;
import com.sina.weipan.view.WeiPanFileItemView;
import com.ixsalix.android.VDiskAuthSession;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.RESTUtility;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.Version;
import com.ixsalix.net.exception.VDiskException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Stack;

/**
 * The fragment is its own listener for engine replies, edit-popup button clicks, cancelling the
 * batching dialog, the category dialog, the action-bar navigation list and pull-to-refresh on both
 * the list and the grid. Every one of these callbacks reads and writes the same fields, so the
 * order in which the callbacks run decides what is shown.
 */
public class HomeVDiskFragment extends
		VDiskListFragment implements VDFetchDataEventHandler, View.OnClickListener,
		DialogInterface.OnCancelListener, VDiskListFragment.VDiskCategorySelectListener, ActionBar.OnNavigationListener, PullToRefreshBase.OnRefreshListener{
	/**
	 * This code is used twice. It is the activity request code for the folder chooser started by
	 * batchMove. It is also the service request code of the BatchMoveTask result, which arrives in
	 * handleServiceResult. The two uses are told apart by the callback that receives them.
	 */
	public static final int BATCH_MOVE_REQUEST_CODE = 33;
	/**
	 * These lists are filled by the move button from mSelectedData: file names, folder names, and
	 * folder paths. They must keep their values until the chooser returns, because
	 * onActivityResult reads them to build the BatchMoveTask and its move count.
	 */
	private ArrayList<String> mDirList,mFileList,mDirPathList;
	private static final String TAG = HomeVDiskFragment.class.getSimpleName();
	/**
	 * Request codes for engine calls whose replies come back through handleServiceResult.
	 */
	private static final int REQUEST_DOWNLOAD_QUEUE_LIST  = 21;
	private static final int REQUEST_TRANSFER_UPLOAD_LIST = 22;
	private static final int REQUEST_DO_STATISTICS = 31;
	private static final int REQUEST_GET_LATEST_VERSION_INFO = 32;
	
	/**
	 * Used when the selection is exactly one folder. Its reply lists the files under that folder
	 * so they can be queued for download.
	 */
	private static final int REQUEST_PACKAGE_LIST_FOR_PATH_HOME = 1001;
	
	/**
	 * Reply code for account info. A matching member status opens the renew dialog; any other
	 * status continues to the version check.
	 */
	private static final int REQUEST_GET_ACCOUNT_INFO = 1002; 
	/**
	 * Activity request code for the payment screen. On RESULT_OK the latest-version check runs
	 * again.
	 */
	private static final int REQUEST_VIP_RENEW_COMPLETE = 1003;

	/**
	 * Kept so that onCancel can cancel the running delete when the user cancels the batching
	 * dialog.
	 */
	private VDiskEngine.BatchDeleteVDiskTask mCurrentBatchDeleteVDiskTask = null;
	private PullToRefreshListView mHomeList = null;
	private ListView mActualHomeList = null;
	private View mEmptyView = null;
	/**
	 * One adapter instance is set on both the list and the grid. changeDisplayMode only tells it
	 * which mode it is in and toggles which container is visible.
	 */
	private HomeVDiskListFragmentAdapter mDiskListAdapter = null;
	/**
	 * The items checked in edit mode. It is kept in step with each item's isChecked flag, and its
	 * size drives the selected-count title and the enabled state of the rename and download
	 * buttons.
	 */
	private ArrayList<FileListElt> mSelectedData = new ArrayList<FileListElt>();

	
	private LinearLayout mGridViewLayout;
	private PullToRefreshGridView mPullToRefreshGridView;
	private GridView mGridView;
	
	private boolean isHided = false;
	/**
	 * Each push stores the folder being left and a copy of its full listing. back() pops the
	 * record and restores that listing without a network call. isRootDirectory treats an empty
	 * stack as the root.
	 */
	private Stack<Recorder> mDirStack = new Stack<Recorder>();
	private VDiskEngine.BatchMoveTask mBatchMoveTask;
	/**
	 * A single progress dialog serves batch delete and batch move; only its message changes. Its
	 * cancel listener is this fragment, so cancelling it reaches onCancel.
	 */
	private ProgressDialog mBatchingDialog;
	MenuItem mMenuUploadItem;
	MenuItem mMenuSelectAllItem;
	MenuItem mMenuSearchItem;
	MenuItem mMenuMoreItem;// 更多
	Menu mMenu;
	SubMenu mMoreSubMenu;// 更多
	SubMenu mAddSubMenu;// 添加
	SubMenu mSearchSubMenu;//搜索
	/**
	 * When true, the next downloaded-file reply triggers one more listing fetch that skips the
	 * cache. enterFolder sets it to true. Refresh paths set it to false because their own fetch
	 * already skips the cache.
	 */
	private boolean mNeedTwiceRefresh = true;

	/////////////////edit mode
	private boolean mSelectedAll;
	/**
	 * Category filter: 0 shows everything, and 1 to 5 show only files of one type (image, video,
	 * music, document, other) in switchDataCategory. Navigation-list positions are one lower than
	 * these values.
	 */
	private int mSelectedItemPos;
	private View mRoot;
	private PopupWindow mEditPopupWindow;
	private LinearLayout mDownloadAllButton, mShareButton, mDeleteButton,mMoveButton,mRenameButton;

	private ProgressDialog mLoading;
	private View mEditView,mContentView;
	private EditActionModeCallBack mEditActionMode;
	ProgressDialog mPdUpdateDownload;
	private View mAdjustView;
	/**
	 * True while the grid is the visible container. The value is persisted under "home-grid-mode"
	 * unless the fragment is in search.
	 */
	private boolean mGridModeDisplay;
	/**
	 * Message codes handled by mHandler, posted from the table-copy thread and the migration
	 * thread.
	 */
	private static final int INIT_DATA_AFTER_COPY_DB = 43;
	private static final int UPDATE_DOWNLOAD_LOCATION_FINISHED = 44;
	/**
	 * This Handler binds to the looper of the thread that constructs the fragment. The two
	 * background threads post here so that dialogs and views are touched on that thread.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			switch(msg.what){
			case INIT_DATA_AFTER_COPY_DB:
				// Dismisses the dialog shown by init, then loads the queues against the copied
				// tables.
				DialogUtils.dismissProgressDialog();
				initializeData();
				break;
			case UPDATE_DOWNLOAD_LOCATION_FINISHED:
				// Posted when the download-directory migration ends, whether it succeeded or not.
				// The per-user flag is set once the local-file tables are rebuilt, so a migration
				// that fails before that runs again on the next start.
				mPdUpdateDownload.dismiss();
				Toast.makeText(getActivity(), "下载数据迁移成功", Toast.LENGTH_SHORT).show();
				// init runs only now, so the listing and queues are loaded after the migration
				// thread has rebuilt the tables.
				init();
				break;
			}
			
			super.handleMessage(msg);
		}
	};

	/**
	 * Registered in onStart and unregistered in onStop. Each resume broadcast reloads the download
	 * queue from the engine, but only if the queue is empty.
	 */
	BroadcastReceiver mDownloadResumeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d(TAG, "downloadresume mDownloadResumeReceiver");
			initDownloadQueue();
		}
	};

	/**
	 * Registered in onCreate and unregistered in onDestroy. It handles three actions: save-to-disk
	 * success, local-file deletion and folder creation.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.sina.weipan.action.SAVE_TO_VDISK_SUCCESS_ACTION")) {
				// The fetch below already skips the cache, so the follow-up fetch is switched off.
				// It passes the current entry's hash. A 304 reply then only reloads the local-file
				// state instead of replacing the listing.
				mNeedTwiceRefresh = false;
				getFileList(getCurrentPath(), false, mCurrentEntry == null ? null : mCurrentEntry.hash, false);
			} else if (action.equals(Constants.DELETE_LOCAL_FILE_ACTION)) {
				// The reply updates which rows are marked as stored locally after a local copy was
				// removed.
				VDiskEngine.getInstance(getActivity())
						.getLocalFiles(HomeVDiskFragment.this, REQUEST_GET_DOWNLOADED_FILE, "download", null);
			} else if(action.equals(Constants.ACTION_MAKE_DIR_SUCCEED)) {
				VDiskAPI.VDiskEntry folder = (VDiskAPI.VDiskEntry) intent.getExtras().getSerializable("folder");
				String parentPath = intent.getExtras().getString("parentPath");
				// The new folder is added only when its parent is the folder on screen. Separate
				// FileListElt objects go to the top of the shown list and of the full list, and
				// the list scrolls to the top.
				if (getCurrentPath().equals(parentPath)){
					mCurrentDataItems.add(0,new FileListElt(folder));
					mVDiskDataList.add(0, new FileListElt(folder));
					notifyFileListChanged();
					
					mActualHomeList.setSelection(0);
				}
			}
			
		}
	};

	/**
	 * After each finished upload, the entry is merged into the lists and the shown list is sorted
	 * again.
	 */
	UploadManager.UploadStatusListener mUploadStatusListener = new UploadManager.SimpleUploadStatusListener() {
		@Override
		public void onSuccess(VDiskAPI.VDiskEntry entry, UploadTask uploadTask) {
			Logger.d(TAG, "UploadManager onSuccess entry: " + entry.fileName());
			addEntryFromOuter(entry);
			afterRefreshSortList(mCurrentDataItems);
		}
	};

	/**
	 * Sets the refresh indicator, restores the saved sort type and requests the listing. The
	 * request allows the cache and sets isCreated, so the reply scrolls to the top. Queue loading
	 * follows, either right away or after the legacy table copy finishes on a background thread.
	 */
	private void init() {
		mHomeList.setRefreshing();
		SharedPreferences sp = getActivity().getSharedPreferences(
				Constants.PREFS_SETTING, Context.MODE_PRIVATE);

		// The sort type saved by onBackPressed. The current type is the default when nothing has
		// been saved.
		type = sp.getInt("homevdisk-sort", type);

		getFileList(getCurrentPath(), true, null, true);

		// copy db data to new table;
		final VDiskDB instance = VDiskDB.getInstance(getActivity());
		// When the legacy "up_table" still exists, its rows are copied on a worker thread first.
		// The INIT_DATA_AFTER_COPY_DB message then calls initializeData on the handler's thread.
		if (instance.tableIsExist("up_table")) {
			DialogUtils.showProgressDialog(getActivity(), getString(R.string.db_data_loading), true);
			new Thread(new Runnable() {

				@Override
				public void run() {
					instance.copySourceTableToTargetTable();
					mHandler.sendEmptyMessage(INIT_DATA_AFTER_COPY_DB);
				}
			}).start();
		} else {
			initializeData();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreate()");
		DownloadManager.getInstance().addDownloadStatusListener(mDownloadStatusListener);
		UploadManager.getInstance(getActivity()).regiserObserver(mUploadStatusListener);
		registerBroadcastReceiver();
		
		/**
		 * 进入搜索后，修正当前路径和顶部显示
		 */
		Bundle bundle = getActivity().getIntent().getExtras();
		// A search screen can open this fragment on a folder. The extra sets isInSearch and the
		// path. The title is the last path segment: for "/a/b", lastIndexOf gives 2 and
		// substring(3) gives "b". For "/" the title would be empty.
		if(bundle!=null){
			String searchPath = bundle.getString("com.sina.weipan.action.INTENT_EXTRA_CURRENTPATH");
			if(searchPath!=null){
				//修正路径
				isInSearch = true;
				setCurrentPath(searchPath);
				//修改顶部导航
				ActionBar actionBar = getActionBar();
			        actionBar.setDisplayShowHomeEnabled(false);
			        actionBar.setDisplayHomeAsUpEnabled(true);
			        actionBar.setTitle(mCurrentPath.substring(mCurrentPath.lastIndexOf("/")+1, mCurrentPath.length()));
			}
		}
		
		super.onCreate(savedInstanceState);
	}

	/**
	 * The layout is inflated with no parent. Views are looked up later through mContentView.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.weipan_home, null);
		return mContentView;
	}


	/**
	 * Builds the list and grid views, attaches the one adapter to both and restores the saved
	 * display mode.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Logger.d(TAG, "onViewCreated");
		
		initViews();

		initGridViews();
		
		mDiskListAdapter = new HomeVDiskListFragmentAdapter(this,
				mCurrentDataItems, true);
		mActualHomeList.setAdapter(mDiskListAdapter);
		
		mGridView.setAdapter(mDiskListAdapter);

		SharedPreferences sp = getActivity().getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
		boolean isGridMode = sp.getBoolean("home-grid-mode", false);
		
		// The fourth entry added to the more submenu in onCreateOptionsMenu is the display-mode
		// toggle. If the menu does not exist yet, onPrepareOptionsMenu sets that title later from
		// mGridModeDisplay.
		if(isGridMode){
			if(mMoreSubMenu != null){
				MenuItem mMenuItem = mMoreSubMenu.getItem(3);
				
				if(mMenuItem != null){
					mMenuItem.setTitle(getString(R.string.label_weipan_category_list_mode))
					.setIcon(Utils.getResIdFromAttribute(getActivity(),R.attr.icon_action_weipan_category_list_mode));
				}
				
			}
			// mGridModeDisplay starts false, so this single toggle switches to the grid.
			changeDisplayMode();
		}

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.d(TAG, "onActivityCreated()");

		// Sets the title before super.onActivityCreated: the folder name in search mode, otherwise
		// the home tab title.
		ActionBar actionBar = getActionBar();
		if(isInSearch){
	        actionBar.setDisplayShowHomeEnabled(false);
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setTitle(mCurrentPath.substring(mCurrentPath.lastIndexOf("/")+1, mCurrentPath.length()));
		}else{
			actionBar.setTitle(getString(R.string.home_tab_myweipan));
		}
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
	protected void afterActivityCreated() {
		Logger.d("DOWNLOAD_UPDATE", "afterActivityCreated");
		SharedPreferences prefs = getActivity().getSharedPreferences(Constants.INSTALL_PREFS, Context.MODE_PRIVATE);
		String versionCode = prefs.getString(Constants.PREFS_VERSION_CODE, "0");
		Logger.d("DOWNLOAD_UPDATE", "versionCode: " + versionCode);
		int preVersion = 0;
		try {
			preVersion = Integer.valueOf(versionCode);
		} catch(Exception e){
			e.printStackTrace();
			
			init();
			
			return;
		}
		
		Logger.d("DOWNLOAD_UPDATE", "检测版本, preVersion: " + preVersion);
		
		final SharedPreferences prefDownloadUpdate = getActivity().getSharedPreferences("DOWNLOAD_UPDATE", Context.MODE_PRIVATE);
		if(preVersion <= 36){
			// The flag is stored per user id in the "DOWNLOAD_UPDATE" preferences, so each account
			// on the device migrates once.
			boolean isCurrentUserUpdated = prefDownloadUpdate.getBoolean(User.getUid(getActivity()), false);
			Logger.d("DOWNLOAD_UPDATE", "检测用户是否已经升级, isCurrentUserUpdated: " + isCurrentUserUpdated + ", uid: " + User.getUid(getActivity()));
			if(isCurrentUserUpdated){
				Logger.d("DOWNLOAD_UPDATE", "用户已经升级！");
				init();
			} else {
				
				if(Prefs.getThemeModePrefs(getActivity())==2) {
					mPdUpdateDownload = new ProgressDialog(getActivity(), R.style.dialog);
				} else {
					mPdUpdateDownload = new ProgressDialog(getActivity());
				}
				// The dialog can't be cancelled or dismissed by touch. It stays up until the
				// UPDATE_DOWNLOAD_LOCATION_FINISHED message dismisses it.
				mPdUpdateDownload.setCancelable(false);
				mPdUpdateDownload.setCanceledOnTouchOutside(false);
				mPdUpdateDownload.setIndeterminate(true);
				mPdUpdateDownload.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mPdUpdateDownload.setMessage("升级下载目录结构中...");
				mPdUpdateDownload.show();
				
				// The worker clears the local-file records and scans the old download tree. It
				// moves each file flat into the new directory, rebuilds the download records
				// sorted by time and sets the user flag. It then moves each stored download
				// entry's file and rewrites that entry's path and timestamp.
				new Thread(new Runnable(){

					public void run() {
						try{
							Logger.d("DOWNLOAD_UPDATE", "------开始升级下载结构！！！-------");
							Logger.d("DOWNLOAD_UPDATE", "0. 升级用户下载结构 uid: " + User.getUid(getActivity()));
							
							VDiskDB db = VDiskDB.getInstance(getActivity());
							Logger.d("DOWNLOAD_UPDATE", "1. 原来下载表数量: " + db.getLocalFiles("download").size());
							
							// Both download and upload local-file records are dropped. Only
							// download records are rebuilt, from the files found on disk.
							db.deleteLocalFiles("download");
							db.deleteLocalFiles("upload");
							
							Logger.d("DOWNLOAD_UPDATE", "2. 清空下载表后数量: " + db.getLocalFiles("download").size());
							
							String newDownloadLocation = Utils.getUserDownloadDirV3(getActivity());
							Logger.d("DOWNLOAD_UPDATE", "2. 新的下载位置: " + newDownloadLocation );
							
							File newDownloadLocationFile = new File(newDownloadLocation);
							
							Logger.d("DOWNLOAD_UPDATE", "2. 新下载位置目录存在, exists: " + newDownloadLocationFile.exists() );
							if(!newDownloadLocationFile.exists()){
								newDownloadLocationFile.mkdirs();
							}
							
							Logger.d("DOWNLOAD_UPDATE", "2. 开始扫描原来下载目录...");
							
							ArrayList<LocalFileInfo> fileList = new ArrayList<LocalFileInfo>();
							
							// In the old layout each top-level entry of the user download
							// directory is a folder holding files. Loose files at the top level
							// fail the isDirectory check and are not moved. listFiles returns null
							// when the directory is missing, so the scan is skipped.
							File file = new File(Utils.getUserDownloadDir(getActivity()));
							File[] dirs = file.listFiles();
							if(dirs != null){
								for(File f : dirs){
									Logger.d("DOWNLOAD_UPDATE", "2. 正在扫描目录: " + f.getPath());
									if(f.isDirectory()){
										File[] files;
										for(File file2 : files = f.listFiles()) {
											Logger.d("DOWNLOAD_UPDATE", "2. 正在扫描文件: " + file2.getPath());
											// Files with either temporary suffix are left where
											// they are and get no local-file record.
											if (file2.getName().endsWith(".vdisktemp") || file2.getName().endsWith(Constants.DOWNLOAD_TEMP_FILE_SUFFIX)) {
												continue;
											}
							
											File dest = new File(newDownloadLocation, file2.getName());
											Logger.d("DOWNLOAD_UPDATE", "2. 正在准备移动文件到: " + dest.getPath());
											
											// generate unique file name if exists
											File newpath = new File(Utils.getNewPath(dest.getPath()));
											Logger.d("DOWNLOAD_UPDATE", "2. 正在准备移动文件到（重命名）: " + newpath.getPath());
											
											boolean success = file2.renameTo(newpath);
											Logger.d("DOWNLOAD_UPDATE", "2. 移动文件到（重命名）: " + newpath.getPath() + ", success: " + success);
							
											// update localfiles table
											LocalFileInfo lfi = new LocalFileInfo();
											lfi.path = newpath.getAbsolutePath();
											lfi.filename = newpath.getName();
											// Wrapping the timestamp in a Date and reading getTime
											// gives back the same millisecond value, stored as a
											// string.
											lfi.modified = String.valueOf((new Date(newpath.lastModified())).getTime());
											lfi.bytes = String.valueOf(newpath.length());
											// The file's hash is taken from the name of the folder
											// it sat in, as the old layout named folders by hash.
											lfi.md5 = f.getName();
											lfi.source = "download";
											fileList.add(lfi);
											Logger.d("DOWNLOAD_UPDATE", "2. 生成LocalFileInfo对象完毕: " + lfi.path + ", md5: " + lfi.md5 );
										}
									}
								}
							}
							
							Logger.d("DOWNLOAD_UPDATE", "2. 正在按时间升序排列所有LocalFileInfo对象 size: " + fileList.size() );
							// Sorts the records by file time, oldest first; for example times
							// 2000, 1000 and 1500 become 1000, 1500 and 2000. The comparison uses
							// relational tests, so large differences between long values can't
							// overflow.
							Collections.sort(fileList, new Comparator<LocalFileInfo>() {

								@Override
								public int compare(LocalFileInfo arg0, LocalFileInfo arg1) {
	        						long x1 = new File(arg0.path).lastModified();
									long x2 = new File(arg1.path).lastModified();
						        	return (x1 < x2) ? -1 : ((x1 == x2) ? 0 : 1);
								}
								
							} );
							boolean success = VDiskDB.getInstance(getActivity()).insertLocalFiles(fileList);
							prefDownloadUpdate.edit().putBoolean(User.getUid(getActivity()), true).commit();
							Logger.d("DOWNLOAD_UPDATE", "2. 插入所有LocalFileInfo对象到数据库完毕: " + success + ", size: " + db.getLocalFiles("download").size() );
							
							/************************************* 更新下载任务数据 *****************************************/
							
							Logger.d("DOWNLOAD_UPDATE", "4. 准备更新下载任务数据" );
							
							// Second pass: the old path of each stored download entry is rebuilt
							// from the download directory, the entry's md5 (or sha1 when md5 is
							// empty) and its name. For example, an empty md5, sha1 "abc" and name
							// "x.mp4" give the directory plus "abc/x.mp4". The API then maps that
							// path to the file that is moved.
							VDiskAPI<VDiskAuthSession> api = VDiskEngine.getInstance(getActivity()).getApi(getActivity());
							List<DownloadEntry> entries = db.getAllDownloadEntries();
							for(DownloadEntry entry : entries){
								String filepath = Utils.getUserDownloadDir(getActivity()) + (TextUtils.isEmpty(entry.md5) ? entry.sha1 : entry.md5) + "/" + entry.name;
								Logger.d("DOWNLOAD_UPDATE", "4. 扫描数据条目: filepath: " + filepath);
								
								File dest = api.createDownloadDirFile(filepath);
								Logger.d("DOWNLOAD_UPDATE", "4. 获取下载临时文件名称: " + dest.getPath());
								
								// The file keeps its name in the new directory. getNewPath changes
								// it only when that name is already taken.
								File newdest = new File(newDownloadLocation, dest.getName());
								Logger.d("DOWNLOAD_UPDATE", "4. 获取下载临时文件目标路径: " + newdest.getPath());
								
								// generate unique file name if exists
								File newpath = new File(Utils.getNewPath(newdest.getPath()));
								Logger.d("DOWNLOAD_UPDATE", "4. 获取下载临时文件目标路径（重命名）: " + newpath.getPath());
								
								success = dest.renameTo(newpath);
								Logger.d("DOWNLOAD_UPDATE", "4. 下载任务临时文件移动完毕。 success: " + success );
								
								// lastModifyTime is converted from the REST date format to epoch
								// milliseconds. A value that does not parse throws, which ends the
								// migration in the catch below; the user is already flagged by then.
								entry.lastModifyTime = String.valueOf(RESTUtility.dateFormat.parse(entry.lastModifyTime).getTime());
								entry.localPath = newpath.getAbsolutePath();
								// Persists the new localPath and the converted timestamp for this
								// entry.
								success = db.updateDownloadEntryForUpdate(entry);
								
								Logger.d("DOWNLOAD_UPDATE", "4. 更新DownloadEntry的localPath完毕。 success: " + success );
							}
							
							Logger.d("DOWNLOAD_UPDATE", "------更新下载结构完毕！！！-----");
							
							 // The flag was first written after the local-file tables were rebuilt.
							 success = prefDownloadUpdate.edit().putBoolean(User.getUid(getActivity()), true).commit();
							Logger.d("DOWNLOAD_UPDATE", "标记用户已经升级完毕, success: " + success + ", user: " + User.getUid(getActivity()));
						
						} catch(Exception e){
							// Any exception stops the remaining steps. The message below is still
							// sent, so the dialog closes and init runs in every case.
							e.printStackTrace();
						}
						
						mHandler.sendEmptyMessage(UPDATE_DOWNLOAD_LOCATION_FINISHED);
					}
					
				}).start();
			}
		}else{
			init();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		ActionBar actionBar = getActionBar();
		if(!hidden){
			if(isRootDirectory() && !isInSearch){
				setStandardActionBarNavigation(false);
				actionBar.setTitle(getString(R.string.home_tab_myweipan));
			}else{
				setStandardActionBarNavigation(true);
				actionBar.setTitle(mCurrentPath.substring(mCurrentPath.lastIndexOf("/")+1, mCurrentPath.length()));
			}
			// A non-zero category was shown through list navigation, so that mode is restored on
			// top of the standard setup above.
			if(mSelectedItemPos != 0){
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}else{
			setStandardActionBarNavigation(false);
			if(mEditActionMode!=null){
				mEditActionMode.onDestroyActionMode();
			}
			mDiskListAdapter.dismissPopupWindow();
			Logger.d(TAG, "onHiddenChanged");
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onFragmentHide() {
		super.onFragmentHide();
		isHided = true;
		Umeng.onPageEnd(getClass());
		UserReport.onPause(getActivity(), "vdisk_view_duration");
	}

	@Override
	public void onFragmentShow() {
		super.onFragmentShow();
		isHided = false;
		Umeng.onPageStart(getClass());
		UserReport.onResume(getActivity(), "vdisk_view_duration");
		if(mSelectedItemPos != 0){
			getActionBar().setLogo(R.drawable.home_up_blank_icon);
			getActionBar().setDisplayShowHomeEnabled(true);
		}else{
			getActionBar().setLogo(new ColorDrawable(0));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.d(TAG, "onStop()");
		if(getActivity()!=null){
			getActivity().unregisterReceiver(mDownloadResumeReceiver);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.d(TAG, "onStart()");
		if(getActivity()!=null){
			IntentFilter filter = new IntentFilter();
			filter.addAction(Constants.ACTION_DOWNLOAD_RESUME);
			getActivity().registerReceiver(mDownloadResumeReceiver, filter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.d(TAG, "onResume()");
	}

	/**
	 * Every action in this filter is handled by mReceiver.
	 */
	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.DELETE_LOCAL_FILE_ACTION);
		filter.addAction("com.sina.weipan.action.SAVE_TO_VDISK_SUCCESS_ACTION");
		filter.addAction(Constants.ACTION_MAKE_DIR_SUCCEED);
		getActivity().registerReceiver(mReceiver, filter);
	}

	/**
	 * Builds the batching dialog and the bottom edit popup, whose five buttons all route to
	 * onClick. It also sets up the pull-to-refresh list and its click and long-click handlers. The
	 * list's refresh listener is this fragment.
	 */
	private void initViews() {
		mAdjustView = mContentView.findViewById(R.id.view_adjust);
		if(Prefs.getThemeModePrefs(getActivity())==2) {
			mBatchingDialog = new ProgressDialog(getActivity(), R.style.dialog);
		} else {
			mBatchingDialog = new ProgressDialog(getActivity());
		}
		mBatchingDialog.setOnCancelListener(this);
		mBatchingDialog.setCanceledOnTouchOutside(false);
		mBatchingDialog.setMessage(getString(R.string.batch_delete_loading));
		mRoot = mContentView.findViewById(R.id.root);
		mEditView = getActivity().getLayoutInflater().inflate(R.layout.bottom_edit, null);
		mEditPopupWindow = new PopupWindow(mEditView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mDownloadAllButton = (LinearLayout) mEditView.findViewById(R.id.downloadBtn);
		mShareButton = (LinearLayout) mEditView.findViewById(R.id.shareBtn);
		mDeleteButton = (LinearLayout) mEditView.findViewById(R.id.deleteBtn);
		mMoveButton = (LinearLayout) mEditView.findViewById(R.id.moveBtn);
		mRenameButton = (LinearLayout) mEditView.findViewById(R.id.renameBtn);
		mDownloadAllButton.setOnClickListener(this);
		mShareButton.setOnClickListener(this);
		mDeleteButton.setOnClickListener(this);
		mMoveButton.setOnClickListener(this);
		mRenameButton.setOnClickListener(this);
		mProgressBar = (ProgressBar) mContentView.findViewById(R.id.progressBar);
		mHomeList = (PullToRefreshListView) mContentView.findViewById(R.id.list);
		mHomeList.setOnRefreshListener(this);
		mActualHomeList = mHomeList.getRefreshableView();
		mActualHomeList.setItemsCanFocus(false);
		mActualHomeList.setScrollingCacheEnabled(false);
		mActualHomeList.setAnimationCacheEnabled(false);
		mActualHomeList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mActualHomeList.setFastScrollEnabled(false);
		mActualHomeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the first row is the pull-to-refresh header
				if(position <= 0){
					return;
				}
				// List positions include the header row, so position 1 maps to index 0 of
				// mCurrentDataItems.
				int index = position - 1;
				// In edit mode a tap toggles the row. The item flag, mSelectedData, the button
				// states and the title count are updated together.
				if(mEditActionMode!=null){
					WeiPanFileItemView itemView = (WeiPanFileItemView) view;
					if(itemView != null && itemView.mCheckBox != null){
						itemView.mCheckBox.toggle();
						mCurrentDataItems.get(index).isChecked = itemView.mCheckBox.isChecked();
						ActionBar actionBar = getActionBar();
						if(itemView.mCheckBox.isChecked()){
							mSelectedData.add(mCurrentDataItems.get(index));
							updateEditBottomAllButton(mSelectedData);
							actionBar.setTitle(String.format("已选定%d个",mSelectedData.size()));
							// Select-all switches to its cancel label only when every shown item
							// is selected; for example, checking the third of 3 items gives 3 ==
							// 3.
							if(mSelectedData.size() == mCurrentDataItems.size()){
								mSelectedAll = true;
								mMenuSelectAllItem.setTitle(getString(R.string.actionbar_title_global_select_all_cancel));
							}
						}else{
							mSelectedData.remove(mCurrentDataItems.get(index));
							updateEditBottomAllButton(mSelectedData);
							actionBar.setTitle(String.format("已选定%d个",mSelectedData.size()));
							mSelectedAll = false;
							mMenuSelectAllItem.setTitle(getString(R.string.actionbar_title_global_select_all));
						}
					}
				}else{
					// The first visible position is saved before opening the item, so back() can
					// restore the scroll position.
					mCurrentSelectPosition = mActualHomeList.getFirstVisiblePosition();
					FileListElt ele = mCurrentDataItems.get(index);
					clickHomeListItem(ele, index);
				}
			}
		});
		mActualHomeList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// A long press starts edit mode if it is not already on; startEditActionMode does
			// nothing when the list is empty. It then flips the pressed item's check state. The
			// return value true consumes the press so no click follows.
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				UserReport.onEvent(getActivity(), "vdisk_long_press");
				if(position <= 0){
					return false;
				}
				int index = position - 1;
				startEditActionMode();
				WeiPanFileItemView itemView = (WeiPanFileItemView) view;
				if(itemView != null && itemView.mCheckBox != null){
					Logger.d(TAG, "item checked state" + mCurrentDataItems.get(index).isChecked);
					ActionBar actionBar = getActionBar();
					if(mCurrentDataItems.get(index).isChecked){
						Logger.d(TAG, "checked");
						mCurrentDataItems.get(index).isChecked = false;
						itemView.mCheckBox.setChecked(false);
						mSelectedData.remove(mCurrentDataItems.get(index));
						updateEditBottomAllButton(mSelectedData);
						actionBar.setTitle(String.format("已选定%d个",mSelectedData.size()));
						mSelectedAll = false;
						mMenuSelectAllItem.setTitle(getString(R.string.actionbar_title_global_select_all));
					}else{
						Logger.d(TAG, "unchecked");
						mCurrentDataItems.get(index).isChecked = true;
						itemView.mCheckBox.setChecked(true);
						mSelectedData.add(mCurrentDataItems.get(index));
						updateEditBottomAllButton(mSelectedData);
						actionBar.setTitle(String.format("已选定%d个",mSelectedData.size()));
						if(mSelectedData.size() == mCurrentDataItems.size()){
							mSelectedAll = true;
							mMenuSelectAllItem.setTitle(getString(R.string.actionbar_title_global_select_all_cancel));
						}
					}
				}
				return true;
			}
		});
	}

	/**
	 * Same handlers as the list, but the grid has no header row, so positions are used directly as
	 * indices.
	 */
	public void initGridViews() {
		mGridViewLayout = (LinearLayout) mContentView.findViewById(R.id.ll_gridview);
		mPullToRefreshGridView = (PullToRefreshGridView) mContentView.findViewById(R.id.grid);
		mGridView = mPullToRefreshGridView.getRefreshableView();
		mPullToRefreshGridView.setOnRefreshListener(this);
		mGridView.setFastScrollEnabled(false);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(mEditActionMode!=null){
					WeiPanFileGridItemView itemView = (WeiPanFileGridItemView) view;
					if(itemView != null && itemView.mCheckBox != null){
						itemView.mCheckBox.toggle();
						mCurrentDataItems.get(position).isChecked = itemView.mCheckBox.isChecked();
						ActionBar actionBar = getActionBar();
						if(itemView.mCheckBox.isChecked()){
							mSelectedData.add(mCurrentDataItems.get(position));
							updateEditBottomAllButton(mSelectedData);
							actionBar.setTitle(String.format("已选定%d个",mSelectedData.size()));
							if(mSelectedData.size() == mCurrentDataItems.size()){
								mSelectedAll = true;
								mMenuSelectAllItem.setTitle(getString(R.string.actionbar_title_global_select_all_cancel));
							}
						}else{
							mSelectedData.remove(mCurrentDataItems.get(position));
							updateEditBottomAllButton(mSelectedData);
							actionBar.setTitle(String.format("已选定%d个",mSelectedData.size()));
							mSelectedAll = false;
							mMenuSelectAllItem.setTitle(getString(R.string.actionbar_title_global_select_all));
						}
					}
				}else{
					mCurrentSelectPosition = mGridView.getFirstVisiblePosition();
					FileListElt ele = mCurrentDataItems.get(position);
					clickHomeListItem(ele, position);
				}
			}
		});
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				UserReport.onEvent(getActivity(), "vdisk_long_press");
				startEditActionMode();
				WeiPanFileGridItemView itemView = (WeiPanFileGridItemView) view;
				if(itemView != null && itemView.mCheckBox != null){
					Logger.d(TAG, "item checked state" + mCurrentDataItems.get(position).isChecked);
					ActionBar actionBar = getActionBar();
					if(mCurrentDataItems.get(position).isChecked){
						Logger.d(TAG, "checked");
						mCurrentDataItems.get(position).isChecked = false;
						itemView.mCheckBox.setChecked(false);
						mSelectedData.remove(mCurrentDataItems.get(position));
						updateEditBottomAllButton(mSelectedData);
						actionBar.setTitle(String.format("已选定%d个",mSelectedData.size()));
						mSelectedAll = false;
						mMenuSelectAllItem.setTitle(getString(R.string.actionbar_title_global_select_all));
					}else{
						Logger.d(TAG, "unchecked");
						mCurrentDataItems.get(position).isChecked = true;
						itemView.mCheckBox.setChecked(true);
						mSelectedData.add(mCurrentDataItems.get(position));
						updateEditBottomAllButton(mSelectedData);
						actionBar.setTitle(String.format("已选定%d个",mSelectedData.size()));
						if(mSelectedData.size() == mCurrentDataItems.size()){
							mSelectedAll = true;
							mMenuSelectAllItem.setTitle(getString(R.string.actionbar_title_global_select_all_cancel));
						}
					}
				}
				return true;
			}
		});
	}

	/**
	 * Zip-type files that carry an archive URL open the archive preview through getArchiveInfo,
	 * whose reply arrives as REQUEST_ARCHIVE_INFO. Folders and all other files go to the shared
	 * listItemClick.
	 */
	private void clickHomeListItem(FileListElt ele, int position) {
		String name = ele.entry.fileName();
		// archives with a preview URL are opened in the archive preview
		if(!ele.entry.isDir && TypeUtils.isZipFile(name) && ele.entry.existsArchiveURL()){
			UserReport.onEvent(getActivity(), "vdisk_file_archive_click");
			getArchiveInfo(ele);
		}else{
			listItemClick(ele, position);
		}
	}

	/**
	 * Restores the download and upload queues, sends statistics if needed and asks for the latest
	 * version. That reply decides between the update dialog and the notice dialog.
	 */
	private void initializeData() {
		initDownloadQueue();
		initUploadQueue();
		doStatistic();
		VDiskEngine.getInstance(getActivity()).getLatestVersionInfo(this, REQUEST_GET_LATEST_VERSION_INFO, null);
	}

	/**
	 * The session stores the requested path, the path shown at request time and isCreated, so the
	 * reply can be matched to the folder on screen. A folder whose cache is marked dirty is always
	 * fetched from the network.
	 */
	private void getFileList(String path, boolean useCache,String hash, boolean isCreated) {
		Bundle session = new Bundle();
		session.putString("path", path);
		session.putString("parentPath", getCurrentPath());
		session.putBoolean("isCreated", isCreated);
		if (isFileListCacheDirty(getActivity(), path)) {
			useCache = false;
		}
		Logger.d(TAG, "useCache: " + useCache + ", hash: " + hash);
		VDiskEngine.getInstance(getActivity()).getFileList(this, REQUEST_GET_FILE_LIST,path,useCache, hash, session);
	}

	private void doStatistic() {
		// Statistics are sent when the stored version code differs from the running one or the
		// flag was never set. A reply that echoes the running version name then stores both
		// values, which stops later sends.
		SharedPreferences prefs = getActivity().getSharedPreferences(Constants.INSTALL_PREFS, Context.MODE_PRIVATE);
		String versionCode = prefs.getString(Constants.PREFS_VERSION_CODE, "0");
		boolean statisticsFlag = prefs.getBoolean(Constants.PREFS_STATISTICS_FLAG, false);
		if (!versionCode.equals(String.valueOf(Version.getVerCode(getActivity()))) || !statisticsFlag) {
			VDiskEngine.getInstance(getActivity()).sendStatisticsData(this,REQUEST_DO_STATISTICS, null);
		}
	}

	/**
	 * Ignores a reply for a folder the user has already left and just hides the progress bar.
	 */
	private void handleGetFileListSuccess(ArrayList<FileListElt> list,Bundle session) {
		String path = session.getString("path");
		if (!getCurrentPath().equals(path)) {
			mProgressBar.setVisibility(View.GONE);
			return;
		}

		// The parent entry of the first item becomes the current entry. Its hash goes with later
		// fetches. An empty listing keeps the previous entry.
		if (!list.isEmpty()) {
			mCurrentEntry = list.get(0).parentEntry;
			Logger.d(TAG, "update hash: " + mCurrentEntry.hash);
		}

		mCurrentDataItems.clear();
		mCurrentDataItems.addAll(list);

		mVDiskDataList.clear();
		mVDiskDataList.addAll(list);
		
		//假如用户已经退出了登录账号，则直接return
		if(TextUtils.isEmpty(User.getUid(getActivity()))){
			mProgressBar.setVisibility(View.GONE);
			return;
		}

		// With no SD card mounted, neither branch runs and the progress bar is left as it is. With
		// items, the downloaded-file records are requested next, and
		// handleGetDownloadedFileSuccess continues from there.
		if (Utils.isMountSdCard(getActivity())) {
			if (mCurrentDataItems == null || mCurrentDataItems.isEmpty()){
				notifyFileListChanged();
				VDiskApplication.getInstance().setCurrentPath(getCurrentPath());
				Logger.d(TAG, "mcurrent path-->" + mCurrentPath);
				if (mCurrentPath.equals("/")) {
					setEmptyView(TYPE_INFO_EMPTY_FILE, null);
				} else {
					setEmptyView(TYPE_INFO_EMPTY_FOLDER, null);
				}
				mProgressBar.setVisibility(View.GONE);
			}else{
				VDiskEngine.getInstance(getActivity()).getLocalFiles(HomeVDiskFragment.this, REQUEST_GET_DOWNLOADED_FILE, "download", null);
			}
		}
	}

	private void handleGetDownloadedFileSuccess(Object obj) {
		// Marks the rows whose file exists locally. The flag tells refreshLocalExists whether edit
		// mode is off.
		refreshLocalExists(obj, mEditActionMode==null);
		
		Context context = getActivity();
		// Sends at most one network fetch per flag cycle. For example, enterFolder sets the flag,
		// the cached listing arrives and local files load. This fetch then clears the flag, so the
		// reply to it does not fetch again.
		if (context != null && NetworkUtil.isNetworkAvailable(context) && mNeedTwiceRefresh) {
			mNeedTwiceRefresh = false;
			getFileList(getCurrentPath(), false, mCurrentEntry == null ? null : mCurrentEntry.hash, false);
		}
	}

	/**
	 * A single selected folder is first expanded by the server into its files through the
	 * package-list request. Any other selection is queued directly. A copy of the selection is
	 * passed because hideEditPopup(true) clears mSelectedData right afterwards.
	 */
	private void downloadSelections() {
		// 单个文件夹
		if (mSelectedData.size() == 1 && mSelectedData.get(0).entry.isDir) {
			mLoading = ProgressDialog.show(getActivity(), "", "请稍候...", true, false);
			VDiskEngine.getInstance(getActivity()).getPackageListForPath(HomeVDiskFragment.this, REQUEST_PACKAGE_LIST_FOR_PATH_HOME,
					mSelectedData.get(0).entry.path, null);
		} else { // 文件或多个文件夹或混合选择（文件+文件夹）
			DownloadManager.startDownloadAll(getActivity(), new ArrayList<FileListElt>(
					mSelectedData), false);
		}
		hideEditPopup(true);
	}
	
	public void onClick(View v) {
		// Handles the five edit-popup buttons. Each works on mSelectedData and reports an
		// analytics event first.
		switch (v.getId()) {
		case R.id.downloadBtn:
			UserReport.onEvent(getActivity(), "vdisk_multiple_choice_download");
			if (!NetworkUtil.isNetworkAvailable(getActivity())) {
				Utils.showToast(getActivity(), R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
				hideEditPopup(false);
			} else if (!Utils.isMountSdCard(getActivity())) {
				Utils.showToast(getActivity(), R.string.please_insert_sdcard, Toast.LENGTH_SHORT);
			} else {
				if(mSelectedData.isEmpty()){
					Utils.showToastString(getActivity(), "您还没有选择任何文件哦~", Toast.LENGTH_SHORT);
				}else{
					// When downloads are limited to Wi-Fi and the device is on mobile data, the
					// download waits for the user to confirm in a dialog.
					if (Utils.isOnlyWifiAndIsMobile(getActivity())) {
						Utils.showMobileContinueDialog(getActivity(), new DialogUtils.OnPositiveClickListenerInterface() {
							@Override
							public void onClick() {
								downloadSelections();
							}
						});
					} else {
						downloadSelections();
					}
				}
			}
			break;
		case R.id.shareBtn:
			UserReport.onEvent(getActivity(), "vdisk_multiple_choice_share");
			if (mSelectedData.isEmpty()){
				Utils.showToast(getActivity(), R.string.toast_no_file_selected, Toast.LENGTH_SHORT);
			}else {
				jumpSharePage(mSelectedData);
			}
			break;

		case R.id.moveBtn:
			UserReport.onEvent(getActivity(), "vdisk_multiple_choice_move");
			if (mSelectedData.isEmpty()){
				Utils.showToast(getActivity(), R.string.toast_no_file_selected, Toast.LENGTH_SHORT);
			}else {
				// The selection is split into file names, folder names and folder paths. The
				// chooser gets the folder paths, and the move task later gets the name lists.
				mDirList = new ArrayList<String>();
				mFileList = new ArrayList<String>();
				mDirPathList = new ArrayList<String>();
				int size = mSelectedData.size();
				Logger.d(TAG, TAG+"size:"+mSelectedData.size());
				if(size!=0){
					for(int i=0;i<size;i++){
						FileListElt data = mSelectedData.get(i);
						if(!data.entry.isDir){
							mFileList.add(data.name);
						}else{
							mDirList.add(data.name);
							mDirPathList.add(data.entry.path);
						}	
					}
					batchMove();
				}
			}
			break;
		case R.id.deleteBtn:
			UserReport.onEvent(getActivity(), "vdisk_multiple_choice_delete");
			// Delete needs a network connection. Without one it returns before the selection is
			// examined.
			if (!NetworkUtil.isNetworkAvailable(getActivity())) {
				Utils.showToast(getActivity(), R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
				return;
			}
			if (mSelectedData.isEmpty()){
				Utils.showToast(getActivity(), R.string.toast_no_file_selected, Toast.LENGTH_SHORT);
			}else {
				// File names and folder paths are collected into final locals, so the confirmation
				// callback still has them after hideEditPopup below clears the selection.
				final ArrayList<String> dirPathList = new ArrayList<String>();
				final ArrayList<String> fileNameList = new ArrayList<String>();
				int size = mSelectedData.size();
				for(int i=0; i < size; i++){
					FileListElt data = mSelectedData.get(i);
					if(!data.entry.isDir){
						fileNameList.add(data.entry.fileName());
					}else{
						dirPathList.add(data.entry.path);
					}	
				}
				DialogUtils.showNormalDialog(getActivity(),
						R.string.confirm_del_file, null, new DialogUtils.OnPositiveClickListenerInterface() {
							@Override
							public void onClick() {
								if (fileNameList.isEmpty() && dirPathList.isEmpty()) {
									if (mBatchingDialog != null && mBatchingDialog.isShowing()) {
										mBatchingDialog.dismiss();
									}
								} else {
									mBatchingDialog.setMessage(getString(R.string.batch_delete_loading));
									mBatchingDialog.show();
								}
								Bundle session = new Bundle();
								session.putString("parentPath", getCurrentPath());
								// deleteCount is compared with the number of entries actually
								// deleted to pick the full, partial or failed toast.
								session.putInt("deleteCount", fileNameList.size()+dirPathList.size());
								mCurrentBatchDeleteVDiskTask = VDiskEngine.getInstance(getActivity()).batchDelete(
										HomeVDiskFragment.this, REQUEST_BATCH_DELETE,
										getCurrentPath(), fileNameList, dirPathList, session);
							}
						});
				hideEditPopup(true);
			}
			break;
		case R.id.renameBtn:
			if (mSelectedData.isEmpty()){
				Utils.showToast(getActivity(), R.string.toast_no_file_selected, Toast.LENGTH_SHORT);
			}else {
				// Only the first selected item is renamed. updateEditBottomAllButton disables
				// rename when more than one item is selected. indexOf matches by equals and gives
				// -1 when the item is not in the shown list.
				FileListElt data = mSelectedData.get(0);
				int index = mCurrentDataItems.indexOf(data);
				Logger.d(TAG, "index:" + index);
				renameFileOrFolder(data, index);
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Opens the folder chooser from the host activity with BATCH_MOVE_REQUEST_CODE. Selected
	 * folder paths are passed only when at least one folder is selected, and the extra flag names
	 * this fragment as the caller.
	 */
	private void batchMove(){
		Intent intent = new Intent(getActivity(),VDiskDirActivity.class);
		int size = mDirPathList.size();
		if(size!=0){
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("batch_move_dir_list", mDirPathList);
			intent.putExtras(bundle);
		}
		intent.putExtra("fromHomeVDiskFragment", true);
		getActivity().startActivityForResult(intent, BATCH_MOVE_REQUEST_CODE);
	}

	@Override
	public boolean onBackPressed() {
		if(!isInSearch){
			SharedPreferences sp = getActivity().getSharedPreferences(
					Constants.PREFS_SETTING, Context.MODE_PRIVATE);
			sp.edit().putInt("homevdisk-sort", type).commit();
		}
		
		if(mEditActionMode!=null){
			mEditActionMode.onDestroyActionMode();
			return true;
		}else{
			return homeBackAction();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DownloadManager.getInstance().removeDownloadStatusListener(mDownloadStatusListener);
		UploadManager.getInstance(getActivity()).unregiserObserver(mUploadStatusListener);

		getActivity().unregisterReceiver(mReceiver);
	}

	/**
	 * Loads upload tasks from the database only when the upload manager has none, so tasks already
	 * running are not added twice.
	 */
	private void initUploadQueue() {
		if (UploadManager.getInstance(getActivity()).isEmpty()) {
			Bundle session = new Bundle();
			session.putBoolean("needSearchDb", true);
			VDiskEngine.getInstance(getActivity()).getUploadList(this, REQUEST_TRANSFER_UPLOAD_LIST, session);
		}
	}

	/**
	 * Asks the engine for stored download entries only when the in-memory queue is empty. The
	 * reply is processed under REQUEST_DOWNLOAD_QUEUE_LIST.
	 */
	private void initDownloadQueue() {
		Logger.d(TAG, "download queue size-->" + DownloadManager.getInstance().getDownloadQueue().size());
		if (DownloadManager.getInstance().getDownloadQueue().isEmpty()) {
			VDiskEngine.getInstance(getActivity()).getDownloadList(this,
				REQUEST_DOWNLOAD_QUEUE_LIST, true, true, true, true, null);
		}
	}

	/**
	 * Returns the parent path with its trailing slash: "/a/b.txt" gives "/a/", "/a" gives "/", and
	 * the root "/" gives "".
	 */
	public String parentPath(String path) {
		return path.equals("/") ? "" : path.substring(0, path.lastIndexOf('/') + 1);
	}

	private void addEntryFromOuter(VDiskAPI.VDiskEntry uploadEntry) {
		// A failed database insert marks the parent folder's cached listing as dirty, so the next
		// fetch of that folder goes to the network.
		final VDiskDB db = VDiskDB.getInstance(getActivity());
		boolean suc = db.insertVdiskEntry(uploadEntry);
		Logger.d(TAG, "UploadManager onSuccess insertVdiskEntry success: " + suc);
		if (!suc) {
			markFileListCacheIsDirty(getActivity(), parentPath(uploadEntry.path), true);
		}
		if (uploadEntry.path != null) {
			// Both paths have their last slice removed before comparing, so an upload into the
			// shown folder is detected.
			String uploadEntryParentPath = Utils.removePathLastSlice(uploadEntry.parentPath());
			String currentPath = Utils.removePathLastSlice(getCurrentPath());
			if (uploadEntryParentPath.equals(currentPath)) {
				FileListElt elt = new FileListElt(uploadEntry);
				// An equal entry is removed before the new one is added, so it is replaced rather
				// than duplicated in either list.
				if (mCurrentDataItems.contains(elt)) {
					mCurrentDataItems.remove(elt);
				}
				mVDiskDataList.remove(elt);
				mVDiskDataList.add(elt);

				// With a category filter active, only the full list gets the entry. The shown list
				// picks it up the next time switchDataCategory runs.
				if(mSelectedItemPos==0){
	                mCurrentDataItems.add(elt);
	                sortEntryList(mCurrentDataItems,1);
	                notifyFileListChanged();
				}
			}
		}
	}

	/**
	 * With true, edit mode ends and the popup, item flags and selection are cleared. With false,
	 * this cleanup happens only when edit mode is already off. onDestroyActionMode relies on that:
	 * it sets mEditActionMode to null before calling this method with false, so the cleanup runs
	 * once there.
	 */
	private void hideEditPopup(boolean needHideEditPopup) {
		if(needHideEditPopup || mEditActionMode==null){
			if(needHideEditPopup && mEditActionMode!=null){
				mEditActionMode.onDestroyActionMode();
			}
			if (mEditPopupWindow != null && mEditPopupWindow.isShowing()){
				mEditPopupWindow.dismiss();
				mAdjustView.setVisibility(View.GONE);
			}
			// Leaves edit mode on every shown item so the adapter draws the rows without check
			// boxes.
			for(FileListElt data : mCurrentDataItems){
				data.isEdit = false;
				data.isChecked = false;
			}
			clearSelectedData();
			notifyFileListChanged();
			
		}
		
	}

	/**
	 * Rebuilds the shown list from the full list for the current category, after sorting the full
	 * list. Nothing happens while the last fetch marked noSuchFile, so the server-error view
	 * stays. Category 0 keeps folders; categories 1 to 5 keep only files whose names match the
	 * type test.
	 */
	private void switchDataCategory(boolean noNetwork) {

		if(!noSuchFile){
		mCurrentDataItems.clear();
		
		afterRefreshSortList(mVDiskDataList);

		switch (mSelectedItemPos) {
		case 0:
			mCurrentDataItems.addAll(mVDiskDataList);
			break;
		case 1:
			for(FileListElt elt : mVDiskDataList){
				if(!elt.entry.isDir){
					if(TypeUtils.isImage(elt.name)){
						mCurrentDataItems.add(elt);
					}
				}
			}
			break;
		case 2:
			for(FileListElt elt : mVDiskDataList){
				if(!elt.entry.isDir){
					if(TypeUtils.isVideo(elt.name)){
						mCurrentDataItems.add(elt);
					}
				}
			}
			break;
		case 3:
			for(FileListElt elt : mVDiskDataList){
				if(!elt.entry.isDir){
					if(TypeUtils.isMusic(elt.name)){
						mCurrentDataItems.add(elt);
					}
				}
			}
			break;
		case 4:
			for(FileListElt elt : mVDiskDataList){
				if(!elt.entry.isDir){
					if(TypeUtils.isDocument(elt.name)){
						mCurrentDataItems.add(elt);
					}
				}
			}
			break;
		case 5:
			for(FileListElt elt : mVDiskDataList){
				if(!elt.entry.isDir){
					if(TypeUtils.isOthers(elt.name)){
						mCurrentDataItems.add(elt);
					}
				}
			}
			break;
		}
		notifyFileListChanged();
		// The no-network empty view set by the failed fetch is kept, so the category empty view
		// does not replace it.
		if (!noNetwork) {
			addCategoryEmptyView(mSelectedItemPos);
		}
		
		}
	}

	/**
	 * Clears an active category filter first, and only after that leaves the folder. For example,
	 * in "/a" with the image filter, the first back shows all items and the second back pops to
	 * the parent. It returns false only at the root with no filter outside search, so the host
	 * handles back; in search, back at the root finishes the activity.
	 */
	private boolean homeBackAction(){
		boolean result = true;
		setStandardActionBarNavigation(true);
		ActionBar actionBar = getActionBar();
		if(isRootDirectory()){
			setStandardActionBarNavigation(false);
			if(mSelectedItemPos != 0){
				
				mSelectedItemPos = 0;
				if(isInSearch){
					actionBar.setTitle(mCurrentPath.substring(mCurrentPath.lastIndexOf("/")+1, mCurrentPath.length()));
					setStandardActionBarNavigation(true);
				}else{
					actionBar.setTitle(getString(R.string.home_tab_myweipan));
				}
				switchDataCategory(false);
			}else{
				if(isInSearch){
					getActivity().finish();
				}else{
					result = false;
				}
			}
		}else{
			if(mSelectedItemPos != 0){
				mSelectedItemPos = 0;
				actionBar.setTitle(mCurrentPath.substring(mCurrentPath.lastIndexOf("/")+1, mCurrentPath.length()));
				setStandardActionBarNavigation(true);
				switchDataCategory(false);
			}else {
				// Not at the root here, and isRootDirectory is true for an empty stack, so back()
				// always has a record to pop.
				back();
			}
		}
		return result;
	}

	/**
	 * Only RESULT_OK results are handled, and super runs only in that case.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d(TAG, "onActivityResult_requestCode:" + requestCode
				+ "_resultCode:" + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_ACTIVITY_SHARE_OTHER) {
				Utils.showToastString(getActivity(), getString(R.string.share_other_succeed), Toast.LENGTH_SHORT);
			} else if (requestCode == BATCH_MOVE_REQUEST_CODE) {
				Logger.d(TAG, "requestCode:" + requestCode);
				UserReport.onEvent(getActivity(), "vdisk_edit_move",String.valueOf(mDirList.size()+mFileList.size()));
				// A null target path means the chooser returned no extras, and no move task is
				// started. Otherwise the counted lists from the move button go to the task, and
				// its result comes back as BATCH_MOVE_REQUEST_CODE.
				String mToPath = execBatchMoveOperation(data);
				if (mToPath != null) {
					Bundle bundle = new Bundle();
					bundle.putString("parentPath", getCurrentPath());
					bundle.putInt("moveCount", mFileList.size()+mDirList.size());
					mBatchMoveTask = VDiskEngine.getInstance(getActivity()).new BatchMoveTask(this, BATCH_MOVE_REQUEST_CODE, bundle,
							mDirList,mFileList,HomeVDiskFragment.this.mCurrentPath, mToPath);
					mBatchMoveTask.execute();
				}
			} else if (requestCode == REQUEST_DOWNLOAD_QUEUE_LIST) {
				final ArrayList<FileListElt> files = (ArrayList<FileListElt>) data
						.getSerializableExtra("file_info_list");
				// Each returned item replaces the entry of the shown item that equals it, for
				// example to reflect a changed share state, and then the view is refreshed.
				if (!files.isEmpty()) {
					for (FileListElt f : files) {
						Logger.i(TAG, "f.sharepublic - " + f.entry.share_status);
						mCurrentDataItems.get(mCurrentDataItems.indexOf(f)).entry = f.entry;
					}
					notifyFileListChanged();
				}
			} else if(requestCode == REQUEST_VIP_RENEW_COMPLETE){
				Logger.d(TAG, "REQUEST_VIP_RENEW_COMPLETE");
				VDiskEngine.getInstance(getActivity()).getLatestVersionInfo(this, REQUEST_GET_LATEST_VERSION_INFO, null);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Reads the chosen target path and shows the batching dialog with the move message. The dialog
	 * is created here if initViews has not run.
	 */
	private String execBatchMoveOperation(final Intent data) {
		String toPath = null;
		final Bundle bundle = data.getExtras();
		if (bundle != null) {
			toPath = bundle.getString("path");
			if (mBatchingDialog == null) {
				if(Prefs.getThemeModePrefs(getActivity())==2) {
					mBatchingDialog = new ProgressDialog(getActivity(), R.style.dialog);
				} else {
					mBatchingDialog = new ProgressDialog(getActivity());
				}
			}
			mBatchingDialog.setMessage(getString(R.string.wait_for_moving));
			mBatchingDialog.show();
			Logger.d(TAG, "toPath-->" + toPath);
		}
		return toPath;
	}


	public void handleServiceResult(int requestCode, int errCode,
			Object obj, Bundle session) {
		if(getActivity()==null){
			return;
		}
		super.handleServiceResult(requestCode, errCode, obj, session);
		switch (requestCode) {
		case REQUEST_GET_LATEST_VERSION_INFO:
			if (errCode == 0) {
				VersionInfo info = (VersionInfo) obj;
				// A newer server version shows the update dialog. Otherwise, and when the check
				// fails, the notice dialog is tried instead.
				if (getActivity() != null) {
					checkVersion(getActivity(), info,getActivity());
				}
			}else {
				showVdiskNotice(getActivity());
			}
			break;
		case REQUEST_DO_STATISTICS:
			if (errCode == 0) {
				VDiskAPI.StatisticsEntry statisticsEntry = (VDiskAPI.StatisticsEntry) obj;
				String verName = Version.getVerName(getActivity());
				// Only when the server echoes the running version name are the install preferences
				// cleared and set to the current code and the sent flag. After that, doStatistic
				// stops sending.
				if (statisticsEntry.mVersionName
						.equalsIgnoreCase(verName)) {
					SharedPreferences prefs = getActivity().getSharedPreferences(Constants.INSTALL_PREFS, Context.MODE_PRIVATE);
					String version_Code = String.valueOf(Version.getVerCode(getActivity()));
					SharedPreferences.Editor edit = prefs.edit();
					edit.clear();
					edit.putString(Constants.PREFS_VERSION_CODE, version_Code);
					edit.putBoolean(Constants.PREFS_STATISTICS_FLAG, true);
					edit.commit();
				}
			}
			break;
		case REQUEST_DOWNLOAD_QUEUE_LIST:
			if (errCode == 0 && getActivity() != null) {
				List<DownloadEntry> downloadQueue = (List<DownloadEntry>) obj;
				Logger.d(TAG, "REQUEST_DOWNLOAD_QUEUE_LIST size: " + downloadQueue.size());
				DownloadEntry workingDownloadEntry = null;
				List<DownloadEntry> waitingDownloadEntry = new ArrayList<DownloadEntry>();
				// Only entries whose state is "1" or "2" are restored. The last "1" becomes the
				// working entry and goes first, followed by every "2" in order. For example,
				// states 2, 1, 3, 2 give a queue of the "1" entry and then both "2" entries.
				for (DownloadEntry downloadEntry : downloadQueue) {
					Logger.d(TAG, "REQUEST_DOWNLOAD_QUEUE_LIST state: " + downloadEntry.state);
					if (!TextUtils.isEmpty(downloadEntry.state) && 
							(String.valueOf(1).equals(downloadEntry.state) || String.valueOf(2).equals(downloadEntry.state)) ) {
						Logger.d(TAG, "REQUEST_DOWNLOAD_QUEUE_LIST addEntry: " + downloadEntry.toString());
						if (String.valueOf(1).equals(downloadEntry.state)) {
							workingDownloadEntry = downloadEntry;
						} else {
							waitingDownloadEntry.add(downloadEntry);
						}
					}
				}
				Logger.d(TAG, "REQUEST_DOWNLOAD_QUEUE_LIST workingEntry: " + workingDownloadEntry);
				Logger.d(TAG, "REQUEST_DOWNLOAD_QUEUE_LIST waitingEntries: " + waitingDownloadEntry.size());
				if (workingDownloadEntry != null) {
					DownloadManager.getInstance().getDownloadQueue().add(workingDownloadEntry);
				}
				DownloadManager.getInstance().getDownloadQueue().addAll(waitingDownloadEntry);
				// On mobile data with the Wi-Fi-only setting, the restored queue is paused.
				// Otherwise the head of the queue starts downloading.
				if (Utils.isOnlyWifiAndIsMobile(getActivity())) {
					DownloadManager.pauseAllDownloadQueueEntry(getActivity());
				} else {
					if (DownloadManager.getInstance().getDownloadQueue().isEmpty() == false) {
						DownloadEntry workEntry = DownloadManager.getInstance().getDownloadQueue().getFirst();
						new DownloadAsyncTask(getActivity(), workEntry, VDiskDB.getInstance(getActivity()), false).execute();
					}
				}
			}
			break;
		case REQUEST_TRANSFER_UPLOAD_LIST:
			if (getActivity() != null) {
				ArrayList<UploadTask> uploadQueue = (ArrayList<UploadTask>) obj;
				ArrayList<UploadTask> failedTasks = new ArrayList<UploadTask>();
				ArrayList<UploadTask> needContinueTasks = new ArrayList<UploadTask>();
				// States other than 4 and 9 are resumed, state 4 counts as failed, and tasks with
				// no state are skipped. For example, 1, 4, 9 and null give one resumed task and
				// one failed task.
				for (UploadTask task : uploadQueue) {
					if (task.state != null
							&& Integer.parseInt(task.state) != 4
							&& Integer.parseInt(task.state) != 9) {
						needContinueTasks.add(task);
					} else {
						if(task.state != null && Integer.parseInt(task.state) == 4) {
							failedTasks.add(task);
						}
					}
				}
				if (!needContinueTasks.isEmpty()) {
					if(Utils.isOnlyWifiButNoWifi(getActivity())){
						UploadManager.getInstance(getActivity()).pauseAll();
					}else{
						UploadManager.getInstance(getActivity()).uploadFileTaskList(needContinueTasks, false);
					}
				}
				// The failure notification is shown only when nothing is left in the upload
				// manager, and it replaces any earlier notification.
				if (UploadManager.getInstance(getActivity()).isEmpty())  {
					int failedCount = failedTasks.size();
					if(failedCount!=0){
						MainActivity.cancelNotification(getActivity());
						MainActivity.showUploadNotify(getActivity(), failedCount);
					}
				}
			}
			break;
		case REQUEST_SHARE_LINK:
			handleRequestShareLink(requestCode, errCode, obj, session);
			break;
		case REQUEST_CREATE_DIRECTORY:
			if (errCode == 0) {
				
				String parentPath = session.getString("parentPath");
				Logger.d(TAG, "parentPath: " + parentPath );
				
				// The new folder always joins the full list when it belongs to the shown folder.
				// It joins the shown list only with no category filter. The progress bar is hidden
				// whatever the result.
				if (getCurrentPath().equals(parentPath)){
					VDiskAPI.VDiskEntry entry = (VDiskAPI.VDiskEntry) obj;
					mVDiskDataList.add(0,new FileListElt(entry));
					if(mSelectedItemPos==0){
						mCurrentDataItems.add(0,new FileListElt(entry));
						mDiskListAdapter.notifyDataSetChanged();
						mActualHomeList.setSelection(0);
					}
				}
			} else {
				if (getActivity() != null) 
					VDiskException.toastErrMessage(getActivity(),errCode);
			}
			mProgressBar.setVisibility(View.GONE);
			break;
		case REQUEST_RENAME:
			handleRequestRename(requestCode, errCode, obj, session);
			break;
		case REQUEST_MOVE:
			handleRequestMove(requestCode, errCode, obj, session, false);
			break;
		case BATCH_MOVE_REQUEST_CODE:
			Logger.d(TAG, "BATCH_MOVE_REQUEST_CODE");
			if(obj != null){
				// The task's result holds the moved names and the moved entries. The number of
				// moved entries is compared with the requested count: all moved, some moved, or
				// none.
				final Object[] copiedAndMovedArrays = (Object[]) obj;
				final ArrayList<String> movedNames = (ArrayList<String>) copiedAndMovedArrays[0];
				final ArrayList<VDiskAPI.VDiskEntry> movedVDiskEntry = (ArrayList<VDiskAPI.VDiskEntry>) copiedAndMovedArrays[1];
				 
				int moveCount = session.getInt("moveCount");
				if (movedVDiskEntry.size()>=moveCount) {
					Utils.showToast(getActivity(), R.string.batch_move_success, Toast.LENGTH_SHORT);
				}else if(movedVDiskEntry.size()<moveCount && !movedVDiskEntry.isEmpty()){
					Utils.showToast(getActivity(),R.string.some_failed_when_moving,Toast.LENGTH_SHORT);
				}else {
					Utils.showToast(getActivity(), R.string.batch_move_failed, Toast.LENGTH_SHORT);
				}
				
				try {
					List<FileListElt> tempList = new ArrayList<FileListElt>();
					for(VDiskAPI.VDiskEntry entry :movedVDiskEntry)
						tempList.add(new FileListElt(entry));
					// Moved entries are removed from both lists by equals. hideEditPopup below
					// refreshes the adapter and ends edit mode.
					mCurrentDataItems.removeAll(tempList);
					mVDiskDataList.removeAll(tempList);
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			
			}else{
				VDiskException.toastErrMessage(getActivity(),errCode);
			}
			if(mBatchingDialog!=null)
				mBatchingDialog.dismiss();
			hideEditPopup(true);
			break;
		case REQUEST_DEL_FILE:
			handleRequestDelFile(requestCode, errCode, obj, session);
			break;
		case REQUEST_BATCH_DELETE:
			if (errCode == 0 && obj != null) {
				
				String parentPath = session.getString("parentPath");
				int deleteCount = session.getInt("deleteCount");
				
				Logger.d(TAG, "parentPath: " + parentPath );
				Logger.d(TAG, "deleteCount: " + deleteCount );
				
				VDiskEngine.BatchDeleteResult result = (VDiskEngine.BatchDeleteResult) obj;
				Logger.d(TAG, "BatchDeleteResult: errFileNames: " + result.errFileNames.size() + ", errFileNames: " + result.errFileNames.size() + ", deletedEntries: " + result.deletedEntries.size());
				// The toast follows the deleted count: with deleteCount 3, a result of 3 is full
				// success, 0 is total failure and 2 is partial failure.
				if(result.deletedEntries.size()>=deleteCount){
					Utils.showToast(getActivity(), R.string.batch_delete_toast, Toast.LENGTH_SHORT);
				}else if(result.deletedEntries.isEmpty()){
					Utils.showToast(getActivity(),R.string.batch_delete_all_failed_toast,Toast.LENGTH_SHORT);
				}else {
					Utils.showToast(getActivity(), R.string.batch_delete_failed_toast, Toast.LENGTH_SHORT);
				}
				
				// In this class hasCurrentPath returns true, so entries are removed only when the
				// delete's parent path, with its last slice removed, is the folder still on
				// screen.
				if (!hasCurrentPath() || getCurrentPath().equals(Utils.removePathLastSlice(parentPath))) {
					try {
						List<FileListElt> tempList = new ArrayList<FileListElt>();
						for(VDiskAPI.VDiskEntry entry : result.deletedEntries)
						{
							tempList.add(new FileListElt(entry));
						}
						Logger.d(TAG, "mCurrentDataItems before removeAll: " + mCurrentDataItems.size());
						Logger.d(TAG, "mCurrentDataItems before result: " + result.deletedEntries.size());
						mCurrentDataItems.removeAll(tempList);
						Logger.d(TAG, "mCurrentDataItems after removeAll: " + mCurrentDataItems.size());
						mVDiskDataList.removeAll(tempList);
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
					notifyFileListChanged();
				}
			} else {
				if (getActivity() != null) {
					VDiskException.toastErrMessage(getActivity(), errCode);
				}
			}
			if(mBatchingDialog!=null)
				mBatchingDialog.dismiss();
			break;
		case REQUEST_GET_FILE_LIST: // get file list
			// Every listing reply clears noSuchFile first. Only a server error with a message sets
			// it again.
			noSuchFile = false;
			boolean isNoNetwork = false;

			if (errCode == 0) {
				String parentPath = session.getString("parentPath");
				Logger.d(TAG, "parentPath: " + parentPath );
				
				// A successful fetch clears the dirty mark of the folder that was shown when the
				// request was made.
				markFileListCacheIsDirty(getActivity(), Utils.removePathLastSlice(parentPath), false);
				
				ArrayList<FileListElt> list = (ArrayList<FileListElt>) obj;
				afterRefreshSortList(list);
				handleGetFileListSuccess(list,session);
			} else if(errCode==304){ 
				Logger.d(TAG, "server 304. file list not modified.");
				if(getActivity()!=null)
					VDiskEngine.getInstance(getActivity()).getLocalFiles(HomeVDiskFragment.this, REQUEST_GET_DOWNLOADED_FILE, "download", null);
			} else {
				try {
					VDiskException.toastErrMessage(getActivity(), errCode);
					String errMsg = VDiskException.getErrMsgByErrCode(errCode, getActivity());
					// An error changes the empty view only when nothing is shown. A known server
					// message gives the error view and blocks switchDataCategory. Otherwise the
					// failure is treated as no network.
					if (mCurrentDataItems.isEmpty()) {
						if (!TextUtils.isEmpty(errMsg)) {
							noSuchFile = true;
							setEmptyView(TYPE_INFO_SERVER_ERROR, errMsg);
						} else {
							isNoNetwork = true;
							setEmptyView(TYPE_INFO_NO_NETWORK, null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs for every outcome: clears the selection if edit mode is off, rebuilds the shown
			// list for the category and stops both refresh indicators.
			hideEditPopup(false);
			switchDataCategory(isNoNetwork);
			mHomeList.onRefreshComplete();
			mPullToRefreshGridView.onRefreshComplete();
			
			/////获取创建目录的标记，刷新列表时要滑动到顶部
			boolean isCreated = session.getBoolean("isCreated");
			// A fetch started with isCreated scrolls to the first row after the header views.
			if(isCreated){
				mActualHomeList.setSelection(mActualHomeList.getHeaderViewsCount());
			}
			
			break;
		case REQUEST_GET_DOWNLOADED_FILE:
			if (errCode == 0) {
				handleGetDownloadedFileSuccess(obj);
			}else {
				VDiskException.toastErrMessage(getActivity(), errCode);
			}
			break;
		case REQUEST_PACKAGE_LIST_FOR_PATH_HOME:
			if (errCode == 0) {
				@SuppressWarnings("unchecked")
				VDiskAPI.Pager<VDiskAPI.PackagePathEntry> pager = (VDiskAPI.Pager<VDiskAPI.PackagePathEntry>) obj;
				ArrayList<VDiskAPI.PackagePathEntry> entries = pager.data;
				Logger.d(TAG, "handleServiceResult REQUEST_PACKAGE_LIST_FOR_PATH_HOME entries: " + entries.size());
				
				ArrayList<FileListElt> selectedData = new ArrayList<FileListElt>();
				
				// Only files are queued, as minimal entries built from path, size and hashes.
				// Folders in the package list are skipped. The loading dialog closes whatever the
				// result.
				for(VDiskAPI.PackagePathEntry packagePathEntry : entries){
					if(!packagePathEntry.is_dir){
						VDiskAPI.VDiskEntry entry = new VDiskAPI.VDiskEntry();
						entry.path = packagePathEntry.path;
						entry.bytes = packagePathEntry.bytes;
						entry.md5 = packagePathEntry.md5;
						entry.sha1 = packagePathEntry.sha1;
						FileListElt ele  = new FileListElt(entry);
						selectedData.add(ele);
					}
				}
				Logger.d(TAG, "handleServiceResult this.Class: " + this.getClass().getName());
				DownloadManager.startDownloadAll(getActivity(), selectedData, false);
			} else { 
				VDiskException.toastErrMessage(getActivity(), errCode);
			}
			if (mLoading != null) {
				mLoading.dismiss();
			}
			break;
		case REQUEST_GET_ACCOUNT_INFO:
			if(errCode == 0){
				VDiskAPI.Account account = (VDiskAPI.Account) obj;
				// A member status of "9" opens the renew dialog, and both of its buttons clear the
				// field. Renew opens the payment screen for REQUEST_VIP_RENEW_COMPLETE; cancel
				// goes on to the version check, as any other status does.
				if("9".equals(account.member_status)){
					VIPExpiredDialog = DialogUtils.showNormalDialog(getActivity(), R.string.vip_expired_dialog_message, null, getString(R.string.vip_renew_ok_label), getString(R.string.vip_renew_cancel_label), new DialogUtils.OnPositiveClickListenerInterface() {
						
						public void onClick() {
							VIPExpiredDialog = null;
							startActivityForResult(new Intent(getActivity(), VIPPayActivity.class), REQUEST_VIP_RENEW_COMPLETE);
						}
					}, new DialogUtils.OnNegativeClickListenerInterface() {
						
						public void onClick() {
							VIPExpiredDialog = null;
							VDiskEngine.getInstance(getActivity()).getLatestVersionInfo(HomeVDiskFragment.this, REQUEST_GET_LATEST_VERSION_INFO, null);
						}
					});
					Prefs.setVIPRenewToastState(getActivity(), true);
				}else{
					VDiskEngine.getInstance(getActivity()).getLatestVersionInfo(this, REQUEST_GET_LATEST_VERSION_INFO, null);
				}
			}
			break;
		case REQUEST_ARCHIVE_INFO:
			if (errCode == 0) {
				ArrayList<FileListElt> list = (ArrayList<FileListElt>) obj;
				// A non-empty entry list opens the archive preview with the list and the original
				// session. An empty list shows a toast instead. The progress dialog is dismissed
				// on every path.
				if(list!=null && list.size()!=0){
					Intent intent = new Intent(getActivity(),ArchiveFilePreviewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(Constants.ARCHIVE_FILE_LIST, list);
					intent.putExtras(bundle);
					intent.putExtras(session);
					getActivity().startActivity(intent);
					if(mProgressDialog!=null)
						mProgressDialog.dismiss();
				}else {
					if(mProgressDialog!=null)
						mProgressDialog.dismiss();
					Utils.showToast(getActivity(), R.string.archive_no_file, Toast.LENGTH_SHORT);
				}
			}else{
				if(mProgressDialog!=null)
					mProgressDialog.dismiss();
				VDiskException.toastErrMessage(getActivity(),errCode);
			}
		break;
		default:
			break;
		}
	}

	/**
	 * The current path is logged on each read and returned as it is.
	 */
	protected String getCurrentPath() {
		Logger.d(TAG, "getCurrentPath: " + mCurrentPath );
		return mCurrentPath;
	}


	protected void setCurrentPath(String currentPath) {
		Logger.d(TAG, "setCurrentPath: " + currentPath);
		mCurrentPath = currentPath;
	}


	protected void enterFolder(FileListElt ele) {
		// Cancels a pending listing task first, so its reply can't refill the lists for the folder
		// being left.
		resetListAsyncTask();
		
		mNeedTwiceRefresh = true;

		mHomeList.setRefreshing();
		mPullToRefreshGridView.setRefreshing();
		// Must clear the empty View
		mActualHomeList.setEmptyView(null);
		mGridView.setEmptyView(null);
		
		mSelectedItemPos = 0;

		Logger.d(TAG, "recorder.list, mCurrentDataItems: " + mCurrentDataItems.size() + ", mCurrentPath: " + mCurrentPath);
		// A copy of the full listing is pushed, because both lists are cleared just below.
		mDirStack.push(new Recorder(mCurrentPath, new ArrayList<FileListElt>(mVDiskDataList)));
		mCurrentPath = ele.entry.path;
		
		if(getActivity()!=null){
			Activity activity = getActivity();
			// The action bar is changed only while this fragment is the current one in either host
			// activity, so a hidden fragment does not change the shared bar.
			if (activity instanceof MainActivity && ((MainActivity)activity).getCurrentFragment() instanceof HomeVDiskFragment 
					|| (activity instanceof HomeVDiskActivity && ((HomeVDiskActivity)activity).getCurrentFragment() instanceof HomeVDiskFragment)) {
				
				ActionBar actionBar = getActionBar();
				actionBar.setDisplayShowHomeEnabled(false);
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setTitle(mCurrentPath.substring(mCurrentPath.lastIndexOf("/")+1, mCurrentPath.length()));
			}
		}
		VDiskApplication.getInstance().setCurrentPath(mCurrentPath);
		mVDiskDataList.clear();
		mCurrentDataItems.clear();
		notifyFileListChanged();
		// The new folder is fetched with the cache allowed. The downloaded-file step then triggers
		// the network fetch, because mNeedTwiceRefresh was set above.
		getFileList(ele.entry.path, true, null, false);
	}

	protected void back() {
		// Restores the parent folder from the popped record without a network call. It clears the
		// selection and the category filter, sorts the restored list and scrolls back to the
		// position saved when the folder was opened. Callers must make sure the stack is not
		// empty.
		resetListAsyncTask();
		Recorder recorder = mDirStack.pop();
		Logger.d(TAG, "recorder.list: " + recorder.list.size() + ", path: " + recorder.path);
		mCurrentPath = recorder.path;
		
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(mCurrentPath.substring(mCurrentPath.lastIndexOf("/")+1, mCurrentPath.length()));
        // Back at the root outside search, the up arrow is removed and the home title returns.
        if(isRootDirectory() && !isInSearch){
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(getString(R.string.home_tab_myweipan));
            actionBar.setLogo(new ColorDrawable(0));
            actionBar.setHomeButtonEnabled(false);
        }
        mSelectedData.clear();
        mSelectedItemPos = 0;
        
		mVDiskDataList.clear();
		mVDiskDataList.addAll(recorder.list);

		mCurrentDataItems.clear();
		mCurrentDataItems.addAll(recorder.list);
		afterRefreshSortList(mCurrentDataItems);
		mHomeList.onRefreshComplete();
		mPullToRefreshGridView.onRefreshComplete();
		notifyFileListChanged();
		
		Logger.d("position","position:"+mCurrentSelectPosition);
		if(isGridModeDisplay()){
			mGridView.setSelection(mCurrentSelectPosition);
		}else{
			mActualHomeList.setSelection(mCurrentSelectPosition);
		}
		VDiskApplication.getInstance().setCurrentPath(recorder.path);

		if (mProgressBar != null && mProgressBar.isShown()) {
			mProgressBar.setVisibility(View.GONE);
		}

	}


	/**
	 * Pairs a folder path with the copy of its full listing that was taken when the user moved
	 * into a child folder.
	 */
	private class Recorder {

		public Recorder(String path,ArrayList<FileListElt> list) {
			this.path = path;
			this.list = list;
		}


		public String path;
		public ArrayList<FileListElt> list;
	}

	/**
	 * Adapter over category names. getView reuses convertView and sets the name text on every
	 * call.
	 */
	class HeaderCategoryAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<String> mCategories;

		public HeaderCategoryAdapter(Context context, ArrayList<String> categories) {
			mInflater = LayoutInflater.from(context);
			mCategories = categories;
		}

		@Override
		public int getCount() {
			return mCategories.size();
		}

		@Override
		public String getItem(int position) {
			return mCategories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.header_category_list_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setText(getItem(position));
			return convertView;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		UserReport.onPause(getActivity(), "vdisk_view_duration");
	}

	/**
	 * Always true here, which limits batch-delete list updates to the folder on screen.
	 */
	protected boolean hasCurrentPath() {
		return true;
	}

	/**
	 * Cancelling the batching dialog cancels whichever batch task this fragment has started. A
	 * move cancel also clears the selection.
	 */
	public void onCancel(DialogInterface dialog) {
		Logger.d(TAG, "batch cancel");
		if (mCurrentBatchDeleteVDiskTask != null) {
			mCurrentBatchDeleteVDiskTask.cancel();
			Utils.showToast(getActivity(), R.string.request_canceled, Toast.LENGTH_SHORT);
		}
		if(mBatchMoveTask != null){
			clearSelectedData();
			mBatchMoveTask.cancelBatchMove();
		}
	}

	/**
	 * Opens the more submenu only when the menu exists and edit mode is off.
	 */
	public void onKeyUp() {
		if (mMenu != null && mEditActionMode==null) {
			mMenu.performIdentifierAction(mMoreSubMenu.getItem().getItemId(), 0);
		}
	}
	public void setSelectionListener() {
		mActualHomeList.setSelection(0);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.weipan_menu_opertion, menu);
		Logger.d(TAG, "onCreateOptionsMenu");
		mMenu = menu;
		mAddSubMenu = menu.addSubMenu(Menu.NONE, R.id.submenu_add, Menu.NONE, " 添加 ");
		mAddSubMenu.add(Menu.NONE, R.id.menu_upload,Menu.NONE, getString(R.string.label_weipan_category_upload)).setIcon(Utils.getResIdFromAttribute(getActivity(),R.attr.icon_action_weipan_upload));
		mAddSubMenu.add(Menu.NONE, R.id.menu_mkdir,Menu.NONE, getString(R.string.label_weipan_category_create_foloder)).setIcon(Utils.getResIdFromAttribute(getActivity(),R.attr.icon_action_weipan_mkdir));
		mMenuUploadItem = mAddSubMenu.getItem();
		mMenuUploadItem.setIcon(Utils.getResIdFromAttribute(getActivity(),R.attr.icon_action_weipan_add));
		mMenuUploadItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mMenuSelectAllItem = menu.findItem(R.id.menu_weipan_select_all);
		
		mSearchSubMenu = menu.addSubMenu(Menu.NONE, R.id.menu_search,Menu.NONE, "搜索");
		mMenuSearchItem = mSearchSubMenu.getItem();
		mMenuSearchItem.setIcon(Utils.getResIdFromAttribute(getActivity(),R.attr.icon_action_weipan_search));
		mMenuSearchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		mMoreSubMenu = menu.addSubMenu(Menu.NONE, R.id.submenu_more, Menu.NONE, "更多操作");
		mMoreSubMenu.add(Menu.NONE,R.id.menu_category,Menu.NONE,getString(R.string.label_weipan_category_selection)).setIcon(Utils.getResIdFromAttribute(getActivity(),R.attr.icon_action_weipan_category_selection));
		mMoreSubMenu.add(Menu.NONE,R.id.menu_order,Menu.NONE,getString(R.string.label_weipan_category_orderby)).setIcon(Utils.getResIdFromAttribute(getActivity(),R.attr.icon_action_weipan_category_orderby));
		mMoreSubMenu.add(Menu.NONE, R.id.menu_multiple_select, Menu.NONE, getString(R.string.label_weipan_category_multiple_select)).setIcon(Utils.getResIdFromAttribute(getActivity(),R.attr.icon_action_weipan_category_multiple_select));
		mMoreSubMenu.add(Menu.NONE, R.id.menu_display_mode, Menu.NONE, getString(R.string.label_weipan_category_grid_mode)).setIcon(Utils.getResIdFromAttribute(getActivity(),R.attr.icon_action_weipan_category_grid_mode));
		mMenuMoreItem = mMoreSubMenu.getItem();
		mMenuMoreItem.setIcon(Utils.getResIdFromAttribute(getActivity(),R.attr.icon_action_home_category));
		mMenuMoreItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		mMenuMoreItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				UserReport.onEvent(getActivity(),"vdisk_edit_more");
				return false;
			}
		});
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Sets the display-mode entry to offer the mode that is not currently shown. This assumes
	 * onCreateOptionsMenu has already built mMoreSubMenu.
	 */
	public void onPrepareOptionsMenu(Menu menu) {
		Logger.d(TAG, "onPrepareOptionsMenu");
		
		MenuItem mMenuItem = mMoreSubMenu.getItem(3);
		if(isGridModeDisplay()){
			mMenuItem.setTitle(getString(R.string.label_weipan_category_list_mode))
					 .setIcon(Utils.getResIdFromAttribute(getActivity(),R.attr.icon_action_weipan_category_list_mode));
		}else{
			mMenuItem.setTitle(getString(R.string.label_weipan_category_grid_mode))
					 .setIcon(Utils.getResIdFromAttribute(getActivity(),R.attr.icon_action_weipan_category_grid_mode));
		}
		super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up button ends edit mode when it is on; otherwise it acts like back.
		case android.R.id.home:
			if (mEditActionMode != null) {
				mEditActionMode.onDestroyActionMode();
			} else {
				homeBackAction();
			}
			break;
		case R.id.menu_refresh:
			/**
			 * refresh menu item clicked
			 */
			Logger.d(TAG, "onOptionsItemSelected:13");
			// Refresh ends edit mode first and clears the follow-up flag, since this fetch skips
			// the cache.
			hideEditPopup(true);
			if (NetworkUtil.isNetworkAvailable(getActivity())) {
				mHomeList.setRefreshing();
				Logger.d(TAG, "start refresh.....");
				mPullToRefreshGridView.setRefreshing();
				Logger.d(TAG, "end refresh.....");
				mNeedTwiceRefresh = false;
				getFileList(getCurrentPath(), false, mCurrentEntry == null ? null : mCurrentEntry.hash, false);
			} else {
				Utils.showToastString(getActivity(), getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.menu_mkdir:
			Logger.d(TAG, "onOptionsItemSelected:14");
			UserReport.onEvent(getActivity(),"vdisk_edit_create_folder");
			hideEditPopup(false);
			makeDir();
			break;
		case R.id.menu_display_mode:
			// Toggles the mode and then sets the menu entry to offer the other mode.
			changeDisplayMode();
			MenuItem mMenuItem = mMoreSubMenu.getItem(3);
			if(isGridModeDisplay()){
				UserReport.onEvent(getActivity(),"vdisk_edit_more_list");
				mMenuItem.setTitle(getString(R.string.label_weipan_category_list_mode))
					 	 .setIcon(Utils.getResIdFromAttribute(getActivity(),R.attr.icon_action_weipan_category_list_mode));
			}else{
				UserReport.onEvent(getActivity(),"vdisk_edit_more_picture");
				mMenuItem.setTitle(getString(R.string.label_weipan_category_grid_mode))
					 	 .setIcon(Utils.getResIdFromAttribute(getActivity(),R.attr.icon_action_weipan_category_grid_mode));
			}
			break;
		case R.id.menu_multiple_select:
			UserReport.onEvent(getActivity(), "vdisk_head_multiple_choice");
			onEditOper();
			break;
		case R.id.menu_search:
			UserReport.onEvent(getActivity(), "vdisk_head_search");
			if(isInSearch){
				getActivity().finish();
			}else{
				onSearchOper();
			}
			break;
		case R.id.menu_category:
			UserReport.onEvent(getActivity(), "vdisk_head_category");
			onCategorySelectOper();
			break;
		case R.id.menu_order:
			UserReport.onEvent(getActivity(), "vdisk_head_sort");
			onSortOrderOper();
			break;
		case R.id.menu_upload:
			UserReport.onEvent(getActivity(), "vdisk_head_upload");
			getActivity().startActivity(new Intent(getActivity(), UploadListActivity.class));
			break;
		case R.id.menu_weipan_select_all:
			UserReport.onEvent(getActivity(),"vdisk_multiple_choice_select_all");
			// Select-all toggles on mSelectedAll. When true it unchecks everything; when false it
			// checks every shown item and fills mSelectedData with them. The title, adapter and
			// button states are then updated.
			mSelectedData.clear();
			int size = mCurrentDataItems.size();
			if(mSelectedAll){
				UserReport.onEvent(getActivity(),"vdisk_multiple_choice_select_all");
				mSelectedData.clear();
				for(int i=0;i<size;i++){
					FileListElt data = mCurrentDataItems.get(i);
					data.isChecked = false;
				}
				mSelectedAll = false;
				mMenuSelectAllItem.setTitle(getString(R.string.actionbar_title_global_select_all));
			}else{

				UserReport.onEvent(getActivity(),"vdisk_multiple_choice_cancel");
				mSelectedData.clear();
				for(int i=0;i<size;i++){
					FileListElt data = mCurrentDataItems.get(i);
					data.isChecked = true;
					mSelectedData.add(data);
				}
				mSelectedAll = true;
				mMenuSelectAllItem.setTitle(getString(R.string.actionbar_title_global_select_all_cancel));
			}
			ActionBar actionBar = getActionBar();
    		actionBar.setTitle(String.format("已选定%d个",mSelectedData.size()));
			mDiskListAdapter.notifyDataSetChanged();
			updateEditBottomAllButton(mSelectedData);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private ArrayAdapter<String> mCategoryAdapter;
	/**
	 * The category dialog can't open while the list is refreshing. The adapter built after showing
	 * the dialog is used by onCategorySelected to fill the navigation list once the user picks a
	 * category.
	 */
	private void categorySelect() {
		try {
			if (mHomeList.isRefreshing()) {
				Utils.showToast(getActivity(), R.string.toast_weipan_data_loading, Toast.LENGTH_SHORT);
				return;
			}
			VDiskCategorySelectDialog categorySelectDialog = new VDiskCategorySelectDialog(getActivity(),0);
			categorySelectDialog.setCategorySelectListener(this);
			categorySelectDialog.show();
			mCategoryAdapter = new ArrayAdapter<String>(getActivity(), R.layout.upload_choose_list, android.R.id.text1, getActivity().getResources().getStringArray(R.array.weipan_category_selecion_array));
	        mCategoryAdapter.setDropDownViewResource(R.layout.upload_choose_dropdown_item);
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    
    /**
     * Switches back to standard navigation with the title shown. The home button is disabled only
     * when no back arrow is wanted.
     */
    private void setStandardActionBarNavigation( boolean displayBack ){
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(displayBack);
        actionBar.setDisplayShowTitleEnabled(true);
    	if (!displayBack) {
        	actionBar.setHomeButtonEnabled(false);
    	}
    }
    
	/**
	 * Compares the running version code with the server's code. For example, 40 against "41" opens
	 * the update dialog, and confirming starts the APK download. An equal or lower server code
	 * falls through to the notice dialog.
	 */
	private void checkVersion(final Context ctx, final VersionInfo versionInfo,Activity mActivity) {
		int versionCode = Version.getVerCode(ctx);
		final String versionName = versionInfo.verName;
		final String versionUrl = versionInfo.downloadUrl;
		final String md5 = versionInfo.md5;
		if (versionCode < Integer.parseInt(versionInfo.verCode) && ctx != null) {
			//升级提示
			String updateMsg = versionInfo.addition;
			DialogUtils.showNormalDialog(ctx, R.string.version_update_title, updateMsg,
					ctx.getString(R.string.version_update), ctx.getString(R.string.version_after_update), new DialogUtils.OnPositiveClickListenerInterface() {
						public void onClick() {
							Utils.showToastString(ctx, ctx.getString(R.string.download_new_version), Toast.LENGTH_SHORT);
							DownloadEntry downloadEntry = DownloadEntry.valueOf(String.format("微盘v%s.apk", versionName),
									versionUrl, md5, Long.valueOf(versionInfo.size));
							DownloadManager.getInstance().downloadApk(getActivity(),downloadEntry);
						}
					});
		} else {
			showVdiskNotice(ctx);
		}
	}

	/**
	 * Shows the notice dialog only when the preference allows it. A failure while showing it is
	 * caught, so the fragment keeps running.
	 */
	private void showVdiskNotice(Context ctx) {
		Logger.d(TAG, "Prefs.isShowVdiskPopup(ctx): " + Prefs.isShowVdiskPopup(ctx));
		if (Prefs.isShowVdiskPopup(ctx)) {
			VDiskNoticeDialog builder = null;
			
			if(Prefs.getThemeModePrefs(getActivity())==2) {
				builder = new VDiskNoticeDialog(ctx,R.style.NightVDiskDialog);
			} else {
				builder =new VDiskNoticeDialog(ctx,R.style.VDiskDialog);
			}
			builder.setTitle(null);
			try{
				builder.show();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Positions 1 and up switch the bar to list navigation and select entry position minus one,
	 * the same offset that onNavigationItemSelected adds back. Position 0 restores the standard
	 * bar with the home title or the folder name.
	 */
	public void onCategorySelected(int postion) {
		Logger.d(TAG, "positon:"+postion);
		mSelectedItemPos = postion;
		
		UserReport.onEvent(getActivity(), cates[postion]);
		ActionBar actionBar = getActionBar();
		if(postion>=1){
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			actionBar.setListNavigationCallbacks(mCategoryAdapter, this);
			actionBar.setSelectedNavigationItem(postion - 1);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setLogo(R.drawable.home_up_blank_icon);
			
		}else{
			if(isRootDirectory() && !isInSearch){
			setStandardActionBarNavigation(false);
			actionBar.setTitle(getString(R.string.home_tab_myweipan));
			}else{
			setStandardActionBarNavigation(true);
			actionBar.setTitle(mCurrentPath.substring(mCurrentPath.lastIndexOf("/")+1, mCurrentPath.length()));
			}
		}
		switchDataCategory(false);
	}

	/**
	 * Navigation positions start at 0 for the first filtered category, so position 0 means
	 * category 1. The event reported depends on the category, and the shown list is then rebuilt.
	 */
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		Logger.d(TAG, "Selected: " + itemPosition);
		mSelectedItemPos = itemPosition+1;
		switch(mSelectedItemPos){
		case 1:
			UserReport.onEvent(getActivity(),"vdisk_head_category_picture");
			break;
		case 2:
			UserReport.onEvent(getActivity(),"vdisk_head_ecategory_video");
			break;
		case 3:
			UserReport.onEvent(getActivity(),"vdisk_head_ecategory_music");
			break;
		case 4:
			UserReport.onEvent(getActivity(),"vdisk_head_category_file");
			break;
		case 5:
			UserReport.onEvent(getActivity(),"vdisk_head_category_others");
			break;
		}
		switchDataCategory(false);

		return true;
	}
	
	/**
	 * Only one edit mode can be on at a time. It won't start on an empty list; if that list is
	 * still loading, a toast tells the user to wait.
	 */
	private void startEditActionMode(){
		if (mEditActionMode==null) {
			if (mCurrentDataItems.isEmpty()) {
				if (mHomeList.isRefreshing()) {
					Utils.showToast(getActivity(), R.string.toast_weipan_data_loading, Toast.LENGTH_SHORT);
				}
				return;
			}
			mEditActionMode = new EditActionModeCallBack();
			mEditActionMode.onCreateActionMode();
		}
	}

	private boolean isGridModeDisplay() {
		return mGridModeDisplay;
	}

	/**
	 * Switches between the list and grid containers. The empty view is attached to whichever
	 * container is now visible. After a server error the existing error view is reattached;
	 * otherwise the empty-folder view is set again for an empty list.
	 */
	private void changeDisplayMode() {
		Logger.d(TAG, "changeDisplayMode:" + isGridModeDisplay());
		if(!isGridModeDisplay()){
			mGridModeDisplay = true;
			mHomeList.setVisibility(View.GONE);
			mGridViewLayout.setVisibility(View.VISIBLE);
			mDiskListAdapter.setGridModeDisplay(true);
		}else{
			mGridModeDisplay = false;
			mGridViewLayout.setVisibility(View.GONE);
			mHomeList.setVisibility(View.VISIBLE);
			mDiskListAdapter.setGridModeDisplay(false);
		}
		if(!noSuchFile){
			mDiskListAdapter.notifyDataSetChanged();
			if(mCurrentDataItems.isEmpty()){
				if (mCurrentPath.equals("/")) {
					setEmptyView(TYPE_INFO_EMPTY_FILE, null);
				} else {
					setEmptyView(TYPE_INFO_EMPTY_FOLDER, null);
				}
			}
		}else if(isGridModeDisplay()){
			mGridView.setEmptyView(mEmptyView);
		}else{
			mActualHomeList.setEmptyView(mEmptyView);
		}
		if(!isInSearch){
			SharedPreferences sp = getActivity().getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
			sp.edit().putBoolean("home-grid-mode", mGridModeDisplay).commit();
		}
	}
	
	/**
	 * Edit mode is represented only by this object being non-null in mEditActionMode. Creating it
	 * shows the popup and marks the items; destroying it restores the bar and the menu.
	 */
	private class EditActionModeCallBack implements
			VDiskListFragment.VDiskActionModeCallBack {
		
		public void onCreateActionMode() {
			ActionBar actionBar = getSherlockActivity().getSupportActionBar();
			setStandardActionBarNavigation(true);
    		// The title starts at a count of zero, and the selection is cleared before the popup
    		// appears at the bottom of the root view.
    		actionBar.setTitle(String.format(getString(R.string.actionbar_title_global_selected_num), 0));
			mActualHomeList.setFastScrollEnabled(false);
			mGridView.setFastScrollEnabled(false);
			setMenuVisible();
			
			mSelectedAll = false;
			updateEditBottomAllButton(mSelectedData);
			mSelectedData.clear();
			mEditPopupWindow.showAtLocation(mRoot, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			int size = mCurrentDataItems.size();
			for(int i=0;i<size;i++){
				FileListElt data = mCurrentDataItems.get(i);
				data.isEdit = true;
				data.isChecked = false;
			}
			
			notifyFileListChanged();
			
			// The adjust view is made visible while the popup is shown. hideEditPopup hides it
			// again when it dismisses the popup.
			mAdjustView.setVisibility(View.VISIBLE);
		}

		public void onDestroyActionMode() {
			// Must be cleared first: hideEditPopup(false) does its cleanup only when
			// mEditActionMode is null.
			mEditActionMode = null;
			if (mEditPopupWindow != null && mEditPopupWindow.isShowing()) {
				hideEditPopup(false);
			}
			mActualHomeList.setFastScrollEnabled(false);
			mGridView.setFastScrollEnabled(false);
			setMenuInvisible();
			ActionBar actionBar = getActionBar();
			
			// With a category filter active, list navigation comes back; otherwise the bar returns
			// to the root or folder title.
			if(mSelectedItemPos != 0){
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setLogo(R.drawable.home_up_blank_icon);
			}else {
				if(isRootDirectory() && !isInSearch){
					setStandardActionBarNavigation(false);
					actionBar.setTitle(getString(R.string.home_tab_myweipan));
				}else{
					setStandardActionBarNavigation(true);
					actionBar.setTitle(mCurrentPath.substring(mCurrentPath.lastIndexOf("/")+1, mCurrentPath.length()));
				}
			}		

		
		}


	}

	/**
	 * Hides upload, more and search, and shows select-all with its select label while editing.
	 */
	private void setMenuVisible(){
		
		mMenuUploadItem.setVisible(false);
		mMenuMoreItem.setVisible(false);
		
		mMenuSelectAllItem.setVisible(true);
		mMenuSearchItem.setVisible(false);
		mMenuSelectAllItem.setTitle(getString(R.string.actionbar_title_global_select_all));
	}
	
	/**
	 * Reverses setMenuVisible when edit mode ends.
	 */
	private void setMenuInvisible(){
		mMenuSelectAllItem.setVisible(false);
		
		mMenuUploadItem.setVisible(true);
		mMenuMoreItem.setVisible(true);
		mMenuSearchItem.setVisible(true);
		mMenuSelectAllItem.setTitle(getString(R.string.actionbar_title_global_select_all_cancel));
	}

	/**
	 * Rename is enabled for zero or one selected items. Download is disabled when more than one
	 * item is selected and any of them is a folder. For example, a file plus a folder disables
	 * download, while a single folder keeps it enabled and goes through the package-list request.
	 */
	private void updateEditBottomAllButton(ArrayList<FileListElt> data) {
		Logger.d(TAG, "size:" + data.size());
		if(data.size()>1){
			mRenameButton.setEnabled(false);
			((ImageView)mRenameButton.findViewById(R.id.renameimage)).setImageResource(Utils.getResIdFromAttribute(getActivity(), R.attr.edit_rename_disable));
			((TextView)mRenameButton.findViewById(R.id.renametext)).setTextColor(getResources().getColor(R.color.text_disable_color));
		}else{
			mRenameButton.setEnabled(true);
			((ImageView)mRenameButton.findViewById(R.id.renameimage)).setImageResource(Utils.getResIdFromAttribute(getActivity(), R.attr.option_popup_rename_bottom));
			((TextView)mRenameButton.findViewById(R.id.renametext)).setTextColor(Utils.getResDataFromAttribute(getActivity(), R.attr.popupTextColor));
		}
		
        for (FileListElt elt:data) {
        	if(elt.entry.isDir && data.size()>1){
        		mDownloadAllButton.setEnabled(false);
        		((ImageView)mDownloadAllButton.findViewById(R.id.downloadimage)).setImageResource(Utils.getResIdFromAttribute(getActivity(), R.attr.edit_download_disenable));
            	((TextView)mDownloadAllButton.findViewById(R.id.downloadtext)).setTextColor(getResources().getColor(R.color.text_disable_color));
            	return;
        	}
        }
        mDownloadAllButton.setEnabled(true);
        ((ImageView)mDownloadAllButton.findViewById(R.id.downloadimage)).setImageResource(Utils.getResIdFromAttribute(getActivity(), R.attr.option_popup_download));
    	((TextView)mDownloadAllButton.findViewById(R.id.downloadtext)).setTextColor(Utils.getResDataFromAttribute(getActivity(), R.attr.popupTextColor));
	}

	/**
	 * An empty folder stack or the "/" path both count as the root.
	 */
	private boolean isRootDirectory() {
		return mDirStack.isEmpty() || getCurrentPath().equals("/");
	}


	@Override
	protected void notifyFileListChanged() {
		mDiskListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Used only when the shown list is empty: category 0 gets the empty-root or empty-folder view,
	 * and any other category gets the no-such-category view.
	 */
	private void addCategoryEmptyView(int pos){
		boolean empty = mCurrentDataItems.isEmpty();
		try{
			if (empty) {
				if(pos==0){
					if (mCurrentPath.equals("/")) {
						setEmptyView(TYPE_INFO_EMPTY_FILE,null);
					} else {
						setEmptyView(TYPE_INFO_EMPTY_FOLDER,null);
					}
				}else{
					setEmptyView(TYPE_INFO_NO_SUCH_CATEGORY,null);
				}
			} 
		} catch (Exception e) {
		}
	}

	/**
	 * Also dismisses the batching dialog, so a selection cleared during a batch does not leave the
	 * dialog on screen.
	 */
	private void clearSelectedData() {
		if(mBatchingDialog!=null && mBatchingDialog.isShowing())
			mBatchingDialog.dismiss();
		mSelectedData.clear();
	}

	/**
	 * One empty view is created lazily and reused for every type. Tapping it retries a network
	 * fetch when online, and otherwise shows a toast. After its content is filled in, it is
	 * attached to whichever container is visible.
	 */
	private void setEmptyView(int type,String errOrMsg){
		if(getActivity()!=null){
			
		if(mEmptyView == null){
			mEmptyView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.vdisk_error_info_view, null);
			mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			mEmptyView.setVisibility(View.GONE);
			mEmptyView.findViewById(R.id.ll_vdisk_error_info).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if(NetworkUtil.isNetworkAvailable(getActivity())){
						mHomeList.setRefreshing();
						mPullToRefreshGridView.setRefreshing();
						getFileList(getCurrentPath(), false, mCurrentEntry == null ? null : mCurrentEntry.hash, false);
					}else {
						Utils.showToastString(getActivity(), getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
					}
				}
			});
		}
		
		Logger.d(TAG, "empty view type-->"+type);
		ImageView ivIcon = (ImageView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_icon);
		TextView tvTitle = (TextView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_title);
		TextView tvSubTitle1 = (TextView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_subtitle1);
		TextView tvSubTitle2 = (TextView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_subtitle2);
		
		switch (type) {
		case TYPE_INFO_EMPTY_FOLDER:
			ivIcon.setImageResource(Utils.getResIdFromAttribute(getActivity(),R.attr.super_man_empty_folder));
			tvTitle.setVisibility(View.VISIBLE);
			tvSubTitle1.setVisibility(View.VISIBLE);
			tvSubTitle2.setVisibility(View.GONE);
			
			tvTitle.setText(R.string.tv_vdisk_error_info_title_empty_folder);
			tvSubTitle1.setText(R.string.tv_vdisk_error_info_subtitle_empty_folder);
			break;
		case TYPE_INFO_EMPTY_FILE:
			ivIcon.setImageResource(Utils.getResIdFromAttribute(getActivity(),R.attr.super_man_empty));
			tvTitle.setVisibility(View.VISIBLE);
			tvSubTitle1.setVisibility(View.VISIBLE);
			tvSubTitle2.setVisibility(View.VISIBLE);
			
			tvTitle.setText(R.string.tv_vdisk_error_info_title_empty_file);
			tvSubTitle1.setText(R.string.tv_vdisk_error_info_subtitle1_empty_file);
			tvSubTitle2.setText(R.string.tv_vdisk_error_info_subtitle2_empty_file);
			break;
		case TYPE_INFO_NO_NETWORK:
			ivIcon.setImageResource(Utils.getResIdFromAttribute(getActivity(),R.attr.super_man_no_network));
			tvTitle.setVisibility(View.VISIBLE);
			tvSubTitle1.setVisibility(View.GONE);
			tvSubTitle2.setVisibility(View.GONE);
			
			tvTitle.setText(R.string.tv_vdisk_error_info_title_no_network);
			break;
		case TYPE_INFO_NO_SUCH_CATEGORY:
			ivIcon.setImageResource(Utils.getResIdFromAttribute(getActivity(),R.attr.super_man_empty));
			tvTitle.setVisibility(View.VISIBLE);
			tvSubTitle1.setVisibility(View.GONE);
			tvSubTitle2.setVisibility(View.GONE);
			
			tvTitle.setText(R.string.tv_vdisk_error_info_title_no_such_category);
			break;
		case TYPE_INFO_SERVER_ERROR:
			ivIcon.setImageResource(Utils.getResIdFromAttribute(getActivity(),R.attr.super_man_empty));
			tvTitle.setVisibility(View.VISIBLE);
			tvSubTitle1.setVisibility(View.GONE);
			tvSubTitle2.setVisibility(View.GONE);
			
			tvTitle.setText(errOrMsg);
			break;
		}
		
		if(isGridModeDisplay()){
			mGridView.setEmptyView(mEmptyView);
		}else{
			mActualHomeList.setEmptyView(mEmptyView);
		}
		}
	}

	/**
	 * Empty-view types passed to setEmptyView.
	 */
	private static final int TYPE_INFO_EMPTY_FOLDER = 0;
	private static final int TYPE_INFO_EMPTY_FILE = 1;
	private static final int TYPE_INFO_NO_NETWORK = 2;
	private static final int TYPE_INFO_NO_SUCH_CATEGORY = 3;
	private static final int TYPE_INFO_SERVER_ERROR = 4;	

	/**
	 * Set when the last listing fetch failed with a server message. It keeps switchDataCategory
	 * and changeDisplayMode from replacing the error view.
	 */
	private boolean noSuchFile;
	/**
	 * A pull on either view ends edit mode and fetches the folder from the network. Offline, a
	 * toast is shown and both indicators are stopped at once, so they do not keep spinning.
	 */
	public void onRefresh() {
		Logger.d(TAG, "onRefresh()");
		if(mEditActionMode!=null){
			mEditActionMode.onDestroyActionMode();
		}
		hideEditPopup(true);
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			mNeedTwiceRefresh = false;
			getFileList(getCurrentPath(), false, mCurrentEntry == null ? null : mCurrentEntry.hash, false);
		} else {
			Utils.showToastString(getActivity(), getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
			mHomeList.onRefreshComplete();
			mPullToRefreshGridView.onRefreshComplete();
		}
	}
	
	/**
	 * Sorts the shown list through the adapter using the current type.
	 */
	private void onSortOrderOper() {
		Logger.d(TAG, "type:" + type);
		sortEntry(mCurrentDataItems, mDiskListAdapter);
	}

	private void onCategorySelectOper() {
		if(mEditActionMode!=null){
			mEditActionMode.onDestroyActionMode();
		}
		hideEditPopup(false);
		categorySelect();
	}

	private void onSearchOper() {
		startActivity(new Intent(getActivity(), SearchVDiskActivity.class));
	}

	/**
	 * Toggles edit mode from the multiple-select menu entry.
	 */
	private void onEditOper() {
		if(mEditActionMode!=null){
			mEditActionMode.onDestroyActionMode();
		}else{
			startEditActionMode();
		}
	}

	/**
	 * Dismisses the renew dialog if it is still showing.
	 */
	public void clearVIPDialog(){
		if(VIPExpiredDialog != null && VIPExpiredDialog.dialog != null && VIPExpiredDialog.dialog.isShowing()){
			VIPExpiredDialog.dialog.dismiss();
		}
	}
	
	/**
	 * Set while the renew dialog is open; each of its buttons clears it.
	 */
	private DialogUtils.DialogWrapper VIPExpiredDialog;
}
