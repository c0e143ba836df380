/*
 * Shows one public share (a file or a folder), with its details in a list header and related
 * files, hot files or folder contents below it. It can be opened from app lists, push messages,
 * recv_file links and Weixin shares. _onCreate binds the header and calls updateUI, which reads
 * the intent and sets mCopyRef; once the data service is bound, afterServiceConnected sends
 * share-info, recommendation, hot-list or direct-link requests. handleServiceResult dispatches
 * every reply by request code to refresh the header, swap or fill the adapter and page the list.
 * Header buttons preview online, save to the user's disk through a folder picker, download or open
 * a local copy and share through a popup, each behind a login check, and most of these paths read
 * mCurrentShareFile, which each successful share-info or direct-link result replaces.
 */
package com.sina.weipan.activity.hotfiles;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.galribex.AdViewStream;
import com.sina.VDisk.R;
import com.sina.VDisk.wxapi.VDiskExtendObject;
import com.sina.VDisk.wxapi.VDiskMessageEnum;
import com.sina.VDisk.wxapi.WXUtil;
import com.sina.utils.Constants;
import com.sina.weipan.activity.ArchiveFilePreviewActivity;
import com.sina.weipan.activity.BaseActivity;
import com.sina.weipan.activity.ImagePagerActivity;
import com.sina.weipan.activity.LoginActivity;
import com.sina.weipan.activity.MainActivity;
import com.sina.weipan.activity.OnlineReaderActivity;
import com.sina.weipan.activity.ShareFileActivity;
import com.sina.weipan.activity.SharePublicListActivity;
import com.sina.weipan.activity.VDiskDirActivity;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.domain.ImageClientRequest;
import com.sina.weipan.domain.User;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.mediaplayer.VdiskMediaPlayer;
import com.sina.weipan.pay.VIPPayActivity;
import com.sina.weipan.push.SDKMsgReceiver;
import com.sina.weipan.server.DownloadManager;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.BitmapUtils;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.PopupWindowUtils;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageCache;
import com.sina.weipan.util.image.ImageFetcher;
import com.sina.weipan.util.image.ImageWorker;
import com.sina.weipan.util.net.NetworkUtil;
import com.sina.weipan.util.prefs.Prefs;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.exception.VDiskException;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 热门下载详细信息界面
 * 
 */
public class HotFileActivity extends BaseActivity implements
		VDFetchDataEventHandler, View.OnClickListener {
	private static final String TAG = HotFileActivity.class.getSimpleName();
	/**
	 * Activity request codes are matched only in onActivityResult and service request codes only
	 * in handleServiceResult, so a value may repeat across the two groups: 2 is
	 * REQUEST_GET_RECOMMEND_FOR_FILE for the service and REQUEST_SAVE_DIR for the folder picker,
	 * and 1 is both REQUEST_HOT_FILE_ACTIVITY and REQUEST_SAVE_TO_VDISK.
	 */
	private static final int REQUEST_HOT_FILE_ACTIVITY = 1;
	private static final int REQUEST_GET_RECOMMEND_FOR_FILE = 2;
	private static final int REQUEST_SAVE_DIR = 2;
	private static final int REQUEST_GET_SHARE_INFO = 3;
	private static final int SERVICE_REQUEST_GET_HOT_RECOMMEND = 4;
	private static final int REQUEST_SHARE_PUBLIC_ACTIVITY = 3;
	private static final int REQUEST_SEND_SHARE_WEIBO = 5;
	private static final int REQUEST_DIRECT_SHARE_FILE_LINK = 6;
	private static final int REQUEST_DIRECT_SAVE_TO_VDISK = 7;
	private static final int REQUEST_ARCHIVE_INFO = 8;

	/**
	 * Service callbacks report success as errCode 0; copyLink reuses both values as Message.what
	 * for its handler.
	 */
	private static final int SUCCEED = 0;
	private static final int FAILED = -1;
	private static final int REQUEST_SAVE_DIR_ITEM = 21;
	private static final int REQUEST_SAVE_TO_VDISK = 1;
	private static final int REQUEST_SAVE_TO_VDISK_ITEM = 17;
	/**
	 * Page size for every hot-list request; the page number sent with it is pageNo.
	 */
	private static final int PAGE_SIZE = 10;
	private static final int RECOMMEND_PAGE_SIZE = 10;
	private static final int REQUEST_GET_SHARE_INFO_MANUAL = 49;
	protected static final int REQUEST_PACKAGE_LIST_FOR_PATH = 3001;

	/**
	 * Copy reference of the share on screen. updateUI sets it from the intent's entry, then
	 * overrides it from a push message or a link URI; share-info, recommendation and save requests
	 * send it, and the download listener compares finished entries against it.
	 */
	private String mCopyRef;
	private StickyListHeadersListView mListRecommend;
	private BaseAdapter mAdapter;

	private ImageView ivRefresh;
	private Button btBack;
	/**
	 * Last value passed to updateFileLayoutUI; the sharer block only reacts to clicks while it is
	 * true.
	 */
	boolean mFileExists;

	private TextView tvFileName;
	private TextView tvFileSize;
	private TextView tvSizeLabel;
	private TextView tvDirSave;
	private View mDividerLine1;
	private View mDividerLine2;

	/**
	 * Path returned by the latest successful save of the whole share, not of a folder row.
	 * Downloading a folder needs it: while it is empty the user is first asked to save the folder.
	 */
	private String tempSavePath = null;

	private TextView tvDownloadDes;
	private TextView tvDownloadTimes;
	private TextView tvDownload;
	private TextView tvOnlineView;
	private TextView tvShareUser;
	private TextView tvSharerFansCount;
	private ImageView ivSharerHead;
	private ImageView ivFileIcon;
	private ViewGroup mSharerLayout;
	private ViewGroup mSharerInfoLayout;
	private ViewGroup mtitleBarlayout;
	private TextView mFileNotExistsLayout;
	private RelativeLayout mFileExistsLayout;
	private ImageView ivVipHonour;
	private boolean isVip = false;
	private RelativeLayout rlOnlineView;
	private RelativeLayout rlSave2VDisk;
	private RelativeLayout rlDownload;
	private RelativeLayout rlShare;

	/**
	 * Next hot-list page to request, starting at 1. It grows by one after each hot-list page that
	 * loads and after a non-empty recommendation list, and stays put after a failure.
	 */
	private int pageNo = 1;
	/**
	 * While true, reaching the list end requests another hot-list page; when false, the footer is
	 * removed instead.
	 */
	private boolean mHasMore = true;

	private View mFoot;
	private ProgressBar mFootProgressBar;

	private View rootView;
	private ProgressDialog mProgressDialog;
	private PopupWindow mPopupShare;
	private View mPopupShareView;

	private AdViewStream mAdView;

	private View viewTag;

	private IWXAPI mWXApi;

	private List<VDiskAPI.ShareEntry> mList;

	private LayoutInflater inflater;

	private VDiskDB vDiskDB;

	/**
	 * Share whose details fill the header. It comes from the intent's "HotFileInfo" extra and is
	 * replaced by every successful share-info or direct-link result; several actions skip their
	 * work while it is null.
	 */
	private VDiskAPI.ShareEntry mCurrentShareFile = null;
	/**
	 * Sharer passed in with the intent or taken from a share-info result; opening a child of a
	 * folder hands it to the next instance as "weiboUserEntry".
	 */
	private VDiskAPI.WeiBoUserEntry mCurrentUser = null;
	private boolean mFileIsShared = false;

	private ProgressDialog mMediaDialog;
	private ProgressDialog mLoadingDialog;
	private ProgressDialog mLoading;
	/**
	 * mFromPush marks an instance opened by a push message or a recv_file link and changes back
	 * navigation; mFromOuter marks any outside entry (push, recv_file link, Weixin) and makes the
	 * next onStart reset the passcode lock state once.
	 */
	private boolean mFromPush = false;
	private boolean mFromOuter = false;

	/**
	 * Holds the totalItemCount at which the last page load fired, not a visible position. onScroll
	 * fires many times while the list rests at its end; with header, 10 rows and footer (12 items)
	 * only the first call requests a page, and the next request waits until the count changes, for
	 * example to 22.
	 */
	private int lastSavedFirstVisibleItem = -1;
	private ClipboardManager clipboard;
	/**
	 * The intent's "message" extra; checkShareMessage compares it with the Weixin message key to
	 * detect an instance opened from a Weixin share.
	 */
	private String mSharemessage;


	ImageFetcher mImageFetcher;

	/**
	 * Actionbar back icon
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home item takes the same path as the back key, so the push handling in
		// onBackPressed applies; every item is reported as handled.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	@Override
	protected boolean _onCreate(Bundle saveInstanceState) {

		setContentView(R.layout.hot_file_info_activity);

		VDiskApplication.getInstance().addActivity(this);

		vDiskDB = VDiskDB.getInstance(this);

		// Weixin API handle, used only by shareWeixin to check the supported API level and send
		// web-page messages.
		mWXApi = WXAPIFactory.createWXAPI(this, "WEIXIN_APP_ID");

		mImageFetcher = new ImageFetcher(this, 60);
		mImageFetcher.setImageFadeIn(false);

		rootView = findViewById(R.id.ll_hotfile_root);
		viewTag = findViewById(R.id.view_hotfile_tag);

		mListRecommend = (StickyListHeadersListView) findViewById(R.id.lv_hotfile_sticky_list);

		inflater = getLayoutInflater();
		// The header layout holds the file details and action buttons. It is added to the list as
		// a header view, so it scrolls with the rows and occupies list position 0, which is why
		// the item click listener reads mAdapter.getItem(position - 1).
		View headerView = inflater.inflate(R.layout.hot_file_info_header_new,
				null);

		ivVipHonour = (ImageView) headerView
				.findViewById(R.id.iv_vip_honour);

		ivVipHonour.setOnClickListener(this);

		tvFileName = (TextView) headerView
				.findViewById(R.id.tv_hot_file_info_name);
		tvSizeLabel = (TextView) headerView.findViewById(R.id.tv_size_label);
		tvFileSize = (TextView) headerView
				.findViewById(R.id.tv_hot_file_info_size);
		tvDirSave = (TextView) headerView
				.findViewById(R.id.tv_hot_file_dir_save_count);

		tvDownloadDes = (TextView) headerView
				.findViewById(R.id.tv__hot_file_info_download_des);
		tvDownloadTimes = (TextView) headerView
				.findViewById(R.id.tv_hot_file_info_download_times);
		tvShareUser = (TextView) headerView
				.findViewById(R.id.tv_hot_file_share_user);
		tvSharerFansCount = (TextView) headerView
				.findViewById(R.id.tv_hot_file_sharer_fans_num);
		ivSharerHead = (ImageView) headerView
				.findViewById(R.id.iv_share_user_head);
		ivFileIcon = (ImageView) headerView
				.findViewById(R.id.iv_hot_file_info_icon);

		ivRefresh = (ImageView) headerView.findViewById(R.id.refreshBtn);
		ivRefresh.setOnClickListener(this);

		btBack = (Button) headerView.findViewById(R.id.back);
		btBack.setOnClickListener(this);

		mFileNotExistsLayout = (TextView) headerView
				.findViewById(R.id.file_not_exists_layout);
		mFileExistsLayout = (RelativeLayout) headerView
				.findViewById(R.id.file_exists_layout);

		mSharerLayout = (ViewGroup) headerView
				.findViewById(R.id.ll_hot_file_sharer);
		mSharerLayout.setOnClickListener(this);

		mSharerInfoLayout = (ViewGroup) headerView
				.findViewById(R.id.ll_share_user_info);

		mtitleBarlayout = (ViewGroup) headerView.findViewById(R.id.title_bar);

		rlOnlineView = (RelativeLayout) headerView
				.findViewById(R.id.rl_hot_file_info_online_view);
		rlOnlineView.setOnClickListener(this);
		tvOnlineView = (TextView) headerView
				.findViewById(R.id.tv_hot_file_info_online_view);
		// Online view starts disabled with the grey icon; updateOnlineView enables it once a share
		// entry is known.
		rlOnlineView.setEnabled(false);
		tvOnlineView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(Utils.getResIdFromAttribute(this, R.attr.hotfile_icon_preview_disable)),
				null, null);

		rlSave2VDisk = (RelativeLayout) headerView
				.findViewById(R.id.rl_hot_file_info_save_to_vdisk);
		rlSave2VDisk.setOnClickListener(this);

		rlDownload = (RelativeLayout) headerView
				.findViewById(R.id.rl_hot_file_info_download);
		rlDownload.setOnClickListener(this);
		tvDownload = (TextView) headerView
				.findViewById(R.id.bt_hot_file_info_download);

		rlShare = (RelativeLayout) headerView
				.findViewById(R.id.rl_hot_file_info_share);
		rlShare.setOnClickListener(this);

		mDividerLine1 = headerView.findViewById(R.id.divider_hotfile_btn_1);
		mDividerLine2 = headerView.findViewById(R.id.divider_hotfile_btn_2);

		// Header and footer are attached here, before afterServiceConnected sets any adapter.
		mListRecommend.addHeaderView(headerView);

		// Night theme uses the dialog style for this sharing progress dialog; mMediaDialog below
		// always uses the default style.
		if (Prefs.getThemeModePrefs(this) == Prefs.THEME_MODE_NIGHT) {
			mProgressDialog = new ProgressDialog(this, R.style.dialog);
		} else {
			mProgressDialog = new ProgressDialog(this);
		}

		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(getString(R.string.sharing));

		mMediaDialog = new ProgressDialog(this);
		mMediaDialog.setIndeterminate(false);
		mMediaDialog.setCancelable(false);
		mMediaDialog.setMessage(getString(R.string.online_url_loading));

		// The footer shows a spinner while the first page loads; result handlers hide it, and it
		// is removed when nothing more loads or the share turns out to be a folder or unavailable.
		mFoot = getLayoutInflater().inflate(
				R.layout.recommend_hotfile_list_foot, null);
		mFoot.findViewById(R.id.iv_divide_line).setVisibility(View.VISIBLE);
		mFootProgressBar = ((ProgressBar) mFoot
				.findViewById(R.id.pb_recommend_hotfile_list_foot));
		mFootProgressBar.setVisibility(View.VISIBLE);
		mListRecommend.addFooterView(mFoot);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("文件信息");
		// updateUI must run after every header view is bound, since it writes to them and may
		// replay a click or finish the activity.
		updateUI();

		mList = new ArrayList<VDiskAPI.ShareEntry>();

		mListRecommend.setOnItemClickListener(mListItemClickListener);
		mListRecommend.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads the next page once the last item, the footer, becomes visible. Comparing
				// totalItemCount with the saved count means a burst of scroll callbacks at the
				// same list length issues a single request.
				if (visibleItemCount > 0
						&& firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount != lastSavedFirstVisibleItem) {
					lastSavedFirstVisibleItem = totalItemCount;
					if (mHasMore) {
						mFootProgressBar.setVisibility(View.VISIBLE);
						mFDService.getHotFileList(HotFileActivity.this,
								SERVICE_REQUEST_GET_HOT_RECOMMEND, null, pageNo,
								PAGE_SIZE, 5, false, null);
					} else {
						mListRecommend.removeFooterView(mFoot);
					}
				}
			}
		});

		// The share popup is built once here and reused on each share click.
		initPopupWindow();

		// Registers this instance in the application-wide list; onBackPressed uses its size to
		// tell whether another instance of this screen is alive, and onDestroy removes it.
		VDiskApplication.sHotfileActivityList.add(this);

		return super._onCreate(saveInstanceState);
	}

	private void initPopupWindow() {
		mPopupShareView = getLayoutInflater().inflate(
				R.layout.hot_file_share_popup, null);
		mPopupShareView.setFocusableInTouchMode(true);
		// The text row (ll_) and the icon (iv_) of each share target use one listener; the grey
		// background and cancel button match no case in it, so they only dismiss the popup.
		mPopupShareView.findViewById(R.id.view_bg_gray).setOnClickListener(
				mPopupShareListener);
		mPopupShareView.findViewById(R.id.btn_cancel).setOnClickListener(
				mPopupShareListener);
		mPopupShareView.findViewById(R.id.ll_share_weibo).setOnClickListener(
				mPopupShareListener);
		mPopupShareView.findViewById(R.id.iv_share_weibo).setOnClickListener(
				mPopupShareListener);
		mPopupShareView.findViewById(R.id.ll_share_weixin_friends)
				.setOnClickListener(mPopupShareListener);
		mPopupShareView.findViewById(R.id.iv_share_weixin_friends)
				.setOnClickListener(mPopupShareListener);
		mPopupShareView.findViewById(R.id.ll_share_weixin).setOnClickListener(
				mPopupShareListener);
		mPopupShareView.findViewById(R.id.iv_share_weixin).setOnClickListener(
				mPopupShareListener);
		mPopupShareView.findViewById(R.id.ll_share_link).setOnClickListener(
				mPopupShareListener);
		mPopupShareView.findViewById(R.id.iv_share_link).setOnClickListener(
				mPopupShareListener);
		mPopupShareView.findViewById(R.id.ll_share_mail).setOnClickListener(
				mPopupShareListener);
		mPopupShareView.findViewById(R.id.iv_share_mail).setOnClickListener(
				mPopupShareListener);
		mPopupShareView.findViewById(R.id.ll_share_msg).setOnClickListener(
				mPopupShareListener);
		mPopupShareView.findViewById(R.id.iv_share_msg).setOnClickListener(
				mPopupShareListener);

		// Full-screen focusable popup. setOutsideTouchable lets outside touches reach it, and the
		// interceptor below dismisses on ACTION_OUTSIDE and consumes that event while passing
		// every other event on.
		mPopupShare = new PopupWindow(mPopupShareView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopupShare.setBackgroundDrawable(new BitmapDrawable());
		mPopupShare.setOutsideTouchable(true);
		mPopupShare.setAnimationStyle(R.style.AnimationPopupShare);
		mPopupShare.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismissPopupWindow();
					return true;
				}
				return false;
			}
		});

	}

	/**
	 * Dismisses the share popup only when it exists and is showing, so repeated calls do nothing.
	 */
	private void dismissPopupWindow() {
		if (mPopupShare != null && mPopupShare.isShowing()) {
			mPopupShare.dismiss();
		}
	}

	@Override
	protected void onStart() {
		Logger.d(TAG, "onStart");
		// Runs once per outside entry: clears the application's unlocked flag, applies the lock
		// state, then clears mFromOuter so later restarts within the app skip this.
		if (mFromOuter) {
			VDiskApplication.getInstance().mBasePasscodeLockUnlocked = false;
			changeApplicationPasscodeLockState();
			mFromOuter = false;
		}

		// The listener is added here and removed in onStop, so download completions relabel the
		// button only while the activity is started.
		DownloadManager.getInstance().addDownloadStatusListener(
				mDownloadStatusListener);

		super.onStart();
	}

	@Override
	protected void onStop() {
		Logger.d(TAG, "onStop");

		DownloadManager.getInstance().removeDownloadStatusListener(
				mDownloadStatusListener);

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, "onDestroy: " + VDiskApplication.sHotfileActivityList.size());
		// Leaves the shared instance list so a remaining instance's onBackPressed sees the right
		// count.
		VDiskApplication.sHotfileActivityList.remove(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The duration key is chosen in the same order here and in onPause (Weixin, then folder,
		// then file), so each resume report has a matching pause report.
		if (checkShareMessage()) {
			UserReport.onResume(this, "weixin_hot_share_detail_view_duration");
		} else if (mCurrentShareFile != null	&& mCurrentShareFile.isDir) {
			UserReport.onResume(this, "hot_share_folder_view_duration");
		} else {
			UserReport.onResume(this, "hot_share_detail_view_duration");
		}
		Logger.d(TAG, "onReumse");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only logs; setIntent is not called, so getIntent() keeps returning the intent that
		// created this instance.
		Logger.d(TAG, "onNewIntent");
	}

	public void onPause() {

		super.onPause();
		if (checkShareMessage()) {
			UserReport.onPause(this, "weixin_hot_share_detail_view_duration");
		} else if (mCurrentShareFile != null	&& mCurrentShareFile.isDir) {
			UserReport.onPause(this, "hot_share_folder_view_duration");
		} else {
			UserReport.onPause(this, "hot_share_detail_view_duration");
		}
	}

	/**
	 * Sends one "push_info" report whose value is a URL-style string built from the pairs; null
	 * values such as a missing sender are dropped by generateLogUrl.
	 */
	private void logPush(String action, String fid,
			String sender, String time, String source) {
		ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("action", action));
		form.add(new BasicNameValuePair("fid", fid));
		form.add(new BasicNameValuePair("sender", sender));
		form.add(new BasicNameValuePair("time", time));
		form.add(new BasicNameValuePair("device", "android"));
		form.add(new BasicNameValuePair("source", source));
		Logger.d(TAG, "report.request_url:" + generateLogUrl(form));
		UserReport.onEvent(this, "push_info", generateLogUrl(form));
	}

	/**
	 * Fills the header from a share entry. Callers assign mCurrentShareFile to the same entry
	 * first, so the folder branch below, which reads the field, sees the same data.
	 */
	private void updateShareShow(VDiskAPI.ShareEntry shareEntry) {
		
		tvFileName.setText(shareEntry.name);

		tvFileSize.setText(HotFileAdapter.byteSizeFormat(shareEntry.bytes));

		tvDownloadTimes.setText(String.valueOf(shareEntry.count_download));

		if (shareEntry.weiboUserEntry != null) {
			tvShareUser.setText(shareEntry.weiboUserEntry.screen_name);
			tvSharerFansCount.setText(shareEntry.weiboUserEntry.followers_count);
		} else {
			tvShareUser.setText("未知");
			tvSharerFansCount.setText("...");
		}

		// The VIP badge shows when either the share or its sharer is marked VIP.
		if (shareEntry.isVip
				|| (shareEntry.weiboUserEntry != null && shareEntry.weiboUserEntry.isVip)) {
			ivVipHonour.setVisibility(View.VISIBLE);
		} else {
			ivVipHonour.setVisibility(View.GONE);
		}
		
		updateFileIcon(shareEntry.name);

		updateSharerHead(shareEntry);

		// When DownloadManager finds a local copy by name, md5, sha1 and bytes, the download
		// button becomes an Open button. Any exception is printed and ignored so the rest of the
		// header still fills.
		try {
			File file = DownloadManager.getLocalFile(this, shareEntry.name,
					shareEntry.md5, shareEntry.sha1, shareEntry.bytes);
			if (file != null && file.exists()) {
				tvDownload.setText(R.string.hot_file_open);
				tvDownload
						.setCompoundDrawablesWithIntrinsicBounds(
								0,
								Utils.getResIdFromAttribute(this, R.attr.hotfile_icon_open),
								0, 0);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Folders have no size, download count or online view; the header shows the save count
		// (count_copy) instead and the title changes to folder information.
		if (mCurrentShareFile.isDir) {
			tvSizeLabel.setVisibility(View.GONE);
			rlOnlineView.setVisibility(View.GONE);
			mDividerLine1.setVisibility(View.GONE);
			tvFileSize.setVisibility(View.GONE);

			tvDirSave.setVisibility(View.VISIBLE);
			Logger.d(TAG, "updateShareShow: count_copy: " + mCurrentShareFile.count_copy);
			tvDirSave.setText("保存量: " + mCurrentShareFile.count_copy);
			tvDownloadDes.setVisibility(View.GONE);
			tvDownloadTimes.setVisibility(View.GONE);

			getSupportActionBar().setTitle("文件夹信息");
		}
		
		updateOnlineView();
	}
	
	/**
	 * Picks the online button label by file type: documents read, music or video play, anything
	 * else view.
	 */
	private String getOnlineViewText(String fileName) {
		String onlineViewStr;
		if (TypeUtils.isDocument(fileName)) {
			onlineViewStr = getResources().getString(R.string.hot_file_online_read);
		} else if (TypeUtils.isMusic(fileName) || TypeUtils.isVideo(fileName)) {
			onlineViewStr = getResources().getString(R.string.hot_file_online_play); 	
		} else {
			onlineViewStr = getResources().getString(R.string.hot_file_online_view);
		}
		return onlineViewStr;
	}	

	/**
	 * Enables the online view button with the active icon as soon as a share exists, then swaps in
	 * the grey icon when the entry has no mp3, mp4, read, archive or thumbnail URL. The button
	 * stays enabled in that case; only the icon changes.
	 */
	private void updateOnlineView(){
		if (mCurrentShareFile != null) {
			rlOnlineView.setEnabled(true);
			tvOnlineView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(Utils.getResIdFromAttribute(this, R.attr.hotfile_icon_preview)), null, null);
			Logger.d(TAG, "mCurrentShareFile mp3 url: " + mCurrentShareFile.audio_mp3_url);
			Logger.d(TAG, "mCurrentShareFile mp4 url: " + mCurrentShareFile.video_mp4_url);
			Logger.d(TAG, "mCurrentShareFile read url: " + mCurrentShareFile.read_url);
			Logger.d(TAG, "mCurrentShareFile thumbnial url: " + mCurrentShareFile.thumbnail);
			
			if (!mCurrentShareFile.existsAudioMp3URL() && !mCurrentShareFile.existsArchiveURL()
					&& !mCurrentShareFile.existsVideoMp4URL() && !mCurrentShareFile.existsReadURL()
					&& TextUtils.isEmpty(mCurrentShareFile.thumbnail)) {
				Logger.d(TAG, "setCompoundDrawablesWithIntrinsicBounds");
				tvOnlineView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(Utils.getResIdFromAttribute(this, R.attr.hotfile_icon_preview_disable)), null, null);
			}
		}
	}

	/**
	 * Reads the launch intent in a fixed order. A "HotFileInfo" entry, if any, fills the header
	 * first; then one source sets up outside entry (push message, Weixin share or data URI), and
	 * with none of these and no extras the activity finishes. Last, a view id in "operate" is
	 * clicked, except for Weixin shares, which return early.
	 */
	private void updateUI() {

		tvDownloadDes.setVisibility(View.VISIBLE);
		tvDownloadTimes.setVisibility(View.VISIBLE);

		Intent intent = getIntent();
		Serializable shareFile = intent.getSerializableExtra("HotFileInfo");
		if (shareFile != null) {
			mCurrentShareFile = (VDiskAPI.ShareEntry) shareFile;
			Logger.d(TAG, "updateUI count_copy: " + mCurrentShareFile.count_copy);
			mCurrentUser = (VDiskAPI.WeiBoUserEntry) intent.getSerializableExtra("weiboUserEntry");
			if (mCurrentUser != null) {
				// A sharer passed separately overrides the one inside the entry; opening a folder
				// child passes the folder's sharer this way.
				mCurrentShareFile.weiboUserEntry = mCurrentUser;
			}
			
			Logger.d(TAG, "mCurrentShareFile read url: " + mCurrentShareFile.read_url);
			Logger.d(TAG, "mCurrentShareFile name " + mCurrentShareFile.name);
			Logger.d(TAG, "mCurrentShareFile md5 " + mCurrentShareFile.md5);
			mCopyRef = mCurrentShareFile.copy_ref;
			Logger.d(TAG, "HotFileInfo:mCopyRef: " + mCopyRef);

			updateShareShow(mCurrentShareFile);
		}

		SDKMsgReceiver.PushMessageBean message = (SDKMsgReceiver.PushMessageBean) intent
				.getSerializableExtra("push_message");
		mSharemessage = intent.getStringExtra("message");
		// Push entry: the message's copy ref replaces any from the entry. The loading dialog is
		// shown only when online because afterServiceConnected sends the request, whose result
		// closes the dialog, only then.
		if (message != null) {
			mFromOuter = true;
			mCopyRef = message.copyRef;
			Logger.d(TAG, "push_message:mCopyRef: " + mCopyRef);
			UserReport.onEvent(HotFileActivity.this,
					"push_notification_open");
			mFromPush = true;
			if (NetworkUtil.isNetworkAvailable(this)) {
				showProgressDialog();
			}
			logPush(message.action, message.copyRef, message.sender,
					message.time, "push");
		} else if (checkShareMessage()) {
			mFromOuter = true;
			hideViews();

			VDiskExtendObject mVDiskExtendObject = getVDiskExtendObject();
			Logger.d("DEBUG", mVDiskExtendObject.filename + ":" + mVDiskExtendObject.size);
			tvFileName.setText(mVDiskExtendObject.filename);
			tvFileSize.setText(mVDiskExtendObject.size);

			updateFileIcon(mVDiskExtendObject.filename);
			return;

		} else {
			Uri uri = getIntent().getData();
			if (uri != null) {
				Logger.d(TAG, uri.toString());
				String action = uri.getQueryParameter("action");
				Logger.d("params", uri.getQuery());
				String sender = null;
				// Only the recv_file action carries a share: without a copy_ref the activity
				// finishes, and a sender, when present, is URL-decoded for the report. Other
				// actions still log, with whatever mCopyRef the entry set, possibly null.
				if ("recv_file".equals(action)) {
					mCopyRef = uri.getQueryParameter("copy_ref");
					if (mCopyRef == null) {
						finish();
						return;
					}
					String sd = uri.getQueryParameter("sender");
					if (sd != null) {
						sender = URLDecoder.decode(sd);
						Logger.d(TAG, "sender: " + sender);
					}
					mFromPush = true;
				}
				if (mFromPush) {
					mFromOuter = true;
				}
				if (NetworkUtil.isNetworkAvailable(this)) {
					showProgressDialog();
				}
				// The report time is whole seconds: 1234567 ms since the epoch becomes "1234".
				logPush(action, mCopyRef, sender,
						String.valueOf(System.currentTimeMillis() / 1000),
						"link");
			} else if (getIntent().getExtras() == null) {
				finish();
			}

		}
		Logger.d(TAG, "All:mCopyRef: "+mCopyRef);
		// onClick stores the clicked view id as "operate" on the login intent; when this screen is
		// started again with it, that click is performed here, and a replayed back click also
		// finishes this instance.
		int viewId = intent.getIntExtra("operate", -1);
		if (viewId != -1) {
			View v = findViewById(viewId);
			if (v != null) {
				v.performClick();
				if (viewId == R.id.back) {
					finish();
				}
			}
		}

	}

	/**
	 * Joins pairs as name=encoded value with '&', skipping null values, then cuts the trailing
	 * '&'. For action=recv_file, fid=abc, sender=null, time=5, device=android, source=link the
	 * query is action=recv_file&fid=abc&time=5&device=android&source=link. logPush always supplies
	 * device, so the buffer is never empty when the cut runs.
	 */
	private String generateLogUrl(ArrayList<NameValuePair> params) {
		StringBuffer param = new StringBuffer();
		for (NameValuePair nameValuePair : params) {
			if (nameValuePair.getValue() != null) {
				param.append(nameValuePair.getName()).append("=")
						.append(URLEncoder.encode(nameValuePair.getValue()))
						.append("&");
			}
		}
		String content = param.toString().substring(0,
				param.toString().length() - 1);

		return "push://com.sina.vdisk/?" + content;
	}

	/**
	 * Sets the header icon: the folder icon for a folder share, otherwise the drawable id in
	 * element 1 of the MIME lookup, or the unknown-file icon when that is null. A null name on a
	 * file leaves the icon unchanged.
	 */
	private void updateFileIcon(String fileName) {
		if (mCurrentShareFile != null && mCurrentShareFile.isDir) {
			ivFileIcon.setImageBitmap(BitmapUtils.getFileIcon(this,
					Utils.getResIdFromAttribute(this, R.attr.directory_icon)));
		} else if (fileName != null) {

			Object[] arr = TypeUtils.getMIMEType(this, fileName);
			if (arr[1] == null) {
				ivFileIcon.setImageBitmap(BitmapUtils.getFileIcon(this,
						Utils.getResIdFromAttribute(this, R.attr.unknow_file_icon)));
				return;
			}
			int drawableId = (Integer) arr[1];

			ivFileIcon.setImageBitmap(BitmapUtils.getFileIcon(this,
					drawableId));
		}

	}

	/**
	 * Loads the sharer's large avatar into the header with a new fetcher on each call, backed by
	 * the "vdisk_thumnail" image cache and showing the app icon while loading. It does nothing
	 * when the current share has no sharer.
	 */
	private void updateSharerHead(VDiskAPI.ShareEntry shareEntry) {
		if (mCurrentShareFile != null && mCurrentShareFile.weiboUserEntry != null) {
			ImageWorker mImageWorker = null;
			mImageWorker = new ImageFetcher(this, 180);
			mImageWorker.setImageCache(new ImageCache(this, "vdisk_thumnail"));
			mImageWorker.setLoadingImage(R.drawable.icon_vdisk);
			mImageWorker.setImageFadeIn(true);

			mImageWorker.loadImage(
					shareEntry.weiboUserEntry.avatar_large,
					ivSharerHead, true);
		}
	}

	/**
	 * Same MIME lookup as updateFileIcon but returns a resource id; null names and unmapped types
	 * give the unknown-file icon. Folder rows use it as the thumbnail placeholder.
	 */
	private int getFileIconRes(String fileName) {
		int resId = 0;
		if (fileName != null) {

			Object[] arr = TypeUtils.getMIMEType(this, fileName);
			if (arr[1] == null) {
				resId = Utils.getResIdFromAttribute(this, R.attr.unknow_file_icon);
			} else {
				resId = (Integer) arr[1];
			}

		} else {
			resId = Utils.getResIdFromAttribute(this, R.attr.unknow_file_icon);
		}
		return resId;
	}

	/**
	 * Runs once the data service is bound, so mFDService can be used. The list stays disabled
	 * until handleServiceResult enables it on the first result. Offline, only the refresh button
	 * and a toast appear and the footer spinner hides.
	 */
	@Override
	protected void afterServiceConnected() {
		Logger.d(TAG, "afterServiceConnected");

		mListRecommend.setEnabled(false);

		if (NetworkUtil.isNetworkAvailable(this)) {
			Logger.d(TAG, "afterServiceConnected mFromPush: " + mFromPush
					+ ", mCopyRef: " + mCopyRef);

			// Weixin shares list hot files under the header. Other shares request full share info
			// when a copy ref is known, and pick the list from the intent's entry: a folder lists
			// its contents, anything else lists recommendations, which the share-info result may
			// later switch to folder contents.
			if (checkShareMessage()) {
				mAdapter = new HotFileAdapter(this, mList, 2);
				mListRecommend.setAdapter(mAdapter);
				loadWXShareData();
			} else {
				Bundle bundle = new Bundle();
				bundle.putBoolean("refresh", false);
				if (!TextUtils.isEmpty(mCopyRef)) {
					mFDService.getShareInfo(this, REQUEST_GET_SHARE_INFO, mCopyRef, bundle);
				}
				if (mCurrentShareFile != null && mCurrentShareFile.isDir) {
					mAdapter = new ShareContentsAdapter(
							this, mCurrentShareFile.contents);
					mListRecommend.setAdapter(mAdapter);
				} else {
					mAdapter = new HotFileAdapter(this, mList, 2);
					mListRecommend.setAdapter(mAdapter);
					loadRecommendData();
				}
			}
		} else {
			ivRefresh.setVisibility(View.VISIBLE);
			Utils.showToastString(this,
					getString(R.string.no_network_connection_toast),
					Toast.LENGTH_SHORT);
			mFootProgressBar.setVisibility(View.GONE);
		}

	}

	/**
	 * The direct-link lookup needs a logged-in user, so without one only the hot list loads and
	 * the header keeps the extension object's name and size.
	 */
	private void loadWXShareData() {
		hideViews();

		if (User.isUserLogined(this)) {
			privateShareFileInitOrDownload();
		}

		mFDService.getHotFileList(HotFileActivity.this,
				SERVICE_REQUEST_GET_HOT_RECOMMEND, null, pageNo, PAGE_SIZE, 5,
				false, null);

	}

	/**
	 * Recommendations need a copy ref; an empty result makes handleServiceResult load the hot list
	 * instead.
	 */
	private void loadRecommendData() {
		if (!TextUtils.isEmpty(mCopyRef)) {
			mFDService.getRecommendForFile(HotFileActivity.this,
					REQUEST_GET_RECOMMEND_FOR_FILE, mCopyRef,
					RECOMMEND_PAGE_SIZE, null);
		}

	}

	private boolean checkShareMessage() {
		return mSharemessage != null
				&& mSharemessage.equals(VDiskMessageEnum.WEIXIN.messageKey);
	}

	/**
	 * Resolves the Weixin share from its file copy ref and access code; the
	 * REQUEST_DIRECT_SHARE_FILE_LINK result becomes mCurrentShareFile.
	 */
	private void privateShareFileInitOrDownload() {

		VDiskExtendObject vDiskExtendObject = getVDiskExtendObject();

		mFDService.directShareFileLink(HotFileActivity.this,
				REQUEST_DIRECT_SHARE_FILE_LINK,
				vDiskExtendObject.file_copy_ref, vDiskExtendObject.access_code,
				null);

	}

	private void hideViews() {
		tvDownloadDes.setVisibility(View.GONE);
		tvDownloadTimes.setVisibility(View.GONE);

	}

	/**
	 * Read from the intent on each call; it is null when the extra is absent, and callers in
	 * Weixin mode expect it present.
	 */
	private VDiskExtendObject getVDiskExtendObject() {
		return (VDiskExtendObject) getIntent().getSerializableExtra(
				"mVDiskExtendObject");
	}

	/**
	 * Switches the header between its available and unavailable states and records the choice in
	 * mFileExists.
	 */
	@SuppressWarnings("deprecation")
	private void updateFileLayoutUI(boolean fileExists) {
		if (fileExists) {
			ivRefresh.setVisibility(View.GONE);
			
			rlDownload.setEnabled(true);
			rlSave2VDisk.setEnabled(true);
			rlShare.setEnabled(true);
			tvFileName.setVisibility(View.VISIBLE);
			
			mFileExistsLayout.setVisibility(View.VISIBLE);
			mSharerInfoLayout.setVisibility(View.VISIBLE);
			mtitleBarlayout.setVisibility(View.VISIBLE);
			mFileNotExistsLayout.setVisibility(View.GONE);
			
			tvOnlineView.setEnabled(true);
			tvOnlineView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(Utils.getResIdFromAttribute(this, R.attr.hotfile_icon_preview)), null, null);
			
			updateOnlineView();
		} else {
			ivRefresh.setVisibility(View.VISIBLE);

			rlDownload.setEnabled(false);
			rlSave2VDisk.setEnabled(false);
			rlShare.setEnabled(false);

			// In Weixin mode the name and size came from the extension object and are kept;
			// otherwise the file texts are cleared and the name hides.
			if (!checkShareMessage()) {
				tvFileName.setText("");
				tvFileName.setVisibility(View.GONE);
				tvFileSize.setText("");
				tvDownloadTimes.setText("");
			}
			
			mSharerLayout
					.setBackgroundResource(R.drawable.hot_file_sharer_bg_file_not_exist);
			
			// The sharer block uses alpha 150 of 255 in night mode and full 255 otherwise, and
			// only when both the background and the avatar drawable exist.
			if (Prefs.getThemeModePrefs(this) == Prefs.THEME_MODE_NIGHT) {
				if (mSharerLayout.getBackground() != null && ivSharerHead.getDrawable() != null) {
					mSharerLayout.getBackground().setAlpha(150);
					ivSharerHead.getDrawable().setAlpha(150);
				}	
			} else {
				if (mSharerLayout.getBackground() != null && ivSharerHead.getDrawable() != null) {
					mSharerLayout.getBackground().setAlpha(255);
					ivSharerHead.getDrawable().setAlpha(255);
				}	
			}	
			
			int padding = Utils.dip2px(this, 10);

			mSharerLayout.setPadding(0, padding, 0, padding);

			mFileExistsLayout.setVisibility(View.GONE);
			mSharerInfoLayout.setVisibility(View.GONE);
			mtitleBarlayout.setVisibility(View.GONE);
			mFileNotExistsLayout.setVisibility(View.VISIBLE);
			
			rlOnlineView.setEnabled(false);
			tvOnlineView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(Utils.getResIdFromAttribute(this, R.attr.hotfile_icon_preview_disable)), null, null);

		}
		mFileExists = fileExists;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d(TAG, "onActivityResult()");
		switch (requestCode) {
		// Result of the login screen: on success the stored view click is replayed; on any other
		// result this instance finishes.
		case REQUEST_HOT_FILE_ACTIVITY:
			if (resultCode == RESULT_OK) {
				Logger.d(TAG, "REQUEST_HOT_FILE_ACTIVITY: RESULT_OK");
				int viewId = data.getIntExtra("operate", -1);
				if (viewId != -1) {
					View v = findViewById(viewId);
					if (v != null) {
						v.performClick();
						if (viewId == R.id.back) {
							finish();
						}
					}
				}
			} else {
				finish();
			}
			break;
		// Back from the sharer's page: the follow flag is written back. jump2SharePublicPage only
		// runs with a sharer present, so weiboUserEntry is set here.
		case REQUEST_SHARE_PUBLIC_ACTIVITY:
			if (resultCode == RESULT_OK) {
				Logger.d(TAG, "REQUEST_SHARE_PUBLIC_ACTIVITY: RESULT_OK");
				mCurrentShareFile.weiboUserEntry.following = data.getBooleanExtra("following", mCurrentShareFile.weiboUserEntry.following);
			}
			break;

		case REQUEST_SAVE_DIR:
			if (resultCode == RESULT_OK) {
				// Folder picker result for saving the whole share; the name comes from the share
				// or, in Weixin mode before a share loads, from the extension object. The session
				// bundle carries path and isForDownload back with the service result.
				String name = null;
				if (mCurrentShareFile != null) {
					name = mCurrentShareFile.name;
				} else if (getVDiskExtendObject() != null) {
					name = getVDiskExtendObject().filename;
				}
				String path = data.getStringExtra("path");

				Bundle session = new Bundle();
				session.putString("path", path);

				session.putBoolean("isForDownload",
						data.getBooleanExtra("isForDownload", false));
				// Joins folder and name with one slash: "/docs" and "a.txt" give "/docs/a.txt",
				// "/" and "a.txt" give "/a.txt".
				String newPath = path + (path.endsWith("/") ? "" : "/") + name;
				Logger.d(TAG, "request save dir result ok, dir: " + path
						+ ", path: " + newPath);
				// Weixin shares copy by file copy ref plus access code under
				// REQUEST_DIRECT_SAVE_TO_VDISK; others by mCopyRef without a code. Both results
				// reach the same save branch in handleServiceResult.
				if (checkShareMessage()) {
					VDiskExtendObject vDiskExtendObject = getVDiskExtendObject();
					VDiskEngine.getInstance(this).copyPublicOrDirectFileToVDisk(this,
							REQUEST_DIRECT_SAVE_TO_VDISK,
							vDiskExtendObject.file_copy_ref, newPath,
							vDiskExtendObject.access_code, session);
				} else {
					Logger.d("copy_ref", "copy_ref" + mCopyRef);
					VDiskEngine.getInstance(this).copyPublicOrDirectFileToVDisk(this,
							REQUEST_SAVE_TO_VDISK, mCopyRef, newPath, null,
							session);
				}

				// The wait dialog cannot be cancelled; dissmissLoading closes it when the save
				// result arrives.
				if (Prefs.getThemeModePrefs(this) == Prefs.THEME_MODE_NIGHT) {
					mLoading = new ProgressDialog(this, R.style.dialog);
					mLoading.setIndeterminate(true);
					mLoading.setCancelable(false);
					mLoading.setMessage("请稍候...");
					mLoading.show();
				} else {
					mLoading = ProgressDialog.show(this, "", "请稍候...", true, false);
				}
			}
			break;
		case REQUEST_SAVE_DIR_ITEM:
			if (resultCode == RESULT_OK) {
				// Saving one row of a folder: the row's name and copy ref come back from the
				// picker, and its index lets the result bump that row's save count.
				String name = data.getStringExtra("name");
				String copyRef = data.getStringExtra("copyRef");
				String path = data.getStringExtra("path");

				Bundle session = new Bundle();
				session.putString("path", path);
				session.putInt("index", data.getIntExtra("index", -1));

				String newPath = path + (path.endsWith("/") ? "" : "/") + name;
				Logger.d(TAG, "request save dir result ok, dir: " + path
						+ ", path: " + newPath);

				VDiskEngine.getInstance(this).copyPublicOrDirectFileToVDisk(this,
						REQUEST_SAVE_TO_VDISK_ITEM, copyRef, newPath, null,
						session);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Posts a status of the share label and link straight through the service; the
	 * REQUEST_SEND_SHARE_WEIBO result sets mFileIsShared and hides mProgressDialog.
	 */
	@Deprecated
	private void shareToWeibo() {

		try {
			String status = String.format(getString(R.string.share_file_content_front_label), mCurrentShareFile.name) + " " + mCurrentShareFile.link;
			if (mFDService != null) {
				mFDService.sendWeiboStatus(HotFileActivity.this, REQUEST_SEND_SHARE_WEIBO, status, null, null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Text after the last dot of the share name, or "" with no share, no name, no dot or a
	 * trailing dot: "a.tar.gz" gives "gz", "readme." gives "".
	 */
	private String getFileExtension() {
		String ext = "";
		if (mCurrentShareFile == null) {
			return ext;
		}
		if (mCurrentShareFile.name == null) {
			return ext;
		}
		int dotLastIndex = mCurrentShareFile.name.lastIndexOf(".");
		if (dotLastIndex != -1 && dotLastIndex != mCurrentShareFile.name.length() - 1) {
			ext = mCurrentShareFile.name.substring(dotLastIndex + 1);
			Logger.d(TAG, "ext: " + ext);
		}
		return ext;
	}
	
	/**
	 * Maps the caller's "class-name" extra to a report label (main screen hot, category, related,
	 * search; anything else ""). A "log-class-name" of "related", set when a related row opens a
	 * new instance, always wins.
	 */
	private String getLogSource() {
		String source = "";
		String classname = getIntent().getStringExtra("class-name");
		Logger.d(TAG, "log source classname: " + classname);
		if (MainActivity.class.getName().equals(classname)) {
			source = "hot";
		} else if (HotFileCategoryListActivity.class.getName().equals(classname)) {
			source = "category";
		} else if (HotFileActivity.class.getName().equals(classname)) {
			source = "related";
		} else if (HotFileSearchActivity.class.getName().equals(classname)) {
			source = "search";
		}
		if ("related".equals(getIntent().getStringExtra("log-class-name"))) {
			source = "related";
		}
		return source;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// Every click on this listener first requires a login. Without one, login opens carrying
		// the clicked id as "operate" plus all current extras; in Weixin mode this instance
		// finishes at once, otherwise it waits for the result under REQUEST_HOT_FILE_ACTIVITY.
		if (!User.isUserLogined(this)) {
			User.logout(this);
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("from", HotFileActivity.class.getSimpleName());
			i.putExtra("operate", v.getId());
			i.putExtra("from_wx", true);
			i.putExtras(getIntent());
			Logger.d("DEBUG", "startActivityForResult");
			if (checkShareMessage()) {
				startActivity(i);
				finish();
			} else {
				startActivityForResult(i, REQUEST_HOT_FILE_ACTIVITY);
			}

		} else {

			switch (v.getId()) {
			// Back returns to the caller named by "class-name" with FLAG_ACTIVITY_CLEAR_TOP. For
			// the share list this instance is not finished here; for the main screen, or when no
			// caller is known, the main screen opens with "push" set and this instance finishes.
			case R.id.back:
				Intent i = new Intent();
				String classname = getIntent().getStringExtra("class-name");
				if (SharePublicListActivity.class.getName().equals(classname)) {
					i.setClassName(this, classname);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					
				} else {
					if (MainActivity.class.getName().equals(classname)) {
						i.putExtra("push", true);
					}
					if (classname == null) {
						classname = MainActivity.class.getName();
						i.putExtra("push", true);
					}
					i.setClassName(this, classname);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}

				break;
			// Refresh resends share info with "refresh" true, so only the unavailable-share error
			// codes change the screen and other errors are not toasted; Weixin shares rerun their
			// own load.
			case R.id.refreshBtn:
				if (NetworkUtil.isNetworkAvailable(this)) {
					showProgressDialog();
					if (checkShareMessage()) {
						loadWXShareData();
					} else {
						Bundle bundle = new Bundle();
						bundle.putBoolean("refresh", true);
						mFDService.getShareInfo(this, REQUEST_GET_SHARE_INFO, mCopyRef, bundle);
					}
				} else {
					Utils.showToast(this, R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
				}

				break;
			case R.id.rl_hot_file_info_online_view:
				if (NetworkUtil.isNetworkAvailable(this)) {
					if (mCurrentShareFile != null) {
						UserReport.onEvent(this, "hot_share_file_reading_online", getFileExtension());
						// Preview runs only when the entry has a preview URL and the unavailable
						// layout is hidden. Sources are tried in order: mp3 or mp4 opens the
						// player, a read URL the reader, a thumbnail the image pager, an archive
						// URL the archive list.
						if (mCurrentShareFile.existsPreviewURL() && mFileNotExistsLayout.getVisibility() != View.VISIBLE) {
							if (mCurrentShareFile.existsAudioMp3URL() || mCurrentShareFile.existsVideoMp4URL()){
								UserReport.onEvent(this, mCurrentShareFile.existsAudioMp3URL() ? "hot_share_music_play"
										: "hot_share_video_play");
								Intent intent = new Intent(HotFileActivity.this, 
										VdiskMediaPlayer.class);
								if (checkShareMessage()) {
									intent.putExtra("extend_entry", getVDiskExtendObject());
								} else {
									intent.putExtra("entry", (Serializable) mCurrentShareFile);
								}
								startActivityForResult(intent, 0);
							} else if (mCurrentShareFile.existsReadURL()) {
								UserReport.onEvent(this, "hot_share_file_read");
								Intent intent = new Intent(HotFileActivity.this, 
										OnlineReaderActivity.class);
								
								intent.putExtra("read_url", mCurrentShareFile.read_url);
								
								if (checkShareMessage()) {
									intent.putExtra("extend_entry", getVDiskExtendObject());
								} else {
									intent.putExtra("entry", (Serializable) mCurrentShareFile);
								}
								startActivity(intent);
							} else if (mCurrentShareFile.existsThumbnail()) {
								UserReport.onEvent(this, "hot_share_picture_browse");
								String path = "copy_ref://" + mCurrentShareFile.copy_ref;
								String thumbnailUrl = mCurrentShareFile.thumbnail.replace("maxsize.60", "frame.640x480");
								HotFileAdapter.sCopyRefUrlMap.put(path, thumbnailUrl);
								ArrayList<ImageClientRequest> clientRequests = new ArrayList<ImageClientRequest>();
								ImageClientRequest clientRequest = new ImageClientRequest();
								clientRequest.path = path;
								clientRequest.exists = false;
								clientRequest.uri = Uri.parse(thumbnailUrl);
								clientRequest.name = mCurrentShareFile.getFileName();
								clientRequest.publicCopyRef = mCurrentShareFile.copy_ref;
								clientRequest.md5 = mCurrentShareFile.md5;  
								clientRequest.sha1 = mCurrentShareFile.sha1;
								clientRequest.size = mCurrentShareFile.size;
								clientRequest.bytes = mCurrentShareFile.bytes;
	
								Logger.d(TAG, "uri:" + clientRequest.uri.toString());
								
								clientRequests.add(clientRequest);
								int currentPosition = 0;
								
								Intent i1 = new Intent(this, ImagePagerActivity.class);
								i1.putExtra(Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_POSITION, currentPosition);
								i1.putExtra(Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_DOWNLOAD_LOCAL_SOURCE, false);
								i1.putExtra(Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_SHARE_PUBLIC_SOURCE, true);
								DownloadManager.sClientRequests.clear();
								DownloadManager.sClientRequests.addAll(clientRequests);
								if (checkShareMessage()) {
									i1.putExtra("extend_entry", getVDiskExtendObject());
								} 
								startActivity(i1);
							} else if (mCurrentShareFile.existsArchiveURL()) {
								UserReport.onEvent(this, "hot_share_archive_browse");
								getArchiveInfo(mCurrentShareFile);
							}
						} else {
							Toast.makeText(this, getResources().getString(R.string.online_preview_not_suport) + tvOnlineView.getText(), Toast.LENGTH_LONG).show();
						}
					}

				} else {
					Utils.showToast(this, R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
				}
				
				break;
			case R.id.rl_hot_file_info_save_to_vdisk:
				// Folder and file saves report under different events, files also with extension
				// and source; the picker opens only when online.
				if (mCurrentShareFile != null && mCurrentShareFile.isDir) {
					UserReport.onEvent(this, "hot_share_folder_save");
				} else {
					UserReport.onEvent(this, "hot_share_file_save", getFileExtension());
					UserReport.onEvent(this, "hot_share_file_save_source", getLogSource());
				}
				if (NetworkUtil.isNetworkAvailable(this)) {
					Intent intent = new Intent(HotFileActivity.this,	VDiskDirActivity.class);
					startActivityForResult(intent, REQUEST_SAVE_DIR);
				} else {
					Utils.showToast(this, R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
				}
				break;
			case R.id.rl_hot_file_info_download:
				if (NetworkUtil.isNetworkAvailable(this)) {
					if (mCurrentShareFile != null) {
						// A folder cannot be downloaded directly. Without a saved copy the user is
						// asked to save first, with isForDownload set so the save result offers
						// the download; after a save, dissmissLoading lists tempSavePath and
						// starts downloading at once.
						if (mCurrentShareFile.isDir) {
							if (TextUtils.isEmpty(tempSavePath)) {
								DialogUtils.showNormalDialog(
										HotFileActivity.this,
										R.string.download,
										"请先保存到微盘后再下载", "保存", "取消",
										new DialogUtils.OnPositiveClickListenerInterface() {
											@Override
											public void onClick() {
												Intent intent = new Intent(
														HotFileActivity.this,
														VDiskDirActivity.class);
												intent.putExtra("isForDownload", true);
												startActivityForResult(
														intent,
														REQUEST_SAVE_DIR);
											}
										});
								return;
							}
							dissmissLoading(false, tempSavePath);
							return;
						}
						// A file already on the device is opened; otherwise a download entry is
						// built and queued.
						File file = DownloadManager.getLocalFile(this, mCurrentShareFile.name, mCurrentShareFile.md5, mCurrentShareFile.sha1, mCurrentShareFile.bytes);
						if (file != null && file.exists()) {
							DownloadManager.openFile(file, true, this, mCurrentShareFile);
							
						} else {
							DownloadEntry downloadEntry;
							// For Weixin shares the access code is appended to the copy ref with
							// "&@&" and the entry is typed "2". mCurrentShareFile.copy_ref is
							// restored afterwards, so later reads of that field see the plain
							// copy ref.
							if (checkShareMessage()) {
								String plainCopyRef = mCurrentShareFile.copy_ref;
								mCurrentShareFile.copy_ref = plainCopyRef + "&@&"
										+ getVDiskExtendObject().access_code;
								downloadEntry = DownloadEntry.valueOf(mCurrentShareFile, "2");
								mCurrentShareFile.copy_ref = plainCopyRef;
							} else {
								downloadEntry = DownloadEntry.valueOf(mCurrentShareFile, "1");
							}

							// A second tap while the entry is still queued only shows a toast
							// instead of queueing it again.
							if (DownloadManager.getInstance().getDownloadQueue().contains(downloadEntry)) {
								Toast.makeText(HotFileActivity.this, "已在下载队列中", Toast.LENGTH_SHORT).show();
								return;
							}
							DownloadManager.getInstance().initDownloadFile(vDiskDB, this,
									downloadEntry, false);
						}
					}
				} else {
					Utils.showToast(this, R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
				}
				break;
			case R.id.rl_hot_file_info_share:
				mPopupShare.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.ll_hot_file_sharer: {				
				// The sharer block reacts only while the share is available. With a sharer known
				// it opens the sharer's page; otherwise it fetches share info as
				// REQUEST_GET_SHARE_INFO_MANUAL, whose result opens the page or reports that the
				// sharer is unknown.
				if (mFileExists) {
					Logger.d(TAG, "wtest - mCurrentShareFile = "+mCurrentShareFile+"  and weiboUserEntry = "+mCurrentShareFile.weiboUserEntry);
					Logger.d(TAG, "mwtest - mFileExists = "+mFileExists);
					UserReport.onEvent(this, "hot_share_head");
					if (NetworkUtil.isNetworkAvailable(this)) {
						if (mCurrentShareFile != null && mCurrentShareFile.weiboUserEntry != null) { 
							jump2SharePublicPage();
						} else {
							DialogUtils.showProgressDialog(this, getString(R.string.toast_wait_for_getting_share_user_info), true);
							if (checkShareMessage()) {
								loadWXShareData();
							} else {
								Bundle bundle = new Bundle();
								bundle.putBoolean("refresh", true);
								VDiskEngine.getInstance(this).getShareInfo(this, REQUEST_GET_SHARE_INFO_MANUAL, mCopyRef, bundle);
							}
						}

					} else {
						Utils.showToast(this, R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
					}
				}
				break;
			}
			case R.id.iv_vip_honour: {
				UserReport.onEvent(this, "vip_hotfile_vip_text_click");
				Intent i1 = new Intent(this, VIPPayActivity.class);
				startActivity(i1);
				
				break;
			}
			}
		}
	}

	/**
	 * Asks for the archive's file list; the entry rides in the session and is passed to
	 * ArchiveFilePreviewActivity together with the list.
	 */
	public void getArchiveInfo(VDiskAPI.ShareEntry ele) {
		Bundle session = new Bundle();
		session.putSerializable(Constants.ARCHIVE_FILE_ELT, ele);
		VDiskEngine.getInstance(this).getArchiveFileList(HotFileActivity.this, REQUEST_ARCHIVE_INFO, ele.archive_url, null, session);
	}

	@Override
	public void onBackPressed() {
		// Opened from outside, with this the only activity in the task and the only instance of
		// this screen: go to the main screen, or to login first when logged out, with back stored
		// as the click to replay. In any other push case this instance just finishes.
		if (mFromPush) {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			if (am.getRunningTasks(1).get(0).numActivities < 2 && VDiskApplication.sHotfileActivityList.size() <= 1) {
				Logger.d(TAG, "main act");
				if (!User.isUserLogined(this)) {
					User.logout(this);
					Intent i = new Intent(this, LoginActivity.class);
					i.putExtra("from", HotFileActivity.class.getSimpleName());
					i.putExtra("operate", R.id.back);
					startActivityForResult(i, REQUEST_HOT_FILE_ACTIVITY);
				} else {
					String classname = MainActivity.class.getName();
					Intent mainIntent = new Intent();
					mainIntent.putExtra("push", true);
					mainIntent.setClassName(this, classname);
					startActivity(mainIntent);
					finish();
				}

			} else {
				Logger.d(TAG, "push super back");
				finish();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Lists a shared folder's children below the header under one sticky header. It keeps its own
	 * copy of the rows, loads row thumbnails through its own fetcher, and offers save, download
	 * and share through a popup anchored to a row.
	 */
	class ShareContentsAdapter extends BaseAdapter implements
			StickyListHeadersAdapter {

		/**
		 * The popup opens above a row, offset by 2.05 row heights: a 100 px row gives a y offset
		 * of -205.
		 */
		private static final double POPUP_UP_INDEX = 2.05;

		List<VDiskAPI.ShareEntry> mContents;

		Context mContext;

		LayoutInflater mInflater;

		ImageFetcher mFetcher;
		
		private PopupWindow mPopupPublicFile;
		private boolean isPopupUp = false;
		/**
		 * Position of the row whose option popup was last opened; -1 before any option click.
		 */
		private int mSelectPosition = -1;

		public ShareContentsAdapter(Context context, List<VDiskAPI.ShareEntry> contents) {
			// The entries are copied into a new list, so later changes to the caller's list do not
			// show until setAll.
			mContents = new ArrayList<VDiskAPI.ShareEntry>();
			mContext = context;
			if (contents != null) {
				mContents.addAll(contents);
			}
			mInflater = LayoutInflater.from(context);
			mFetcher = new ImageFetcher(mContext, 80);
			mFetcher.setImageCache(new ImageCache(mContext, "vdisk_thumnail"));
			mFetcher.setLoadingImage(Utils.getResIdFromAttribute(HotFileActivity.this, R.attr.picture_icon));
			mFetcher.setImageFadeIn(false);
		}

		/**
		 * Replaces the rows with a fresh copy of contents and redraws the list.
		 */
		public void setAll(List<VDiskAPI.ShareEntry> contents) {
			mContents.clear();
			mContents.addAll(contents);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mContents.size();
		}

		@Override
		public VDiskAPI.ShareEntry getItem(int position) {
			return mContents.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are unused; every row returns 0.
			return 0;
		}

		/**
		 * Opens a local copy when one exists, otherwise queues a download typed "1".
		 */
		public void shareFileDownload(VDiskAPI.ShareEntry entry) {
			if (NetworkUtil.isNetworkAvailable(mContext)) {
				if (entry != null) {
					File file = DownloadManager.getLocalFile(mContext,
							entry.name, entry.md5, entry.sha1, entry.bytes);
					if (file != null && file.exists()) {
						DownloadManager.openFile(file, false, (Activity) mContext,
								entry);
					} else {
						DownloadEntry downloadEntry = DownloadEntry
								.valueOf(entry, "1");
						DownloadManager.getInstance().initDownloadFile(
								vDiskDB, mContext, downloadEntry, false);
					}
				}

			} else {
				Utils.showToast(mContext, R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
			}

		}

		/**
		 * Opens the folder picker with the row's name and copy ref; the row index sent is
		 * mSelectPosition, which the option listener also passes as index. The result comes back
		 * as REQUEST_SAVE_DIR_ITEM.
		 */
		public void shareFileSave(VDiskAPI.ShareEntry entry, int index) {
			if (NetworkUtil.isNetworkAvailable(mContext)) {
				Intent intent = new Intent(mContext, VDiskDirActivity.class);
				intent.putExtra("name", entry.name);
				intent.putExtra("copyRef", entry.copy_ref);
				intent.putExtra("index", mSelectPosition);
				HotFileActivity.this.startActivityForResult(intent, REQUEST_SAVE_DIR_ITEM);
			} else {
				Utils.showToast(mContext, R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
			}

		}

		/**
		 * Builds the share text from the folder or file label and opens ShareFileActivity with the
		 * link; images with a thumbnail also pass its URL.
		 */
		public void share2Weibo(VDiskAPI.ShareEntry entry) {
			String status;
			if (entry.isDir) {
				status = String.format(
						getString(R.string.share_dir_content_front_label),
						entry.name);
			} else {
				status = String.format(
						getString(R.string.share_file_content_front_label),
						entry.name);
			}

			Intent intent = new Intent(mContext, ShareFileActivity.class);
			intent.putExtra("status", status);
			intent.putExtra("isDir", entry.isDir);
			intent.putExtra("link", entry.link);
			if (TypeUtils.isImageFile(entry.name) && entry.existsThumbnail()) {
				intent.putExtra(Constants.IMAGE_THUMBNAIL_URL, entry.thumbnail);
			}
			HotFileActivity.this.startActivity(intent);
		}

		View.OnClickListener mOptionListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserReport.onEvent(mContext, "hot_share_folder_edit");
				// The clicked option button's tag holds the row position. The arrow points up or
				// down by where PopupWindowUtils places the popup, and the same flag picks the
				// popup's background and offset.
				mSelectPosition = (Integer)v.getTag();
				VDiskAPI.ShareEntry entry = mContents.get(mSelectPosition);		
				
				isPopupUp = PopupWindowUtils.checkUpOrDown(mContext, v, false, true);
				
				if (isPopupUp) {
					((ImageButton)v).setImageResource(R.drawable.popup_arrow_active_up);

				} else {
					((ImageButton)v).setImageResource(R.drawable.popup_arrow_active_down);

				}
				
				showShareFriendFileOption(v, entry);			
			}
		};

		View.OnClickListener mOnOptionItemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts on the row chosen by the last option click, then closes the popup.
				VDiskAPI.ShareEntry entry = mContents.get(mSelectPosition);
				switch (v.getId()) {
				case R.id.ll_save_to_vdisk:
					UserReport.onEvent(mContext, "hot_share_folder_edit_save");
					shareFileSave(entry, mSelectPosition);
					break;
				case R.id.ll_download:
					UserReport.onEvent(mContext, "hot_share_folder_edit_download");
					shareFileDownload(entry);
					break;
				case R.id.ll_share:
					UserReport.onEvent(mContext, "hot_share_folder_edit_share");
					share2Weibo(entry);
					break;
				}
				dismissPopupWindow();
			}
		};

		public void dismissPopupWindow() {
			if (mPopupPublicFile != null && mPopupPublicFile.isShowing()) {
				mPopupPublicFile.dismiss();
			}
		}

		private void showShareFriendFileOption(View mOption, final VDiskAPI.ShareEntry entry) {

			// The row view is three parents above the option button. The popup is built once,
			// sized from the first row's height, and reused; only the download entry's visibility
			// changes per row, hidden for folders.
			final View listItemView = (View) mOption.getParent().getParent().getParent();

			if (mPopupPublicFile == null) {
				View popupView = mInflater.inflate(R.layout.share_public_file_item_popup, null, true);
				popupView.findViewById(R.id.ll_save_to_vdisk).setOnClickListener(mOnOptionItemClickListener);
				popupView.findViewById(R.id.ll_download).setOnClickListener(mOnOptionItemClickListener);
				popupView.findViewById(R.id.ll_share).setOnClickListener(mOnOptionItemClickListener);
				popupView.setFocusableInTouchMode(true); 
				mPopupPublicFile = PopupWindowUtils.initPopupWindow(mContext, 
						listItemView.getHeight(), popupView, this);
			} 

			mPopupPublicFile.getContentView().findViewById(R.id.ll_download).setVisibility(entry.isDir ? View.GONE : View.VISIBLE);

			if (isPopupUp) {
				mPopupPublicFile.getContentView().setBackgroundResource(R.drawable.popup_option_bg_up);
				mPopupPublicFile.showAsDropDown(listItemView, 0, (int)(-listItemView.getHeight() * POPUP_UP_INDEX));
			} else {
				mPopupPublicFile.getContentView().setBackgroundResource(R.drawable.popup_option_bg_down);
				mPopupPublicFile.showAsDropDown(listItemView, 0, Utils.dip2px(mContext, -12));
			}
		} 

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call without reusing convertView. Folders show their
			// save count and hide the download count; files show their formatted size, falling
			// back to the raw size string when formatting throws NumberFormatException.
			View view = mInflater.inflate(R.layout.hot_file_recommend_item,
					null);
			VDiskAPI.ShareEntry entry = getItem(position);

			TextView tvName = (TextView) view
					.findViewById(R.id.tv_hot_file_recommend_item_name);
			tvName.setText(entry.name);

			TextView tvSize = (TextView) view
					.findViewById(R.id.tv_hot_file_recommend_item_size);
			if (entry.isDir) {
				tvSize.setText("保存量: " + entry.count_copy);
			} else {
				String showSize;
				try {
					showSize = HotFileAdapter.byteSizeFormat(entry.bytes);
				} catch (NumberFormatException e) {
					showSize = entry.size;
				}

				tvSize.setText(showSize);
			}

			TextView tvDownloadCount = (TextView) view
					.findViewById(R.id.tv_hot_file_recommend_item_download_times);
			tvDownloadCount.setVisibility(entry.isDir ? View.GONE
					: View.VISIBLE);
			tvDownloadCount.setText("下载量: " + entry.count_download);

			ImageView ivImage = (ImageView) view
					.findViewById(R.id.iv_hot_file_recommend_item_icon);

			if (entry.isDir) {
				ivImage.setImageResource(Utils.getResIdFromAttribute(HotFileActivity.this, R.attr.directory_icon));

			} else {
				ivImage.setImageResource(getFileIconRes(entry.name));
				String thumbnailUrl = "";
				if (entry.existsVideoThumbnail()) {
					thumbnailUrl = entry.video_thumbnail;
				} else if (entry.existsReadThumbnail()) {
					thumbnailUrl = entry.read_thumbnail;
				} else if (!TextUtils.isEmpty(entry.thumbnail)) {
					thumbnailUrl = "copy_ref://" + entry.copy_ref;
					HotFileAdapter.sCopyRefUrlMap.put(thumbnailUrl, entry.thumbnail);
				}
				if (!TextUtils.isEmpty(thumbnailUrl)) {
					mFetcher.loadImage(thumbnailUrl, ivImage,
							getFileIconRes(entry.name),true);
				}
			}

			return view;
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			HeaderViewHolder holder;
			// Header rows use the holder pattern and always show the same label.
			if (convertView == null) {
				holder = new HeaderViewHolder();
				convertView = inflater.inflate(
						R.layout.hot_file_info_header_item, parent, false);
				holder.tvHeaderName = (TextView) convertView
						.findViewById(R.id.tv_header_name);
				holder.tvHeaderName.setText(R.string.hot_file_dir_file);
				convertView.setTag(holder);
			} else {
				holder = (HeaderViewHolder) convertView.getTag();
			}

			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			// One header id for all rows, so the whole folder sits under one sticky header.
			return 0;
		}

		class HeaderViewHolder {
			TextView tvHeaderName;
		}
	}

	public void handleServiceResult(int requestCode, int errCode, Object data,
			Bundle session) {
		// Every result, whatever its code, first closes both loading dialogs and re-enables the
		// list.
		hideProgressDialog();
		DialogUtils.dismissProgressDialog();
		mListRecommend.setEnabled(true);
		switch (requestCode) {
		case REQUEST_DIRECT_SHARE_FILE_LINK:
			// Weixin direct link resolved: the entry becomes the current share. Size comes from
			// its size string, not from bytes as in updateShareShow.
			if (errCode == SUCCEED) {
				Logger.d(TAG, "REQUEST_DIRECT_SHARE_FILE_LINK SUCCESS");
				VDiskAPI.ShareEntry shareEntry = (VDiskAPI.ShareEntry) data;
				mCurrentShareFile = shareEntry;

				tvFileName.setText(shareEntry.name);
				tvFileSize.setText(shareEntry.size);

				updateFileIcon(shareEntry.name);

				if (shareEntry.weiboUserEntry != null) {
					tvShareUser.setText(shareEntry.weiboUserEntry.screen_name);
					tvSharerFansCount.setText(shareEntry.weiboUserEntry.followers_count);
				} else {
					tvShareUser.setText("未知");
					tvSharerFansCount.setText("...");
				}

				File file = DownloadManager.getLocalFile(this, shareEntry.name,
						shareEntry.md5, shareEntry.sha1, shareEntry.bytes);
				if (file != null && file.exists()) {
					tvDownload.setText(R.string.hot_file_open);
					tvDownload
							.setCompoundDrawablesWithIntrinsicBounds(
									0,
									Utils.getResIdFromAttribute(this, R.attr.hotfile_icon_open),
									0, 0);

				}

				updateFileLayoutUI(true);

			} else {
				updateFileLayoutUI(false);
				VDiskException.toastErrMessage(this, errCode);
			}

			break;
		case SERVICE_REQUEST_GET_HOT_RECOMMEND:
			if (errCode == SUCCEED) {
				List<VDiskAPI.ShareEntry> recommends = (List<VDiskAPI.ShareEntry>) data;
				// Appends a hot-list page and advances pageNo; a failure keeps pageNo, so the same
				// page is asked for on a later trigger.
				mList.addAll(recommends);
				mAdapter.notifyDataSetChanged();
				pageNo++;
			} else {
				VDiskException.toastErrMessage(this, errCode);
			}
			mFootProgressBar.setVisibility(View.GONE);

			break;
		case REQUEST_GET_RECOMMEND_FOR_FILE:
			if (errCode == SUCCEED) {
				List<VDiskAPI.ShareEntry> recommends = (List<VDiskAPI.ShareEntry>) data;
				// An empty recommendation list falls back to the hot list; the break leaves the
				// footer spinner showing until that result arrives. A non-empty list also advances
				// pageNo, so the hot list later starts at page 2.
				if (recommends.isEmpty()) {
					mFDService.getHotFileList(HotFileActivity.this,
							SERVICE_REQUEST_GET_HOT_RECOMMEND, null, pageNo, PAGE_SIZE, 5,
							false, null);
					break;
				}
				pageNo++;
				mList.addAll(recommends);
				mAdapter.notifyDataSetChanged();
			} else {
				VDiskException.toastErrMessage(this, errCode);
			}
			mListRecommend.setEnabled(true);
			mFootProgressBar.setVisibility(View.GONE);
			break;
		case REQUEST_GET_SHARE_INFO:
		case REQUEST_GET_SHARE_INFO_MANUAL: {
			Logger.d(TAG, "REQUEST_GET_SHARE_INFO errCode: "+errCode);
			if (errCode == SUCCEED) {
				VDiskAPI.ShareEntry shareEntry = (VDiskAPI.ShareEntry) data;
				mCurrentShareFile = shareEntry;
				mCurrentUser = shareEntry.weiboUserEntry;
				updateShareShow(shareEntry);
				updateFileLayoutUI(true);
				// afterServiceConnected chose ShareContentsAdapter only when the entry from the
				// intent was already a directory; otherwise one is created here. The footer is
				// removed first so that it is not added twice when an empty folder re-adds it with
				// a message.
				if (shareEntry.isDir && shareEntry.contents != null) {
					mListRecommend.removeFooterView(mFoot);
					if (mAdapter instanceof ShareContentsAdapter) {
						((ShareContentsAdapter) mAdapter).setAll(shareEntry.contents);
					} else {
						mAdapter = new ShareContentsAdapter(this, shareEntry.contents);
						mListRecommend.setAdapter(mAdapter);
					}
					if (shareEntry.contents.size() == 0) {
						TextView tv = (TextView) mFoot.findViewById(R.id.tv_foot_view);
						tv.setTextSize(12);
						tv.setText("文件夹下没有内容");
						ProgressBar pb = (ProgressBar) mFoot.findViewById(R.id.pb_recommend_hotfile_list_foot);
						pb.setVisibility(View.GONE);
						mListRecommend.addFooterView(mFoot);
					}
				}
			} else {
				// These error codes switch the header to its unavailable state, remove the footer
				// and hide the sharer texts; 40631 also replaces the unavailable text. Other
				// errors toast only on the first load, not on a refresh.
				if (errCode == 40619 || errCode == 40405 || errCode == 40406 
						|| errCode == 40622 || errCode == 40631) {
					updateFileLayoutUI(false);
					if (errCode == 40631) {
						mFileNotExistsLayout.setText(R.string._40631_content_is_being_audited);
					}
					mListRecommend.removeFooterView(mFoot);
					tvShareUser.setVisibility(View.GONE);
					tvSharerFansCount.setVisibility(View.GONE);
				} else if (!session.getBoolean("refresh")) {
					VDiskException.toastErrMessage(this, errCode);
				}
				
			}
			// A manual sharer fetch ends by opening the sharer's page or toasting that the sharer
			// is unknown, on success and on failure alike.
			if (requestCode == REQUEST_GET_SHARE_INFO_MANUAL) {
				if (NetworkUtil.isNetworkAvailable(this)) {

					if (mCurrentShareFile != null && mCurrentShareFile.weiboUserEntry != null) {
						jump2SharePublicPage();
					} else {
						Utils.showToastString(this, getString(R.string.toast_cannot_get_share_user_info), Toast.LENGTH_SHORT);
					}

				} else {
					Utils.showToast(this, R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
				}

			}
			break;
		}
		case REQUEST_SAVE_TO_VDISK:
		case REQUEST_DIRECT_SAVE_TO_VDISK:
		case REQUEST_SAVE_TO_VDISK_ITEM:
			if (errCode == SUCCEED) {
				// Saves from all three request codes broadcast the success action with the target
				// folder and the new entry.
				VDiskAPI.VDiskEntry entry = (VDiskAPI.VDiskEntry) data;
				String path = session.getString("path");
				Intent intent = new Intent(
						"com.sina.weipan.action.SAVE_TO_VDISK_SUCCESS_ACTION");
				intent.putExtra("path", path);
								
				intent.putExtra("entry", (Parcelable) entry);
				
				sendBroadcast(intent);

				// For a saved folder the save count rises by one, on the row for an item save
				// (index -1 is skipped) or in the header otherwise. The cast to
				// ShareContentsAdapter holds because item saves start from its popup.
				if (entry.isDir) {
					if (requestCode == REQUEST_SAVE_TO_VDISK_ITEM) {
						int index = session.getInt("index");
						if (index != -1) {
							VDiskAPI.ShareEntry itementry = ((ShareContentsAdapter) mAdapter).getItem(index);
							itementry.count_copy ++;
							mAdapter.notifyDataSetChanged();
						}
					} else {
						mCurrentShareFile.count_copy ++;
						tvDirSave.setText("保存量: " + mCurrentShareFile.count_copy);
					}
					Toast.makeText(HotFileActivity.this, R.string.save_to_vdisk_dir_success, Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(HotFileActivity.this, R.string.save_to_vdisk_success, Toast.LENGTH_SHORT).show();
				}

				// Only whole-share saves update tempSavePath. dissmissLoading then offers a
				// download only when the save began from the download button (isForDownload).
				if (requestCode != REQUEST_SAVE_TO_VDISK_ITEM) {
					tempSavePath = entry.path;
				}
				dissmissLoading(true, session.getBoolean("isForDownload", false) ? entry.path: null);

			} else {
				VDiskException.toastErrMessage(this, errCode);
				dissmissLoading(true, null);
			}
			break;
		case REQUEST_SEND_SHARE_WEIBO:
			if (errCode == SUCCEED) {
				mFileIsShared = true;
			} else {
				VDiskException.toastErrMessage(this, errCode);
			}
			mProgressDialog.hide();
			break;
		case REQUEST_ARCHIVE_INFO:
			if (errCode == SUCCEED) {
				// An empty archive toasts; otherwise the list, its source, the launch extras and
				// the session holding the entry are merged into the preview's extras.
				ArrayList<FileListElt> list = (ArrayList<FileListElt>) data;
				if (list.size() == 0) {
					Utils.showToast(HotFileActivity.this, R.string.archive_no_file, Toast.LENGTH_SHORT);
				} else {
					Intent intent = new Intent(HotFileActivity.this, ArchiveFilePreviewActivity.class);
					Bundle extras = new Bundle();
					extras.putSerializable(Constants.ARCHIVE_FILE_LIST, list);
					extras.putString(Constants.ARCHIVE_FROM, Constants.ARCHIVE_FROM_SHARE);
					intent.putExtras(extras);
					intent.putExtras(getIntent().getExtras());
					intent.putExtras(session);
					startActivity(intent);
				}
			} else {
				VDiskException.toastErrMessage(HotFileActivity.this, errCode);
			}
			break;
		case REQUEST_PACKAGE_LIST_FOR_PATH:
			if (errCode == SUCCEED) {
				VDiskAPI.Pager<VDiskAPI.PackagePathEntry> pager = (VDiskAPI.Pager<VDiskAPI.PackagePathEntry>) data;
				ArrayList<VDiskAPI.PackagePathEntry> entries = pager.data;
				Logger.d(TAG, "handleServiceResult REQUEST_PACKAGE_LIST_FOR_PATH entries: " + entries.size());
				ArrayList<FileListElt> selectedData = new ArrayList<FileListElt>();

				// Only files are kept; each becomes a VDiskEntry inside a FileListElt, and
				// startDownloadAll queues them all. The wait dialog from dissmissLoading closes on
				// success and on failure.
				for (VDiskAPI.PackagePathEntry entry : entries) {
					if (!entry.is_dir) {
						VDiskAPI.VDiskEntry vdiskEntry = new VDiskAPI.VDiskEntry();
						vdiskEntry.path = entry.path;
						vdiskEntry.bytes = entry.bytes;
						vdiskEntry.md5 = entry.md5;
						vdiskEntry.sha1 = entry.sha1;
						selectedData.add(new FileListElt(vdiskEntry));
					}
				}

				Logger.d(TAG, "handleServiceResult this.Class: " + getClass().getName());

				DownloadManager.startDownloadAll(HotFileActivity.this, selectedData, false);
			} else {
				VDiskException.toastErrMessage(this, errCode);
			}
			if (mLoading != null) {
				mLoading.dismiss();
			}

			break;
		}
	}

	/**
	 * Always closes the wait dialog. With no path it stops there; otherwise it lists the saved
	 * folder for download, after asking when showDialog is true or at once when false. The listing
	 * result arrives as REQUEST_PACKAGE_LIST_FOR_PATH.
	 */
	public void dissmissLoading(boolean showDialog, final String path) {
		if (mLoading != null) {
			mLoading.dismiss();
		}
		if (TextUtils.isEmpty(path)) {
			return;
		}
		if (showDialog) {
			DialogUtils.showNormalDialog(HotFileActivity.this,
					R.string.download,
					"保存成功，立即下载？", "下载", "取消",
					new DialogUtils.OnPositiveClickListenerInterface() {
						@Override
						public void onClick() {
							Logger.d(TAG, "dissmissLoading path: " + path);
							if (Prefs.getThemeModePrefs(HotFileActivity.this) == Prefs.THEME_MODE_NIGHT) {
								mLoading = new ProgressDialog(HotFileActivity.this, R.style.dialog);
								mLoading.setIndeterminate(true);
								mLoading.setCancelable(false);
								mLoading.setMessage("请稍候...");
								mLoading.show();
							} else {
								mLoading = ProgressDialog.show(HotFileActivity.this, "", "请稍候...", true, false);
							}
							VDiskEngine.getInstance(HotFileActivity.this).getPackageListForPath(HotFileActivity.this, REQUEST_PACKAGE_LIST_FOR_PATH, path, null);
						}
					});
		} else {
			Logger.d(TAG, "dissmissLoading path: " + path);
			if (Prefs.getThemeModePrefs(HotFileActivity.this) == Prefs.THEME_MODE_NIGHT) {
				mLoading = new ProgressDialog(HotFileActivity.this, R.style.dialog);
				mLoading.setIndeterminate(true);
				mLoading.setCancelable(false);
				mLoading.setMessage("请稍候...");
				mLoading.show();
			} else {
				mLoading = ProgressDialog.show(HotFileActivity.this, "", "请稍候...", true, false);
			}
			VDiskEngine.getInstance(HotFileActivity.this).getPackageListForPath(HotFileActivity.this, REQUEST_PACKAGE_LIST_FOR_PATH, path, null);
		}
	}

	/**
	 * Relabels the download button as Open when a finished download's pathOrCopyRef equals this
	 * screen's copy ref.
	 */
	DownloadManager.DownloadStatusListener mDownloadStatusListener = new DownloadManager.SimpleDownloadStatusListener() {

		@Override
		public void onFinish(DownloadEntry entry) {
			if (mCopyRef != null && mCopyRef.equals(entry.pathOrCopyRef)) {
				tvDownload.setText(R.string.hot_file_open);
				tvDownload.setCompoundDrawablesWithIntrinsicBounds(0, Utils.getResIdFromAttribute(HotFileActivity.this, R.attr.hotfile_icon_open), 0, 0);
			}
		}

	};

	/**
	 * Opens the sharer's page with the sharer fields; it needs mCurrentShareFile.weiboUserEntry
	 * set, which both callers check first. The follow flag comes back in onActivityResult.
	 */
	private void jump2SharePublicPage() {
		Intent intent = new Intent();
		intent.putExtra("sina_uid", mCurrentShareFile.weiboUserEntry.id);
		intent.putExtra("weibo_name", mCurrentShareFile.weiboUserEntry.screen_name);
		intent.putExtra("fans_count", mCurrentShareFile.weiboUserEntry.followers_count);
		intent.putExtra("weibo_head", mCurrentShareFile.weiboUserEntry.avatar_large);
		intent.putExtra("following", mCurrentShareFile.weiboUserEntry.following);
		intent.putExtra("count_public", mCurrentShareFile.weiboUserEntry.count_public);
		intent.putExtra("isVip", mCurrentShareFile.weiboUserEntry.isVip);
		intent.setClass(HotFileActivity.this, SharePublicListActivity.class);	
		startActivityForResult(intent, REQUEST_SHARE_PUBLIC_ACTIVITY);
	}

	private AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {

		// Same preview order as the header button (media, read URL, thumbnail) for a list entry,
		// without the archive case and without Weixin extras.
		private void shareFileOnlineView(VDiskAPI.ShareEntry entry) {
			if (NetworkUtil.isNetworkAvailable(HotFileActivity.this)) {
				if (entry != null) {
					if (entry.existsAudioMp3URL() || entry.existsVideoMp4URL()) {
						Intent intent = new Intent(HotFileActivity.this,
								VdiskMediaPlayer.class);
						intent.putExtra("entry", (Serializable) entry);
						startActivityForResult(intent, 0);
					} else if (entry.existsReadURL()) {
						Intent intent = new Intent(HotFileActivity.this,
								OnlineReaderActivity.class);
						intent.putExtra("read_url", entry.read_url);
						intent.putExtra("entry", (Serializable) entry);
						startActivity(intent);
					} else if (entry.existsThumbnail()) {
						String path = "copy_ref://" + entry.copy_ref;
						String thumbnailUrl = entry.thumbnail.replace("maxsize.60", "frame.640x480");
						HotFileAdapter.sCopyRefUrlMap.put(path, thumbnailUrl);
						ArrayList<ImageClientRequest> clientRequests = new ArrayList<ImageClientRequest>();
						ImageClientRequest clientRequest = new ImageClientRequest();
						clientRequest.path = path;
						clientRequest.exists = false;
						clientRequest.uri = Uri.parse(thumbnailUrl);
						clientRequest.name = entry.getFileName();
						clientRequest.publicCopyRef = entry.copy_ref;
						clientRequest.md5 = entry.md5;
						clientRequest.sha1 = entry.sha1;
						clientRequest.size = entry.size;
						clientRequest.bytes = entry.bytes;

						Logger.d(TAG, "uri:" + clientRequest.uri.toString());

						clientRequests.add(clientRequest);
						int currentPosition = 0;

						Intent intent = new Intent(HotFileActivity.this, ImagePagerActivity.class);
						intent.putExtra(Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_POSITION, currentPosition);
						intent.putExtra(Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_DOWNLOAD_LOCAL_SOURCE, false);
						intent.putExtra(Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_SHARE_PUBLIC_SOURCE, true);
						DownloadManager.sClientRequests.clear();
						DownloadManager.sClientRequests.addAll(clientRequests);
						startActivity(intent);
					}
				}
			} else {
				Utils.showToast(HotFileActivity.this, R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
			}
		}

		// Previewable entries open at once. Others download, first through a confirm dialog while
		// that preference is on; ticking the box turns the preference off for later downloads.
		protected void sharePubliclistItemClick(final VDiskAPI.ShareEntry entry) {
			final Context context = HotFileActivity.this;
			boolean isOnline = entry.existsAudioMp3URL() || entry.existsVideoMp4URL()
					|| entry.existsReadURL() || entry.existsThumbnail();
			if (isOnline) {
				shareFileOnlineView(entry);
			} else if (Prefs.getConfirmDonwloadPrefs(context)) {
				View view = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.app_exit_dialog, null);
				final CheckBox chKill = (CheckBox) view.findViewById(R.id.exitCheckBox);
				chKill.setChecked(false);
				chKill.setText("下次不再提醒");
				DialogUtils.showCustomDialog(context, R.string.confirm_donwload, view,
						new DialogUtils.OnPositiveClickListenerInterface() {
							@Override
							public void onClick() {
								if (chKill.isChecked()) {
									Prefs.setConfirmDonwloadPrefs(context, !chKill.isChecked());
								}
								shareFileDownload(entry);
							}
						});
			} else {
				shareFileDownload(entry);
			}
		}

		// Opens a local copy or queues a download typed "1", as the folder adapter does.
		public void shareFileDownload(VDiskAPI.ShareEntry entry) {
			Context context = HotFileActivity.this;
			if (NetworkUtil.isNetworkAvailable(context)) {
				if (entry != null) {
					File file = DownloadManager.getLocalFile(context,
							entry.name, entry.md5, entry.sha1, entry.bytes);
					if (file != null && file.exists()) {
						DownloadManager.openFile(file, false, (Activity) context,
								entry);
					} else {
						DownloadEntry downloadEntry = DownloadEntry
								.valueOf(entry, "1");
						DownloadManager.getInstance().initDownloadFile(
								vDiskDB, context, downloadEntry, false);
					}
				}
			} else {
				Utils.showToast(context, R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Exceptions are printed and ignored, so a click that cannot be resolved does nothing.
			try {
				if (NetworkUtil.isNetworkAvailable(HotFileActivity.this)) {
					// Position 0 is the header, so rows are read at position - 1. In a folder, a
					// row opens a new instance of this screen with the child entry and the
					// folder's sharer, keeping the caller's "class-name".
					if (mCurrentShareFile != null && mCurrentShareFile.isDir) {
						if (position > 0 && mAdapter.getCount() > 0) {
							VDiskAPI.ShareEntry entry = (VDiskAPI.ShareEntry) mAdapter
									.getItem(position - 1);
							Logger.d(TAG, "entry count_copy: " + entry.count_copy);
							Intent intent = new Intent();
							if (mCurrentShareFile.isDir && mCurrentUser != null) {
								intent.putExtra("weiboUserEntry", mCurrentUser);
							}
							intent.putExtra("HotFileInfo", (Serializable) entry);
							intent.setClass(HotFileActivity.this, HotFileActivity.class);
							String classname = getIntent().getStringExtra("class-name");
							intent.putExtra("class-name", classname);
							startActivity(intent);
						}
					} else if (position != mList.size() + 1) {
						Logger.d(TAG, "onItemClick");
						UserReport.onEvent(HotFileActivity.this, "hot_share_related_file_open");
						UserReport.onEvent(HotFileActivity.this, "hot_share_all_click", "related");
						Intent intent = new Intent();
						intent.putExtra("HotFileInfo", (Serializable) mAdapter.getItem(position - 1));
						intent.setClass(HotFileActivity.this, HotFileActivity.class);
						String classname = getIntent().getStringExtra("class-name");
						intent.putExtra("class-name", classname);
						intent.putExtra("log-class-name", "related");
						startActivity(intent);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
	/**
	 * Builds a new dialog on each call. Cancelling it with back finishes the activity; touches
	 * outside do not cancel. show() failures are printed and ignored.
	 */
	private void showProgressDialog() {
		if (Prefs.getThemeModePrefs(this) == Prefs.THEME_MODE_NIGHT) {
			mLoadingDialog = new ProgressDialog(this, R.style.dialog);
		} else {
			mLoadingDialog = new ProgressDialog(this);
		}

		mLoadingDialog.setMessage(getString(R.string.hot_file_data_loading));
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mLoadingDialog.setIndeterminate(true);
		try {
			mLoadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Dismisses only a showing loading dialog; dismiss failures are printed and ignored.
	 */
	private void hideProgressDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			try {
				mLoadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Reports the share, builds the folder or file label and opens ShareFileActivity with it and
	 * the link; image files with a thumbnail also pass its URL.
	 */
	private void shareWeibo() {
		String status;
		if (mCurrentShareFile.isDir) {
			UserReport.onEvent(this, "hot_share_folder_share");
			status = String.format(getString(R.string.share_dir_content_front_label), mCurrentShareFile.name);
		} else {
			UserReport.onEvent(this, "hot_share_file_share", getLogSource());
			status = String.format(getString(R.string.share_file_content_front_label), mCurrentShareFile.name);
		}

		Intent intent = new Intent(this, ShareFileActivity.class);
		intent.putExtra("status", status);
		intent.putExtra("isDir", mCurrentShareFile.isDir);
		intent.putExtra("link", mCurrentShareFile.link);
		if (TypeUtils.isImageFile(mCurrentShareFile.name) && mCurrentShareFile.existsThumbnail()) {
			intent.putExtra(Constants.IMAGE_THUMBNAIL_URL, mCurrentShareFile.thumbnail);
		}
		startActivity(intent);
	}

	/**
	 * Prefills subject and body from folder or file templates with name and link for a mailto:
	 * ACTION_SENDTO intent; when starting it throws, a toast says no mail app was found.
	 */
	private void shareMail() {
		String title;
		String content;
		if (mCurrentShareFile.isDir) {
			title = String.format(
					getResources().getString(
							R.string.public_share_dir_email_title),
					mCurrentShareFile.name);
			content = String
					.format(getString(R.string.public_share_dir_content),
							mCurrentShareFile.name,
							mCurrentShareFile.link);
		} else {
			title = String.format(
					getResources().getString(
							R.string.public_share_file_email_title),
					mCurrentShareFile.name);
			content = String.format(
					getString(R.string.public_share_file_content),
					mCurrentShareFile.name, mCurrentShareFile.link);
		}

		try {
			Uri uri = Uri.parse("mailto:");
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.putExtra(Intent.EXTRA_TEXT, content);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "没有找到邮件应用", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Prefills the SMS body with the same folder or file template; start failures toast that no
	 * messaging app was found.
	 */
	private void shareMsg() {
		String content;
		if (mCurrentShareFile.isDir) {
			content = String.format(
					getString(R.string.public_share_dir_content),
					mCurrentShareFile.name,
					mCurrentShareFile.link);
		} else {
			content = String.format(
					getString(R.string.public_share_file_content),
					mCurrentShareFile.name,
					mCurrentShareFile.link);
		}

		try {
			Uri uri = Uri.parse("smsto:");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.putExtra("sms_body", content);
			intent.setType("vnd.android-dir/mms-sms");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "没有找到短信应用", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Copies the link on a worker thread and reports SUCCEED or FAILED through handler, so the
	 * toast appears on the main thread where the activity field was created. Looper.prepare gives
	 * the worker a looper for Android calls that need one.
	 */
	private void copyLink() {
		new Thread() {
			public void run() {
				Looper.prepare();
				Message msg = new Message();
				try {
					clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(mCurrentShareFile.link);
					msg.what = SUCCEED;
				} catch (Exception e) {
					msg.what = FAILED;
				}
				handler.sendMessage(msg);
			};
		}.start();

	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCEED:
				Utils.showToastString(HotFileActivity.this, "链接已复制", Toast.LENGTH_SHORT);
				break;
			case FAILED:
				Utils.showToastString(HotFileActivity.this, "链接复制失败",
						Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	View.OnClickListener mPopupShareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The popup is always dismissed. When there is no share or it has no link, no share
			// action runs.
			dismissPopupWindow();
			if (mCurrentShareFile != null && !TextUtils.isEmpty(mCurrentShareFile.link)) {
				switch (v.getId()) {
				case R.id.ll_share_link:
				case R.id.iv_share_link:

					copyLink();
					break;
				case R.id.ll_share_msg:
				case R.id.iv_share_msg:

					shareMsg();
					break;
				case R.id.ll_share_mail:
				case R.id.iv_share_mail:

					shareMail();
					break;
				case R.id.ll_share_weixin:
				case R.id.iv_share_weixin:

					shareWeixin(false);
					break;
				case R.id.ll_share_weixin_friends:
				case R.id.iv_share_weixin_friends:
					
					shareWeixin(true);
					break;
				case R.id.ll_share_weibo:
				case R.id.iv_share_weibo:

					shareWeibo();

					break;
				}
			}
		}
	};

	/**
	 * Sends the share link to Weixin as a web page titled with the name and described by the size
	 * for files or tab characters for folders. Non-image files and folders use a bundled picture
	 * as thumbnail; images reuse the header icon's bitmap.
	 */
	private void shareWeixin(boolean sendToWXSceneTimeline) {
		String wxShareLink = mCurrentShareFile.link;

		Bitmap thumbBmp;

		if (!mCurrentShareFile.isDir) {
			thumbBmp = BitmapFactory.decodeResource(getResources(),
					WXUtil.getShareDrawable(mCurrentShareFile.name));
		} else {
			thumbBmp = BitmapFactory
					.decodeResource(getResources(), Utils.getResIdFromAttribute(HotFileActivity.this, R.attr.folder_picture));
		}

		boolean isImage = TypeUtils.isImage(mCurrentShareFile.name);

		WXMediaMessage msg;
		SendMessageToWX.Req req;

		req = new SendMessageToWX.Req();
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = wxShareLink;
		msg = new WXMediaMessage(webpage);
		msg.title = mCurrentShareFile.name;
		if (!mCurrentShareFile.isDir) {
			msg.description = mCurrentShareFile.size;
		} else {
			msg.description = "\t\t";
		}

		if (!isImage) {
			msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);
		} else {
			BitmapDrawable drawable = (BitmapDrawable) ivFileIcon.getDrawable();
			Bitmap bmp = drawable.getBitmap();
			msg.setThumbImage(bmp);
		}

		req.transaction = buildTransaction("webpage");
		req.message = msg;
		int apiSupportVersion = mWXApi.getWXAppSupportAPI();
		Logger.d(TAG, "apiVersion:" + apiSupportVersion);
		// minimum WeChat API version that supports sharing to the timeline
		if (apiSupportVersion >= 553779201) {
			// Timeline only when requested and supported; otherwise the request keeps its default
			// scene.
			if (sendToWXSceneTimeline) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			} 
		}
		try {
			// A false return from sendReq shows the not-supported toast; exceptions are printed
			// only.
			boolean flag = mWXApi.sendReq(req);
			if (!flag) {
				Toast.makeText(this, getString(R.string.wx_errcode_not_support), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d("DEBUG", "test wx app is install or not");
		}
	}

	/**
	 * Transaction id of the type plus current millis, for example "webpage1234567"; a null type
	 * gives the millis alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
}
