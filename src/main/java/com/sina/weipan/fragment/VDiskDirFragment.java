/*
 * A folder picker that browses the user's cloud disk one level at a time and returns the chosen
 * path to the calling activity. A stack of Recorder entries holds the path and listing of each
 * opened level. enterFolder pushes an entry and starts an asynchronous listing task, back pops
 * one, and handleServiceResult fills the top entry when the task reports. The adapter takes its
 * count and items from the top of that stack but draws rows from datalist, so each navigation step
 * also repoints datalist. The select button returns mCurrentPath as the "path" extra with
 * RESULT_OK and then finishes the activity.
 */
package com.sina.weipan.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.domain.User;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.CacheUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.NetworkUtil;
import com.sina.weipan.view.VDiskDirItemView;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.VdiskAsyncTask;
import com.ixsalix.net.exception.VDiskException;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class VDiskDirFragment extends VDiskListFragment implements
		VDFetchDataEventHandler, View.OnClickListener {

	private static final String TAG = VDiskDirFragment.class.getSimpleName();

	// 底部操作栏
	private Button mBtnVDiskDirSelect;
	private Button mBtnCancel;

	private String parentPath;

	private View mContentView;
	private TextView mDirTextView;

	/**
	 * Navigation history: the bottom entry is the root made by init and the top is the folder on
	 * screen. The adapter and getCurrentPath read the top through lastElement, which throws on an
	 * empty stack, so at least one entry must always remain.
	 */
	private Stack<Recorder> mRecHistory;

	public static final int REQUEST_DIR_LIST = 2;

	/**
	 * Path handed back to the caller on select; enterFolder and back keep it equal to the top
	 * entry's path.
	 */
	private String mCurrentPath = "/";

	private TextView mEmptyView;

	/**
	 * Empty-state kinds passed to setEmptyView, which acts only on TYPE_INFO_EMPTY_FILE.
	 */
	private static final int TYPE_INFO_EMPTY_FOLDER = 0;
	private static final int TYPE_INFO_EMPTY_FILE = 1;
	private static final int TYPE_INFO_NO_NETWORK = 2;
	private static final int TYPE_INFO_NO_SUCH_CATEGORY = 3;

	/**
	 * One level of history: the folder path, its display name and its listing, which
	 * handleServiceResult clears or replaces when a result arrives for the top entry.
	 */
	private class Recorder {
		String path;
		String dirName;
		ArrayList<FileListElt> list;

		Recorder() {
			path = "/";
			dirName = "";
		}
	}

	private ListView mListView = null;
	private HomeVDiskDirListAdapter mDiskDirListAdapter = null;

	private VDiskEngine.InitVDiskDirListTask mVDiskDirListTask;

	private ProgressDialog pd;

	/**
	 * 微盘数据列表
	 */
	private ArrayList<FileListElt> datalist = new ArrayList<FileListElt>();

	/**
	 * Redraws the rows from the data already held, without fetching again.
	 */
	public void updateList() {
		mDiskDirListAdapter.changeListState();
	}

	/**
	 * getCount and getItem read the top history entry while getView reads datalist, so the two
	 * agree only while datalist refers to that entry's list.
	 */
	private class HomeVDiskDirListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRecHistory.lastElement().list.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecHistory.lastElement().list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			FileListElt ele = null;
			View tv = view;
			try {
				// If the position is out of range, the exception is caught below and the view that
				// was passed in is returned unchanged.
				ele = datalist.get(position);
				if (tv == null) {
					tv = new VDiskDirItemView(getActivity(), ele);
				}
				try {
					((VDiskDirItemView) tv).update(ele);
				} catch (Exception e) {
					// 复用的视图更新失败时，重新创建一个
					tv = new VDiskDirItemView(getActivity(), ele);
					((VDiskDirItemView) tv).update(ele);
				}
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			return tv;
		}

		public void changeListState() {
			notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The root history entry exists before the base class's onCreate runs, so getCurrentPath
		// has an entry to read from the start.
		init();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContentView = inflater.inflate(R.layout.vdisk_dir_select_fragment,
				null);
		return mContentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The views found here, mListView above all, must exist before onActivityCreated sets the
		// adapter on them.
		initViews();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Orientation comes from the arguments: "online_preview" true leaves it unspecified;
		// otherwise "isLandscape" chooses landscape, and its default false gives portrait. Without
		// arguments the orientation is left alone.
		Bundle bundle = getArgumentsBundle();
		if (bundle != null) {
			boolean onlinePreview = bundle
					.getBoolean("online_preview", false);
			if (onlinePreview) {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			} else {
				boolean isLandscape = bundle
						.getBoolean("isLandscape", false);
				if (isLandscape)
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				else
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		mDiskDirListAdapter = new HomeVDiskDirListAdapter();
		mListView.setAdapter(mDiskDirListAdapter);
		mDirTextView.setText(getString(R.string.vdisk_home_dir));
		super.onActivityCreated(savedInstanceState);
	}

	private void initViews() {
		mProgressBar = (ProgressBar) mContentView.findViewById(R.id.progressBar);
		mDirTextView = (TextView) mContentView.findViewById(R.id.tv_vdisk_dir);

		mBtnVDiskDirSelect = (Button) mContentView
				.findViewById(R.id.btn_vdisk_dir_select);
		mBtnCancel = (Button) mContentView.findViewById(R.id.btn_vdisk_dir_cancel);
		
		// The button label depends on the host intent's extras; if both flags are true, the upload
		// label wins because it is set last.
		Bundle bundle = getActivity().getIntent().getExtras();
		if(bundle != null){
			boolean fromHomeVDiskFragment = bundle.getBoolean("fromHomeVDiskFragment",false);
			if(fromHomeVDiskFragment){
				mBtnVDiskDirSelect.setText(R.string.label_weipan_directory_move);
			}
			boolean fromUploadOperation = bundle.getBoolean("fromUploadOperation",false);
			if(fromUploadOperation){
				mBtnVDiskDirSelect.setText(R.string.label_weipan_directory_ok);
			}
		}
		
		mBtnVDiskDirSelect.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);

		mListView = (ListView) mContentView.findViewById(R.id.list);
		mListView.setFastScrollEnabled(false);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The clicked position indexes datalist, the list whose rows are drawn.
				mCurrentSelectPosition = position;
				FileListElt ele = datalist.get(position);
				enterFolder(ele);
			}

		});
	}

	private void init() {
		// The root entry has path "/" and an empty list, so isRootDirectory stays true until the
		// first enterFolder.
		mRecHistory = new Stack<Recorder>();
		Recorder rec = new Recorder();
		rec.path = "/";
		rec.list = new ArrayList<FileListElt>();
		mRecHistory.push(rec);
	}

	private boolean isRootDirectory() {
		return mRecHistory.lastElement().path.equals("/");
	}

	/**
	 * Header text: the home-directory label followed by the path, for example the label and then
	 * "/photos".
	 */
	private String getCurrentDirPath(String path) {
		return String.format("%s%s", getString(R.string.vdisk_home_dir), path);
	}

	/**
	 * Formatting with "%s" yields the path itself, or the text "null" for a null path.
	 */
	private String getCurrentPath(String path) {
		return String.format("%s", path);
	}

	@Override
	protected String getCurrentPath() {
		return mRecHistory.lastElement().path;
	}

	public void refresh() {
		mDiskDirListAdapter.notifyDataSetChanged();
	}

	// 返回按钮的效果
	@Override
	public void back() {
		// handleServiceResult writes into whatever entry is on top, so a running listing for the
		// folder being left is cancelled before the parent becomes the top.
		resetDirListAsyncTask();

		// No check is made here; callers must stay off the root, because popping the last entry
		// empties the stack and the lastElement calls below would throw.
		mRecHistory.pop();
		if (mProgressBar != null && mProgressBar.isShown()) {
			mProgressBar.setVisibility(View.GONE);
		}

		if (!isRootDirectory()) {
			mCurrentPath = getCurrentPath(mRecHistory.lastElement().path);
			mDirTextView.setText(getCurrentDirPath(mRecHistory.lastElement().path));
		} else {
			mCurrentPath = "/";
			mDirTextView.setText(getString(R.string.vdisk_home_dir));
		}

		// Repoints datalist at the parent's saved listing so getView and getCount agree again; the
		// parent is shown from memory and not fetched again.
		datalist = mRecHistory.lastElement().list;

		mDiskDirListAdapter.notifyDataSetChanged();
		Logger.d("position", "position:" + mCurrentSelectPosition);
	}

	@Override
	protected void afterActivityCreated() {
		// With no signed-in user id, no listing is requested and the spinner is hidden.
		// super.afterActivityCreated is called only in the signed-in branch.
		if (TextUtils.isEmpty(User.getUid(getActivity()))) {
			mProgressBar.setVisibility(View.GONE);
		} else {
			mProgressBar.setVisibility(View.VISIBLE);
			// The first listing, at "/" on start, is requested with the cache flag off.
			initDirList(mCurrentPath, false);
			super.afterActivityCreated();
		}
	}

	/**
	 * 初始化文件列表
	 */
	private void initDirList(String path, boolean loadFromCache) {
		Logger.d(TAG, path);
		// Only one listing task is kept: a running earlier task is cancelled before a new one
		// starts.
		resetDirListAsyncTask();
		// The task reports back with REQUEST_DIR_LIST, which handleServiceResult uses to pick the
		// listing case.
		mVDiskDirListTask = VDiskEngine.getInstance(getActivity()).new InitVDiskDirListTask(
				(VDFetchDataEventHandler) this, REQUEST_DIR_LIST, path, loadFromCache,
				null);
		mVDiskDirListTask.execute();
	}

	private void resetDirListAsyncTask() {
		// Only a task in the RUNNING state is cancelled; a pending or finished task is left as it
		// is.
		if (mVDiskDirListTask != null
				&& mVDiskDirListTask.getStatus() == VdiskAsyncTask.Status.RUNNING) {
			mVDiskDirListTask.cancel(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 点击列表项，进入下一级文件夹
	 */
	@Override
	public void enterFolder(FileListElt ele) {

		resetDirListAsyncTask();
		mDiskDirListAdapter.notifyDataSetChanged();

		mProgressBar.setVisibility(View.VISIBLE);

		// Entering goes ahead if the folder is cached or the network is up; with neither, a toast
		// is shown and the history is unchanged.
		if (!CacheUtils.checkCacheFile(ele.entry.path, getActivity())
				&& !NetworkUtil.isNetworkAvailable(getActivity())) {
			mProgressBar.setVisibility(View.GONE);
			Utils.showToast(getActivity(),
					R.string.no_network_connection_toast,
					Toast.LENGTH_SHORT);
		} else {

			parentPath = ele.entry.parentPath();
			// Cached folders are listed with the cache flag on and the others with it off; apart
			// from that, both branches push the same kind of entry.
			if (CacheUtils.checkCacheFile(ele.entry.path, getActivity())) {

				// The new entry starts empty and datalist points to it before the task starts, so
				// the old folder's rows disappear at once and the result fills this entry.
				Recorder r = new Recorder();
				r.path = ele.entry.path;
				r.dirName = ele.name;
				r.list = new ArrayList<FileListElt>();
				mRecHistory.push(r);
				mCurrentPath = getCurrentPath(r.path);
				mDirTextView.setText(getCurrentDirPath(r.path));
				datalist = r.list;
				mDiskDirListAdapter.notifyDataSetChanged();
				initDirList(r.path, true);

			} else if (NetworkUtil.isNetworkAvailable(getActivity())) {

				Recorder r = new Recorder();
				r.path = ele.entry.path;
				r.dirName = ele.name;
				r.list = new ArrayList<FileListElt>();
				mRecHistory.push(r);
				mCurrentPath = getCurrentPath(r.path);
				mDirTextView.setText(getCurrentDirPath(r.path));
				datalist = r.list;
				mDiskDirListAdapter.notifyDataSetChanged();
				initDirList(r.path, false);

			} else {
				Utils.showToast(getActivity(),
						R.string.no_network_connection_toast,
						Toast.LENGTH_SHORT);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_vdisk_dir_select :
				// The analytics event name comes from "save_event_name" in the arguments, with a
				// fixed name when it is empty; without arguments nothing is reported.
				Bundle bundle = getArgumentsBundle();
				if(bundle != null){
					Logger.d(TAG, "bundle is not null");
					String eventName = bundle.getString("save_event_name");
					if(TextUtils.isEmpty(eventName)){
						UserReport.onEvent(getActivity(), "upload_change_dir_confirm_yes");
					}else{
						UserReport.onEvent(getActivity(), eventName);
					}
				}
				
				// Copies the launching intent so its extras go back with the result, together with
				// "path" and "unlocked".
				Intent intent = new Intent(getActivity().getIntent());
				intent.putExtra("path", mCurrentPath);
				intent.putExtra("unlocked", true);
				getActivity().setResult(Activity.RESULT_OK, intent);
				Logger.d(TAG, "currentPath:" + mCurrentPath);
				getActivity().finish();
				break;
			case R.id.btn_vdisk_dir_cancel :
				getActivity().finish();
				break;
			default :
				break;
		}
	}

	@Override
	public boolean onBackPressed() {
		Logger.d(TAG, "isrootDirectory:" + isRootDirectory());

		// Away from the root, back moves up one level and true marks the key as handled; at the
		// root the activity finishes and false is returned.
		if (!isRootDirectory()) {
			back();
			// Records the path of the folder that is now on top.
			parentPath = mRecHistory.lastElement().path;
			return true;
		} else {
			UserReport.onEvent(getActivity(), "upload_change_dir_cancel");
			getActivity().finish();
			return false;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Logger.d(TAG, "onCreateOptionsMenu");
		inflater.inflate(R.menu.vdisk_dir_menu_opertion, menu);
		menu.findItem(R.id.menu_mkdir).setIcon(
				Utils.getResIdFromAttribute(getActivity(), R.attr.menu_action_mkdir_selector));
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_mkdir :
				UserReport.onEvent(getActivity(), "upload_change_dir_create_folder");
				makeDir();
				break;

			default :
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void handleServiceResult(int requestCode, int errCode, Object data,
			Bundle session) {

		switch (requestCode) {

			case REQUEST_DIR_LIST :
				// The spinner is hidden whether the listing succeeded or failed.
				mProgressBar.setVisibility(View.GONE);
				// 成功获得目录文件列表
				if (errCode == 0) {
					// The top entry's list is cleared in place; when datalist refers to that same
					// list, the rows on screen empty too.
					ArrayList<FileListElt> tempLinkedList = mRecHistory.lastElement().list;
					if (tempLinkedList != null && !tempLinkedList.isEmpty()) {
						tempLinkedList.clear();
					}
					// Unchecked cast: the task's data is treated as a list of entries.
					List<FileListElt> tempList = (List<FileListElt>) data;

					// For an empty result the adapter is notified of the cleared list, which
					// gives a count of 0.
					if (tempList == null || tempList.size() == 0) {
						Logger.d(TAG, "tempList:" + (tempList == null ? 0 : tempList.size()));
						mDiskDirListAdapter.notifyDataSetChanged();
						setEmptyView(TYPE_INFO_EMPTY_FILE);
					} else {

						ArrayList<FileListElt> newList = new ArrayList<FileListElt>();
						for (int i = 0; i < tempList.size(); i++) {
							FileListElt fileListElt = tempList.get(i);

							// 过滤掉正在移动的文件夹和当前文件本身
							Bundle extras = getArgumentsBundle();
							// A row is dropped when its path is in "batch_move_dir_list" or equals
							// "filePath". For example, while moving "/a", the root listing omits
							// "/a", so a folder cannot be chosen as its own target.
							if (extras != null) {
								ArrayList<String> dirPathList = extras
										.getStringArrayList("batch_move_dir_list");
								if (dirPathList != null
										&& dirPathList
												.contains(fileListElt.entry.path)) {
									continue;
								}

								String filePath = extras.getString("filePath");
								if (filePath != null
										&& filePath
												.equals(fileListElt.entry.path)) {
									continue;
								}
							}

							newList.add(fileListElt);
						}

						// The top entry's list is replaced, not refilled, and datalist is pointed
						// at the same new object so the adapter's count and rows match.
						mRecHistory.lastElement().list = newList;
						datalist = newList;

						// The sort works in place on the list that the top entry holds, before the
						// redraw.
						sortEntryList(datalist, 1);
						mDiskDirListAdapter.notifyDataSetChanged();
						Logger.d(TAG, "datalist:" + datalist.size());
					}
				} else {
					Logger.d(TAG, "errCode:" + errCode);

					// On failure the top entry's list is not cleared, so the earlier rows stay and
					// only an error message is shown.
					VDiskException.toastErrMessage(getActivity(), errCode);
				}
				break;
			case REQUEST_CREATE_DIRECTORY :
				// On success the current folder is listed again without the cache flag so the new
				// folder shows up, and the folder is broadcast with its parent path under
				// ACTION_MAKE_DIR_SUCCEED.
				if (errCode == 0) {
					// 创建成功，调用刷新命令
					initDirList(mRecHistory.lastElement().path, false);
					mListView.setSelection(0);
					// 获得创建成功的文件夹
					VDiskAPI.VDiskEntry folder = (VDiskAPI.VDiskEntry) data;
					// This local variable hides the parentPath field; its value comes from the
					// request session, not from navigation.
					String parentPath = session.getString("parentPath");
					Intent intent = new Intent();
					intent.setAction(Constants.ACTION_MAKE_DIR_SUCCEED);
					Bundle extras = new Bundle();
					extras.putSerializable("folder", folder);
					extras.putString("parentPath", parentPath);
					intent.putExtras(extras);
					getActivity().sendBroadcast(intent);
				} else {
					VDiskException.toastErrMessage(getActivity(), errCode);
					// The spinner is hidden only on failure; on success the new listing's result
					// hides it.
					mProgressBar.setVisibility(View.GONE);
				}
				break;

		}
	}

	private void setEmptyView(int type) {
		switch (type) {
			case TYPE_INFO_EMPTY_FILE :
				if (getActivity() != null) {
					// The empty view is built once, added to the list's parent and reused later;
					// it starts GONE, and the ListView shows it while the adapter count is 0.
					// Without an attached activity nothing is done.
					if (mEmptyView == null) {
						mEmptyView = new TextView(getActivity());
						mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
						mEmptyView.setText(R.string.tv_vdisk_error_info_dir_select_is_empty);
						mEmptyView.setTextSize(18);
						mEmptyView.setTextColor(Utils.getResDataFromAttribute(
								getActivity(), R.attr.themeMainTextColor));
						mEmptyView.setGravity(Gravity.CENTER);
						mEmptyView.setVisibility(View.GONE);
						((ViewGroup) mListView.getParent())
								.addView(mEmptyView);
					}
					Logger.d(TAG, "empty view type-->" + type);
					mListView.setEmptyView(mEmptyView);
				}
				break;

			default :
				break;
		}
	}

}
