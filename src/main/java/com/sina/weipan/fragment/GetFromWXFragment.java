/*
 * Lets the user browse their cloud disk folders, pick one file and share it. When started from
 * WeChat with the "link" argument, it sends the file's share link back to WeChat as the answer to
 * its request. Folder listings are requested from VDiskEngine with a request code and arrive in
 * handleServiceResult, which matches the code and updates mCurrentDataItems, the list the adapter
 * shows. Entering a folder pushes a Recorder snapshot onto mDirStack and back pops it, so going
 * back needs no new request. Picking a file sets mSelectedElt and enables the confirm button;
 * confirming asks for a share link, and the WeChat reply is built in sendToWXAppData, which
 * finishes the activity.
 */
package com.sina.weipan.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.VDisk.R;
import com.sina.VDisk.wxapi.VDiskExtendObject;
import com.sina.VDisk.wxapi.VDiskMessageEnum;
import com.sina.VDisk.wxapi.WXUtil;
import com.sina.weipan.activity.LoginActivity;
import com.sina.weipan.adapter.HomeVDiskListFragmentAdapter;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.domain.User;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.NetworkUtil;
import com.sina.weipan.util.prefs.Prefs;
import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.Version;
import com.ixsalix.net.exception.VDiskException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Stack;

public class GetFromWXFragment extends VDiskListFragment implements VDFetchDataEventHandler, View.OnClickListener {
	private static final String TAG = GetFromWXFragment.class.getSimpleName();

	/**
	 * handleServiceResult tells replies apart by this code, so it must differ from the inherited
	 * codes used in the same switch.
	 */
	private static final int REQUEST_GET_SHARE_URL = 0;
	private static final int REQUEST_LOGIN_ACTIVITY_CODE = 10;

	private Button mBackButton;
	private Button mRefreshButton;
	private Button mConfirmButton;
	private Button mCancelButton;

	private PullToRefreshListView mBaseListView;
	private ListView mListView;
	private TextView mEmptyView;

	/**
	 * The file chosen for sharing; null means nothing is chosen, which the confirm click checks
	 * before requesting a link. resetAndChangeConfirmState clears it on every navigation or
	 * refresh.
	 */
	private FileListElt mSelectedElt;

	/**
	 * Source of the WeChat request data; getTransaction rebuilds the request from it, and
	 * onNewIntent replaces it in the WeChat flow.
	 */
	private Bundle mExtendBundle;
	/**
	 * Chooses between the WeChat and Weibo paths for usage reports, the kind of share request and
	 * the handling of new intents.
	 */
	private boolean mFromWXLink;
	/**
	 * Created only when mFromWXLink is true; sendToWXAppData is reached only on that path.
	 */
	private IWXAPI mWXAPI;
	/**
	 * Set when the progress dialog is cancelled, so a share-link reply that arrives afterwards is
	 * ignored.
	 */
	private boolean mShareLinkCanceled;

	private HomeVDiskListFragmentAdapter mDiskListAdapter;

	/**
	 * Holds one snapshot per folder entered; an empty stack means the root listing is shown.
	 */
	private Stack<Recorder> mDirStack = new Stack<Recorder>();

	private ProgressDialog mProgressDialog;

	private View mContentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d("DEBUG", "_onCreate");
		mExtendBundle = getArgumentsBundle();
		// Without arguments mFromWXLink stays false, so the Weibo flow is used and no WeChat API
		// object is made.
		if (mExtendBundle != null) {
			mFromWXLink = mExtendBundle.getBoolean("link", false);
		}
		if (mFromWXLink) {
			mWXAPI = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_vdisk_select_for_wx, null);
		return mContentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// initViews must run first because it finds mListView, which the adapter is attached to.
		initViews();
		// The adapter shares mCurrentDataItems, so clearing or filling that list and then calling
		// notifyFileListChanged is how the screen is updated.
		mDiskListAdapter = new HomeVDiskListFragmentAdapter(this, mCurrentDataItems, false);
		mListView.setAdapter(mDiskListAdapter);
		super.onViewCreated(view,savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Sends the user to login with the Weibo message key and this activity's extras, then finishes
	 * this screen.
	 */
	private void jumpLoginIntent() {
		Intent i = new Intent(getActivity(), LoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("message", VDiskMessageEnum.WEIBO.messageKey);
		i.putExtra("link", false);
		i.putExtras(bundle);
		i.putExtras(getActivity().getIntent());
		startActivity(i);
		getActivity().finish();
	}

	private void initViews() {
		mBackButton = (Button) mContentView.findViewById(R.id.btn_back);
		mRefreshButton = (Button) mContentView.findViewById(R.id.btn_refresh);
		mBaseListView = (PullToRefreshListView) mContentView.findViewById(R.id.listview);
		mListView = mBaseListView.getRefreshableView();

		// The layout's switch_wifi and create_hotspot buttons serve as confirm and cancel; their
		// labels are replaced here and onClick switches on these IDs.
		mConfirmButton = (Button) mContentView.findViewById(R.id.switch_wifi);
		mCancelButton = (Button) mContentView.findViewById(R.id.create_hotspot);

		mConfirmButton.setText(getResources().getString(R.string.ok_label));
		mCancelButton.setText(getResources().getString(R.string.cancel_label));

		mBackButton.setOnClickListener(this);
		mRefreshButton.setOnClickListener(this);
		mConfirmButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		mBaseListView.setOnRefreshListener(mOnRefreshListener);
		mListView.setOnItemClickListener(mOnItemClickListener);
		initEmptyView();
	}

	private void initEmptyView() {
		mEmptyView = new TextView(getActivity());
		// The ID is looked up by the name "emptyview", so clicks on this view reach the
		// R.id.emptyview case in onClick, which retries the listing.
		mEmptyView.setId(getResources().getIdentifier("emptyview", "id", getActivity().getPackageName()));
		mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		mEmptyView.setOnClickListener(this);
		mEmptyView.setGravity(Gravity.CENTER);
		// Stays hidden until a listing turns out empty or fails and it is set as the list's empty
		// view.
		mEmptyView.setVisibility(View.GONE);
		((ViewGroup) mListView.getParent()).addView(mEmptyView);
	}

	/**
	 * In the WeChat flow the new extras replace mExtendBundle so the reply answers the latest
	 * request; otherwise they become the activity's intent, which jumpLoginIntent copies.
	 */
	public void onNewIntent(Intent intent) {
		Logger.d("DEBUG", "onNewIntent()");
		if (mFromWXLink) {
			mExtendBundle = intent.getExtras();
		} else {
			getActivity().setIntent(intent);
		}
	}

	@Override
	protected void enterFolder(FileListElt ele) {
		resetListAsyncTask();
		mBaseListView.setRefreshing();
		// The current items are copied into the snapshot before the list is cleared below; pushing
		// the shared list itself would leave an empty snapshot.
		mDirStack.push(new Recorder(mCurrentPath, new LinkedList<FileListElt>(mCurrentDataItems)));
		mCurrentPath = ele.entry.path;
		// Removes the empty label so it does not show while the new folder loads.
		mListView.setEmptyView(null);
		mCurrentDataItems.clear();
		notifyFileListChanged();
		mDiskListAdapter.resetSelectItem();
		resetAndChangeConfirmState();
		// Asks for the cache, though getFileList drops that when the folder's cache is marked
		// dirty.
		getFileList(ele.entry.path, true, null);
	}

	@Override
	protected void back() {
		resetListAsyncTask();
		mDiskListAdapter.resetSelectItem();
		resetAndChangeConfirmState();

		Recorder recorder = mDirStack.pop();
		mCurrentPath = recorder.path;
		mCurrentDataItems.clear();
		mCurrentDataItems.addAll(recorder.list);
		// Stops the refresh indicator started by enterFolder, since the restored list needs no
		// request.
		mBaseListView.onRefreshComplete();
		notifyFileListChanged();
		// mCurrentSelectPosition is the index of the folder last opened from the list; 0 or less
		// scrolls to the first item after the header.
		if (mCurrentSelectPosition > 0) {
			mListView.setSelection(mCurrentSelectPosition);
		} else {
			mListView.setSelectionAfterHeaderView();
		}
	}

	private boolean isRootDirectory() {
		return mDirStack.isEmpty() || getCurrentPath().equals("/");
	}

	@Override
	public void onResume() {
		if (mFromWXLink) {
			UserReport.onResume(getActivity(), "weixin_vdisk_view_duration");
		} else {
			UserReport.onResume(getActivity(), "weibo_vdisk_view_duration");
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (mFromWXLink) {
			UserReport.onPause(getActivity(), "weixin_vdisk_view_duration");
		} else {
			UserReport.onPause(getActivity(), "weibo_vdisk_view_duration");
		}
		super.onPause();
	}

	private void refreshCurrentDir() {
		// A pull or menu refresh skips the cache and passes the current folder's hash, so the
		// server may answer 304 and leave the list unchanged.
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			boolean bUseCache = false;
			mBaseListView.setRefreshing();
			mDiskListAdapter.resetSelectItem();
			resetAndChangeConfirmState();

			String hash = mCurrentEntry == null ? null : mCurrentEntry.hash;
			getFileList(getCurrentPath(), bUseCache, hash);
		} else {
			Utils.showToastString(getActivity(), getString(R.string.no_network_connection_toast),
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public boolean onBackPressed() {
		// Always reports the key as handled: below the root it goes up one level, at the root it
		// closes the activity.
		if (!isRootDirectory()) {
			back();
		} else {
			getActivity().finish();
		}
		return true;
	}

	@Override
	protected void afterActivityCreated() {
		// A user who is not logged in is sent to login and super.afterActivityCreated is not
		// called.
		if (!User.isUserLogined(getActivity())) {
			jumpLoginIntent();
		} else {
			if (!Utils.isMountSdCard(getActivity())) {
				Utils.showToast(getActivity(), R.string.please_insert_sdcard, Toast.LENGTH_SHORT);
			} else if(mBaseListView!=null){
				mBaseListView.setRefreshing();
				boolean bUseCache = true;
				getFileList(getCurrentPath(), bUseCache, null);
			}
			super.afterActivityCreated();
		}
	}

	/**
	 * The session bundle travels with the request and returns in handleServiceResult: "path" lets
	 * a late reply be discarded and "parentPath" is the current path when the request is sent,
	 * whose cache flag is cleared on success.
	 */
	private void getFileList(final String path, boolean useCache, String hash) {
		Bundle session = new Bundle();
		session.putString("path", path);
		session.putString("parentPath", getCurrentPath());
		// A dirty cache entry forces a server fetch whatever the caller asked for.
		if (isFileListCacheDirty(getActivity(), path)) {
			useCache = false;
		}
		Logger.d(TAG, "useCache: " + useCache + ", hash: " + hash);
		// The reply is matched by case REQUEST_GET_FILE_LIST in handleServiceResult.
		VDiskEngine.getInstance(getActivity()).getFileList(this, REQUEST_GET_FILE_LIST, path, useCache, hash, session);
	}

	@Override
	protected String getCurrentPath() {
		Logger.d(TAG, "getCurrentPath: " + mCurrentPath);
		return mCurrentPath;
	}

	private void resetAndChangeConfirmState() {
		mSelectedElt = null;
		mConfirmButton.setBackgroundResource(Utils.getResIdFromAttribute(getActivity(),
				R.attr.btn_gray));
		mConfirmButton.setTextColor(Utils.getResDataFromAttribute(getActivity(),
				R.attr.upload_text_color_d));
	}

	@Override
	public void handleServiceResult(int requestCode, int errCode, Object data, Bundle session) {
		// Replies are dispatched by the request code they were sent with.
		switch (requestCode) {
		case REQUEST_GET_SHARE_URL:
			dismissProgressDialog();
			if (errCode == 0) {
				if (!mShareLinkCanceled) {
					if (data != null) {
						@SuppressWarnings("unused")
						String url = (String) data;
					}
				}
			} else {
				VDiskException.toastErrMessage(getActivity(), errCode);
			}
			break;
		case REQUEST_GET_FILE_LIST:
			if (errCode == 0) {
				String parentPath = session.getString("parentPath");
				Logger.d(TAG, "parentPath: " + parentPath);
				// A successful listing marks the cached list for that path as no longer dirty.
				markFileListCacheIsDirty(getActivity(), parentPath, false);
				@SuppressWarnings("unchecked")
				ArrayList<FileListElt> list = (ArrayList<FileListElt>) data;
				sortEntryList(list, 1);
				handleGetFileListSuccess(list, session);
			}
			else if (errCode == 304) {
				// 304 <=> data not modified
				Logger.d(TAG, "server 304. file list not modified.");
			}
			else {
				VDiskException.toastErrMessage(getActivity(), errCode);
				// On failure the list is emptied and the empty label shown, so stale entries from
				// another folder do not remain.
				mCurrentDataItems.clear();
				mEmptyView.setText(getString(R.string.current_list_is_null));
				mListView.setEmptyView(mEmptyView);
				notifyFileListChanged();
			}
			// Stops the refresh indicator for every outcome, including 304.
			mBaseListView.onRefreshComplete();
			break;

		case REQUEST_SHARE_LINK:
			dismissProgressDialog();
			if (errCode == 0) {
				VDiskAPI.LinkEntry linkEntry = (VDiskAPI.LinkEntry) data;
				String copy_ref = linkEntry.url;
				String access_code = linkEntry.password;
				if (!mShareLinkCanceled) {
					try {
						Logger.d("DEBUG", copy_ref);
						// Keeps only the part after the last slash; for example "a/b/xyz" gives
						// "xyz", and a link with no slash is kept whole because -1 + 1 is 0.
						copy_ref = copy_ref.substring(copy_ref.lastIndexOf("/") + 1);
						Logger.d("DEBUG", copy_ref);
						if(mFromWXLink){	
							VDiskExtendObject mVDiskExtendObject = new VDiskExtendObject();
							mVDiskExtendObject.file_copy_ref = copy_ref;
							mVDiskExtendObject.access_code = access_code;
							mVDiskExtendObject.format_version = Version.getAPIVersion();
							mVDiskExtendObject.filename = mSelectedElt.name;
							mVDiskExtendObject.bytes = mSelectedElt.entry.bytes;
							mVDiskExtendObject.size = mSelectedElt.entry.size;
							// Produces a string of the form "Android:<model>:<release>".
							mVDiskExtendObject.os = "Android:" + Build.MODEL + ":" + Build.VERSION.RELEASE;
							mVDiskExtendObject.client_version = Version.getVerName(getActivity());
							Gson gson = new Gson();
							String json = gson.toJson(mVDiskExtendObject);
							// The JSON goes into the WeChat message and the size string becomes
							// its description.
							sendToWXAppData(json, mVDiskExtendObject.size);
						}
					} catch (Exception e) {
					}
				}
			} else {
				VDiskException.toastErrMessage(getActivity(), errCode);
			}
			break;
		}
	}

	private void handleGetFileListSuccess(ArrayList<FileListElt> list, Bundle session) {
		String path = session.getString("path");
		// A reply for a path that is no longer current, for example after the user moved on, is
		// dropped.
		if (getCurrentPath().equals(path)) {
			if (!list.isEmpty()) {
				// The first entry's parentEntry is the listed folder, whose hash later refreshes
				// send; an empty result keeps the previous entry.
				mCurrentEntry = list.get(0).parentEntry;
				Logger.d(TAG, "update hash: " + mCurrentEntry.hash);
			}
			mCurrentDataItems.clear();
			mCurrentDataItems.addAll(list);
			// The list is redrawn only while a user ID exists and the SD card is mounted.
			if (!TextUtils.isEmpty(User.getUid(getActivity())) && Utils.isMountSdCard(getActivity())) {
				if(mCurrentDataItems!=null&&mCurrentDataItems.isEmpty()){
					mEmptyView.setText(getString(R.string.current_list_is_null));
					mListView.setEmptyView(mEmptyView);
				}
				notifyFileListChanged();
			}
		}
	}

	@Override
	protected void notifyFileListChanged() {
		Logger.d(TAG, "notifyFileListChanged, size: " + mCurrentDataItems.size());
		mDiskListAdapter.notifyDataSetChanged();
	}

	private void getPrivateOrPublicShareLink() {
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			// Any open dialog is closed before a new one replaces the reference, and the cancel
			// flag is reset for this request.
			dismissProgressDialog();
			mShareLinkCanceled = false;
			if(Prefs.getThemeModePrefs(getActivity()) == 2){
				mProgressDialog = new ProgressDialog(getActivity(), R.style.dialog);
			}else {	
				mProgressDialog = new ProgressDialog(getActivity());
			}
			mProgressDialog.setMessage(getString(R.string.share_file_link_loading));
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling does not stop the request; it only makes handleServiceResult
					// ignore the link.
					mShareLinkCanceled = true;
				}
			});
			try {
				// A failure to show the dialog is printed and the request is still sent.
				mProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The WeChat flow needs the link entry with URL and password handled under
			// REQUEST_SHARE_LINK; the other flow asks for a plain share URL.
			if (mFromWXLink) {
				VDiskEngine.getInstance(getActivity()).shareLink(this, REQUEST_SHARE_LINK, mSelectedElt.entry.path, null);
			} else {
				VDiskEngine.getInstance(getActivity()).getShareUrl(this, REQUEST_GET_SHARE_URL, mSelectedElt.entry.path, null);
			}
		} else {
			Utils.showToast(getActivity(), R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emptyview:
			if (NetworkUtil.isNetworkAvailable(getActivity())) {
				// Retrying from the empty label uses the cache unless the folder is marked dirty.
				boolean bUseCache = true;
				mBaseListView.setRefreshing();
				getFileList(getCurrentPath(), bUseCache, null);
			} else {
				Utils.showToastString(getActivity(), getString(R.string.no_network_connection_toast),
						Toast.LENGTH_SHORT);
			}
			break;
		case R.id.switch_wifi:
			if (mSelectedElt != null) {
				if (mFromWXLink) {
					UserReport.onEvent(getActivity(), "weixin_vdisk_yes");
				} else {
					UserReport.onEvent(getActivity(), "weibo_vdisk_yes");
				}
				getPrivateOrPublicShareLink();
			} else {
				Utils.showToast(getActivity(), R.string.wx_no_share_file, Toast.LENGTH_SHORT);
			}
			break;
		case R.id.create_hotspot:
			getActivity().finish();
			break;
		}
	}

	private PullToRefreshBase.OnRefreshListener mOnRefreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh() {
			refreshCurrentDir();
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the pull-to-refresh header, so data index is position - 1; for
			// example, a tap at position 3 picks item 2.
			if (position > 0) {
				int index = position - 1;
				FileListElt ele = mCurrentDataItems.get(index);
				if (!ele.entry.isDir) {
					Logger.d(TAG, ele.mSupportSingleSelect+"");
					// Files flagged mSupportSingleSelect clear the selection and grey the confirm
					// button instead of becoming the chosen file.
					if(ele.mSupportSingleSelect){
						mDiskListAdapter.resetSelectItem();
						resetAndChangeConfirmState();
					}else{
						mDiskListAdapter.selectItem(index);
						mSelectedElt = mDiskListAdapter.getItem(index);
						notifyFileListChanged();
						mConfirmButton.setBackgroundResource(Utils.getResIdFromAttribute(getActivity(),
								R.attr.btn_blue_small));
						mConfirmButton.setTextColor(Utils.getResDataFromAttribute(getActivity(),
								R.attr.upload_text_color));
					}
				} else {
					// The index is kept so back() can scroll to this folder's row again.
					mCurrentSelectPosition = index;
					enterFolder(ele);
				}
			}
		}
	};

	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try{
				mProgressDialog.dismiss();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Packs the JSON into an app-extend message titled with the file name and with a thumbnail
	 * chosen by that name, answers WeChat's request with it and closes the activity.
	 */
	private void sendToWXAppData(String json, String size) {
		WXAppExtendObject appdata = new WXAppExtendObject();
		appdata.extInfo = json;
		Logger.d("DEBUG", json);
		WXMediaMessage msg = new WXMediaMessage();
		Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(),
				WXUtil.getShareDrawable(mSelectedElt.name));
		msg.title = mSelectedElt.name;
		msg.description = size;
		msg.mediaObject = appdata;
		msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);

		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
		// 从微信传递的transaction
		resp.transaction = getTransaction();
		resp.message = msg;
		mWXAPI.sendResp(resp);
		getActivity().finish();
	}

	private String getTransaction() {
		// Rebuilding the request from the stored extras recovers the transaction WeChat sent, so
		// the reply is matched to that request.
		GetMessageFromWX.Req req = new GetMessageFromWX.Req(mExtendBundle);
		return req.transaction;
	}

	/**
	 * Snapshot of a folder's path and items, restored by back without a server request.
	 */
	private class Recorder {
		public String path;
		public LinkedList<FileListElt> list;

		public Recorder(String path, LinkedList<FileListElt> list) {
			this.path = path;
			this.list = list;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Logger.d(TAG, "onCreateOptionsMenu");
		inflater.inflate(R.menu.wx_menu, menu);
		menu.findItem(R.id.menu_wx_refresh).setIcon(R.drawable.btn_refresh);
		super.onCreateOptionsMenu(menu, inflater);

	}

	/**
	 * The home button acts like the back key and the refresh item reloads the current folder.
	 */
	public void onHomeOptionsItemSelected(MenuItem item) {
		Logger.d(TAG, "onOptionsItemSelected");

		switch (item.getItemId()) {
		case android.R.id.home:
			if (!isRootDirectory())
				back();
			else
				getActivity().finish();
			break;
		case R.id.menu_wx_refresh:
			refreshCurrentDir();
			break;
		}
	}
}
