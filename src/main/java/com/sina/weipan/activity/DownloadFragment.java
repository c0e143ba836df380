/*
 * Shows the offline-download screen as one list with sticky headers. The top section holds
 * unfinished download tasks, preceded by a start/pause-all and cancel-all control row when any
 * exist; the lower section holds files already saved locally. Data first arrives from VDiskEngine
 * requests routed through handleServiceResult, then from DownloadManager status callbacks that
 * edit the adapter's two lists in place before calling notifyDataSetChanged, which re-sorts the
 * local files and refreshes the tab badge. The shared DownloadManager queue is filled on resume
 * when empty, and the pause, restart, start-all, cancel and delete paths keep it in step with the
 * database and the task list. An edit mode, marked only by mActionMode being non-null, swaps row
 * controls for checkboxes and offers batch deletion.
 */
package com.sina.weipan.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.emilsjolander.components.stickylistheaders.WrapperView;
import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.domain.LocalFileInfo;
import com.sina.weipan.fragment.BaseFragment;
import com.sina.weipan.server.DownloadManager;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.server.async.DownloadAsyncTask;
import com.sina.weipan.util.BitmapUtils;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.PopupWindowUtils;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Umeng;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.fileapi.FileNotFoundException;
import com.sina.weipan.util.fileapi.FileUtils;
import com.sina.weipan.util.image.ImageCache;
import com.sina.weipan.util.image.ImageFetcher;
import com.sina.weipan.util.net.NetworkUtil;
import com.sina.weipan.view.DownloadTaskItemView;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.exception.VDiskException;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DownloadFragment extends BaseFragment implements VDFetchDataEventHandler, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
	private static final String TAG = DownloadFragment.class.getSimpleName();
	
	/**
	 * Notification id cancelled whenever the running download is stopped, paused or deleted from
	 * this screen.
	 */
	public static final int NOTIFY_ID = 0;
	
	/**
	 * Request codes passed to VDiskEngine and switched on in handleServiceResult;
	 * REQUEST_DOWNLOAD_QUEUE_LIST rebuilds the shared queue instead of filling the adapter.
	 */
	private static final int REQUEST_GET_DOWNLOAD_LIST = 0;
	private static final int REQUEST_GET_DOWNLOADED_FILE = 1;
	private static final int REQUEST_DOWNLOAD_QUEUE_LIST = 11;
	
	private DownloadAdapter mDownloadAdapter;
	private StickyListHeadersListView mListView;
	private LinearLayout mEmptyView;
	private ProgressBar mLoading;
	
	private ActionModeCallback mActionMode;
	
	/**
	 * These two views belong to the first section header and are captured in getHeaderView and
	 * updateItemAt; until a header is bound they are null and network or speed updates are only
	 * cached.
	 */
	TextView mTvNetStat;
	TextView mTvNetSpeed;
	/**
	 * Last speed and network texts, kept so that a header bound later shows the current values.
	 */
	private String mNetSpeed;
	String mNetStat = null;
	
	/**
	 * Registered in onResume and unregistered in onPause; on any Wi-Fi or connection change it
	 * relabels the network, shows a zero speed and resets the speed label.
	 */
	BroadcastReceiver mWifiStateChangeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d(TAG, "mWifiStateChangeReceiver: " + intent.getAction());
			updateNetworkState();
			updateNetSpeed(Utils.formatSize(0.0F) + getActivity().getResources().getString(R.string.speed_unit));
			updateListView(false);
			mDownloadAdapter.notifyDataSetChanged();
		}
	};

	MenuItem mMenuEdit;
	MenuItem mMenuEditSelectAll;
	MenuItem mMenuSort;
	
	/**
	 * Public flag read when the fragment becomes visible again; when true the task list is fetched
	 * anew and the flag is cleared.
	 */
	public static boolean sDownloadListDataNeedReload = false;

	/**
	 * Sort mode for local files: 0 sorts by name, any other value by date. It is restored from
	 * preferences in onCreate and changed by the sort dialog.
	 */
	protected int type = 1;
	
	/**
	 * Name order uses a Chinese-locale Collator on the last path segment; FileComparator has
	 * already put starred files first.
	 */
	private Comparator<LocalFileInfo> cmpName = new FileComparator() {
		
		@Override
		protected int doCompare(LocalFileInfo object1, LocalFileInfo object2) {
			Comparator cmp = Collator.getInstance(Locale.CHINA);
			return cmp.compare(new File(object1.path).getName(), new File(object2.path).getName()); 
		} 
	};

	/**
	 * Date order, newest first. doCompare only runs for two starred or two unstarred files, so a
	 * non-empty state on object1 means both carry the star time stamp written by ll_collect. For
	 * example, states 200 and 100 give longToCompareInt(100 - 200) = -1, putting the 200 entry
	 * first.
	 */
	private Comparator<LocalFileInfo> cmpDate = new FileComparator() {
		
		@Override
		protected int doCompare(LocalFileInfo object1, LocalFileInfo object2) {
			if (!TextUtils.isEmpty(object1.state)) {
				return longToCompareInt(Long.valueOf(object2.state) - Long.valueOf(object1.state));
			}
			
			int ret = 0;
			
			// Unstarred files compare by modified time, then by _id, both descending. A null or
			// non-numeric value throws, is logged and yields 0, so the sort still completes.
			try {
				ret = longToCompareInt(Long.valueOf(object2.modified) - Long.valueOf(object1.modified));
				if (ret == 0) {
					ret = longToCompareInt(object2._id - object1._id);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		} 
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate");
		setHasOptionsMenu(true);
		
		mDownloadAdapter = new DownloadAdapter(getActivity());
		
		// Paired with the removal in onDestroy; the callbacks mutate the adapter lists for the
		// whole fragment lifetime, including while it is hidden.
		DownloadManager.getInstance().addDownloadStatusListener(mDownloadStatusListener);
		
		UserReport.onResume(this.getActivity(), "download_view_duration");
		
		mSpeedHeaderView = getActivity().getLayoutInflater().inflate(R.layout.item_download_header_view, null);
		
        // Restores the sort mode saved by the sort dialog; without a saved value the default 1
        // (date order) stays.
        SharedPreferences sp = getActivity().getSharedPreferences(
                Constants.PREFS_SETTING, Context.MODE_PRIVATE);
        type = sp.getInt("download-sort", type);
	}
	
	private void updateActionBar() {
		ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setTitle(R.string.offline_label);
	}
	
	@Override
	public void onFragmentShow() {
		super.onFragmentShow();
		updateNetworkState();
		updateActionBar();
		Umeng.onPageStart(getClass());
		UserReport.onResume(this.getActivity(), "download_view_duration");
	};
	
	@Override
	public void onFragmentHide() {
		super.onFragmentHide();
		Umeng.onPageEnd(getClass());
		UserReport.onPause(this.getActivity(), "download_view_duration");
		// Hiding the tab ends edit mode and closes the item popup, so neither survives off screen.
		if (mActionMode != null) {
			mActionMode.onDestroyActionMode(null);
		}
		mDownloadAdapter.dissmissPopup();
	}
	
	@Override
	public boolean onBackPressed() {
		// Back first leaves edit mode; only when not editing does the base class handle it.
		if (mActionMode != null) {
			mActionMode.onDestroyActionMode(null);
			return true;
		}
		return super.onBackPressed();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		DownloadManager.getInstance().removeDownloadStatusListener(mDownloadStatusListener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.frag_download, container, false);
		
		mListView = (StickyListHeadersListView) view.findViewById(R.id.list);
		mListView.setBackgroundResource(R.color.list_background_color_soft);
		mListView.setAdapter(mDownloadAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		
		mEmptyView = (LinearLayout) view.findViewById(R.id.empty);
		((ImageView)(view.findViewById(R.id.iv_vdisk_error_info_icon))).setImageResource(Utils.getResIdFromAttribute(getActivity(), R.attr.superman_download));
		((TextView)(view.findViewById(R.id.iv_vdisk_error_info_subtitle1))).setText(R.string.tv_vdisk_error_info_subtitle_dowload_empty);
		((TextView)(view.findViewById(R.id.iv_vdisk_error_info_title))).setText(R.string.tv_vdisk_error_info_title_dowload_empty);
		
		// The empty view stays hidden and is only attached in onInitDone, so an empty list does
		// not show the empty message while both initial requests are pending.
		mEmptyView.setVisibility(View.GONE);
		
		mLoading = (ProgressBar) view.findViewById(R.id.loading);
		
		return view;
	}
	
	private void updateListView() {
		updateListView(true);
	}
	
	/**
	 * Only touches the speed label; the list itself is redrawn by callers through
	 * notifyDataSetChanged.
	 */
	private void updateListView(boolean resetSpeedShow) {
		Logger.d(TAG, "updateListView: " + resetSpeedShow);
		
		if (resetSpeedShow) {
			updateNetSpeed(getResources().getString(R.string.current_speed));
		}
	}
	
	private void updateNetworkState() {
		try {
			// Returns early until getHeaderView has captured the header text views; getHeaderView
			// calls back here once they exist.
			if (mTvNetStat == null || mTvNetSpeed == null) {
				return;
			}
			
			// Each network type code maps to a label resource. 0 also resets the speed text, and
			// unlisted codes leave the previous label. The resulting text is cached in mNetStat
			// for later header binds.
			int netType = NetworkUtil.checkNetworkType(this.getActivity());
			switch (netType) {
			case 0:
				Log.i("NetType", "================"+"no network");
				mTvNetStat.setText(getResources().getString(R.string.no_network_state_label));
				mTvNetSpeed.setText(getResources().getString(R.string.current_speed));
				break;
				
			case 4:
				Log.i("NetType", "================"+"wifi");
				mTvNetStat.setText(getResources().getString(R.string.wifi_state_label));
				break;
				
			case 5:
			case 6:
				mTvNetStat.setText(getResources().getString(R.string.china_telecom_3g));
				break;
				
			case 7:
			case 8:
				mTvNetStat.setText(getResources().getString(R.string.china_telecom_2g));
				break;
				
			case 9:
			case 10:
				mTvNetStat.setText(getResources().getString(R.string.china_mobile_3g));
				break;
				
			case 11:
			case 12:
				mTvNetStat.setText(getResources().getString(R.string.china_moblie_2g));
				break;
				
			case 13:
			case 14:
				mTvNetStat.setText(getResources().getString(R.string.china_unicom_3g));
				break;
				
			case 15:
			case 16:
				mTvNetStat.setText(getResources().getString(R.string.network_2g));
				break;
				
			case 17:
				mTvNetStat.setText(getResources().getString(R.string.other_network));
				break;
				
			case 18:
				mTvNetStat.setText(getResources().getString(R.string.network_3g));
				break;
				
			case 19:
				mTvNetStat.setText(getResources().getString(R.string.network_2g));
				break;
				
			default:
				break;
			}
			
			mNetStat = mTvNetStat.getText().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.d(TAG, "onActivityCreated");
		// Without an SD card nothing is requested, so onInitDone is called twice directly to reach
		// the count of two it waits for and hide the spinner.
		if (!Utils.isMountSdCard(this.getActivity())) {
			Utils.showToast(this.getActivity(), R.string.please_insert_sdcard, Toast.LENGTH_LONG);
			onInitDone();
			onInitDone();
		} else {
			// Two independent requests; each result calls onInitDone once, and the loading view is
			// removed only after both arrive, in either order.
			VDiskEngine fdservice = VDiskEngine.getInstance(getActivity());
			fdservice.getDownloadList(this,
					REQUEST_GET_DOWNLOAD_LIST, true, true, true, true, null);

			fdservice.getLocalFiles(this,
					REQUEST_GET_DOWNLOADED_FILE, "download", null);
		}
		updateNetworkState();
	}
	
	/**
	 * Rebuilds the shared download queue from the database list only when the queue is empty, so
	 * returning to the screen does not enqueue entries a second time.
	 */
	private void initDownloadQueue() {
		Logger.d(TAG, "download queue size-->" + DownloadManager.getInstance().getDownloadQueue().size());
		if (DownloadManager.getInstance().getDownloadQueue().isEmpty()) {
			VDiskEngine fdservice = VDiskEngine.getInstance(getActivity());
			fdservice.getDownloadList(this, REQUEST_DOWNLOAD_QUEUE_LIST, true, true, true, true, null);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		filter.addAction(Constants.NETWORK_CONNECTION_ACTION);
		// Must stay balanced with unregisterReceiver in onPause, because unregistering a receiver
		// that was never registered throws IllegalArgumentException.
		getActivity().registerReceiver(mWifiStateChangeReceiver, filter);
		updateNetworkState();
		
		NetworkUtil.NetworkState ns = NetworkUtil.getNetworkState(getActivity());
		Logger.d(TAG, "NetworkState: isMobile: " + (ns == NetworkUtil.NetworkState.MOBILE));
		Logger.d(TAG, "NetworkState: isWifi: " + (ns == NetworkUtil.NetworkState.WIFI));
		Logger.d(TAG, "NetworkState: isNothing: " + (ns == NetworkUtil.NetworkState.NOTHING));
		
		initDownloadQueue();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reappearing re-sorts and redraws the list. A pending reload shows the spinner again, and
		// onInitDone hides it on the first result because mInitFlag is already past two.
		if (!hidden) {
			mDownloadAdapter.notifyDataSetChanged();
			updateListView();
			
			if (sDownloadListDataNeedReload) {
				mLoading.setVisibility(View.VISIBLE);
				VDiskEngine fdservice = VDiskEngine.getInstance(getActivity());
				fdservice.getDownloadList(this,
						REQUEST_GET_DOWNLOAD_LIST, true, true, true, true, null);
				sDownloadListDataNeedReload = false;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mWifiStateChangeReceiver);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.download, menu);
		mMenuEdit = menu.findItem(R.id.edit);
		mMenuSort = menu.findItem(R.id.sort); 
		mMenuEditSelectAll = menu.findItem(R.id.edit_select_all);
	}
	
	/**
	 * Edit mode is simulated: the callback is created and its onCreateActionMode is called
	 * directly with nulls, and a non-null mActionMode is what the adapter and click handlers test.
	 * Calling this while already editing does nothing.
	 */
	private void startActionMode() {
		if (mActionMode == null) {
			mListView.setFastScrollEnabled(false);
			mActionMode = new ActionModeCallback();
			mActionMode.onCreateActionMode(null, null);
			mDownloadAdapter.notifyDataSetChanged();
		}
	}
	
    /**
     * Sort failures, such as a comparator throwing on bad data, are logged and leave the list in
     * whatever order it had reached.
     */
    protected void sortEntryListByDate(ArrayList<LocalFileInfo> list) {
    	try {
    		Collections.sort(list, cmpDate);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    protected void sortEntryListByName(ArrayList<LocalFileInfo> list) {
    	try {
    		Collections.sort(list, cmpName);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
	/**
	 * Reduces a long difference to -1, 0 or 1 so comparisons never truncate; casting 4294967296L
	 * to int would give 0, while this returns 1.
	 */
	private int longToCompareInt(long result) {
		return result > 0 ? 1 : (result < 0 ? -1 : 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (mActionMode != null) {
				mActionMode.onDestroyActionMode(null);
			}
			return true;
		case R.id.edit_select_all:
			// The select-all item toggles: when every data row is already checked it clears the
			// selection, otherwise it checks all.
			if (mDownloadAdapter.isAllChecked()) {
				UserReport.onEvent(getActivity(), "downloaded_edit_cancel");
				mDownloadAdapter.removeSelection();
			} else {
				UserReport.onEvent(getActivity(), "downloaded_edit_select_all");
				mDownloadAdapter.checkAll();
			}
			return true;
		case R.id.edit:
			UserReport.onEvent(getActivity(), "downloaded_edit");
			// Edit and sort only show a toast when the adapter has no rows at all.
			if (mDownloadAdapter.getCount() == 0) {
				Toast.makeText(getActivity(), R.string.actionbar_title_global_no_file_for_edit, Toast.LENGTH_LONG).show();
				return true;
			}
			
			startActionMode();
			return true;
		case R.id.sort:
			UserReport.onEvent(getActivity(), "downloaded_sort");
			if (mDownloadAdapter.getCount() == 0) {
				Toast.makeText(getActivity(), R.string.actionbar_title_global_no_file_for_edit, Toast.LENGTH_LONG).show();
				return true;
			}
			ArrayList<String> chooseList = new ArrayList<String>();
			for (String s : getActivity().getResources().getStringArray(R.array.weipan_download_orderby_type_array)) {
				chooseList.add(s);
			}
			// Item clicks change type immediately, so preType is kept to roll back on cancel. Only
			// the positive button saves the choice under "download-sort" and refreshes, which
			// re-sorts through notifyDataSetChanged. The dialog's item positions are used directly
			// as type values.
			final int preType = type;
			DialogUtils.showChooseListDialog(getActivity(),
					R.string.dialog_title_weipan_orderby,
					chooseList, 
					new DialogUtils.OnPositiveClickListenerInterface() {
						
						@Override
						public void onClick() {
							mDownloadAdapter.notifyDataSetChanged();
							SharedPreferences sp = getActivity()
									.getSharedPreferences(Constants.PREFS_SETTING,
											Context.MODE_PRIVATE);
							sp.edit().putInt("download-sort", type).commit();
						}
					},
					new DialogUtils.OnNegativeClickListenerInterface() {
						
						@Override
						public void onClick() {
							type = preType;
						}
					}, 
					new DialogUtils.OnItemClickListenerInterface() {
						
						@Override
						public void onClick(int pos) {
							type = pos;
							Logger.d(TAG, "type:"+type);
						}
					},
					type
					);
			return true;
		default:
			break;
		}
		
		// Every item, handled or not, is reported as consumed.
		return true;
	}

	@Override
	public void handleServiceResult(int requestCode, int errCode, Object data,
			Bundle session) {
		Logger.d(TAG, "handleServiceResult requestCode: " + requestCode);
		switch (requestCode) {
		case REQUEST_GET_DOWNLOAD_LIST: {
			// errCode 0 means success; any other code is shown as a toast. onInitDone runs either
			// way, so a failed request does not leave the spinner up.
			if (errCode == 0) {
				@SuppressWarnings("unchecked")
				List<DownloadEntry> entries = (List<DownloadEntry>) data;
				mDownloadAdapter.setDownloadEntries(entries);
			} else {
				VDiskException.toastErrMessage(getActivity(), errCode);
			}
			onInitDone();
			break;
		}
		case REQUEST_GET_DOWNLOADED_FILE: {
			if (errCode == 0) {
				@SuppressWarnings("unchecked")
				List<LocalFileInfo> localFiles = (List<LocalFileInfo>) data;
				mDownloadAdapter.setLocalFiles(localFiles);
			} else {
				VDiskException.toastErrMessage(getActivity(), errCode);
			}
			onInitDone();
			break;
		}
		case REQUEST_DOWNLOAD_QUEUE_LIST: {
			// The result may arrive after the fragment is detached, so a null activity skips the
			// rebuild.
			if (errCode == 0 && getActivity() != null) {
				@SuppressWarnings("unchecked")
				List<DownloadEntry> entries = (List<DownloadEntry>) data;
				Logger.d(TAG, "REQUEST_DOWNLOAD_QUEUE_LIST size: " + entries.size());
				DownloadEntry workingEntry = null;
				List<DownloadEntry> waitingEntries = new ArrayList<DownloadEntry>();
				// Only entries with state 1 or 2 are queued. The state-1 entry (the last one if
				// several) goes first and state-2 entries follow in list order; for example,
				// states [2, 1, 5, 2] queue the second entry, then the first and fourth, and the 5
				// entry is skipped.
				for (DownloadEntry entry : entries) {
					Logger.d(TAG, "REQUEST_DOWNLOAD_QUEUE_LIST state: " + entry.state);
					if (!TextUtils.isEmpty(entry.state)
							&& (String.valueOf(1).equals(entry.state) 
									|| String.valueOf(2).equals(entry.state))) {
						Logger.d(TAG, "REQUEST_DOWNLOAD_QUEUE_LIST addEntry: " + entry.toString());
						if (String.valueOf(1).equals(entry.state)) {
							workingEntry = entry;
						} else {
							waitingEntries.add(entry);
						}
					}
				}
				Logger.d(TAG, "REQUEST_DOWNLOAD_QUEUE_LIST workingEntry: " + workingEntry);
				Logger.d(TAG, "REQUEST_DOWNLOAD_QUEUE_LIST waitingEntries: " + waitingEntries.size());
				if (workingEntry != null) {
					DownloadManager.getInstance().getDownloadQueue().add(workingEntry);
				}
				
				DownloadManager.getInstance().getDownloadQueue().addAll(waitingEntries);
				
				// When settings forbid mobile downloads and the device is on mobile, the newly
				// built queue is paused; otherwise a download task is started for the head of the
				// queue.
				if (Utils.isOnlyWifiAndIsMobile(getActivity())) {
					DownloadManager.pauseAllDownloadQueueEntry(getActivity());
				} else if (!DownloadManager.getInstance().getDownloadQueue().isEmpty()){
					DownloadEntry downloadEntry = DownloadManager.getInstance().getDownloadQueue().getFirst();
					DownloadAsyncTask downloadTask = new DownloadAsyncTask(getActivity(), downloadEntry, VDiskDB.getInstance(getActivity()), false);
					downloadTask.execute();
				}
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Counts finished initial loads; from the second call on it hides the spinner and attaches the
	 * empty view. It is never reset, so later reloads hide the spinner on their first result.
	 */
	private synchronized void onInitDone() {
		mInitFlag++;
		if (mInitFlag >= 2) {
			mLoading.setVisibility(View.GONE);
			mListView.setEmptyView(mEmptyView);
		}
		Logger.d(TAG, "onInitDone mInitFlag: " + mInitFlag);
	}

	/**
	 * Drives edit mode without a real ActionMode: the fragment calls onCreateActionMode and
	 * onDestroyActionMode itself with null arguments. The bottom delete bar is a PopupWindow built
	 * once and reused.
	 */
	private class ActionModeCallback implements ActionMode.Callback, View.OnClickListener {
		private LinearLayout mEditDeleteButton;

		private PopupWindow mEditPopupWindow;

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Starts the selected-count title at zero; updateCheckedCountShow rewrites it as rows
			// are toggled.
			getSherlockActivity().getSupportActionBar().setTitle(String.format("已选定%d个", 0));
			getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
			mMenuEdit.setVisible(false);
			mMenuSort.setVisible(false);
			
			mMenuEditSelectAll.setVisible(true);
			
			// The delete bar is inflated only on first entry; later entries show the same window
			// again.
			if (mEditPopupWindow == null) {
				View editCabView = getActivity().getLayoutInflater().inflate(
						R.layout.download_cab_edit, null);

				mEditPopupWindow = new PopupWindow(editCabView,
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				mEditDeleteButton = (LinearLayout) editCabView.findViewById(R.id.DeleteBtn);
				mEditDeleteButton.setOnClickListener(this);
			}
			mEditPopupWindow.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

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
			// Selection is cleared while mActionMode is still set, then the field is nulled so the
			// adapter drops checkboxes on the next redraw. The title set below overrides the count
			// title that removeSelection wrote.
			mDownloadAdapter.removeSelection();
			mActionMode = null;
			getSherlockActivity().getSupportActionBar().setTitle(R.string.localfav_tab_title);
			getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			
			mMenuEdit.setVisible(true);
			mMenuSort.setVisible(true);
			
			mMenuEditSelectAll.setVisible(false);
			// mEditPopupWindow exists here because every path that sets mActionMode runs
			// onCreateActionMode first.
			mEditPopupWindow.dismiss();
			mListView.setFastScrollEnabled(false);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.DeleteBtn:
				Logger.d(TAG, "action mode delete button pressed");
				UserReport.onEvent(getActivity(), "downloaded_edit_delete");
				
				ArrayList<LocalFileInfo> localList = mDownloadAdapter.getLocalList();
				// Deletion is offered only when at least one local file or task row is checked;
				// otherwise a toast asks for a selection.
				boolean isChecked = false;
				for (LocalFileInfo localFileInfo : localList) {
					if (localFileInfo.isChecked) {
						isChecked = true;
						break;
					}
				}

				ArrayList<DownloadEntry> taskList = mDownloadAdapter
						.getTaskList();
				
				for (DownloadEntry downloadEntry : taskList) {
					if (downloadEntry.isChecked) {
						isChecked = true;
						break;
					}
				}

				if (isChecked) {
					DialogUtils.showNormalDialog(getActivity(),
							R.string.alert_title_delete_selected,
							getActivity().getString(R.string.alert_message_delete_selected),
							new DialogUtils.OnPositiveClickListenerInterface() {

								@Override
								public void onClick() {
									executeDelete();
								}
							}, null);
				} else {
					Toast.makeText(getActivity(), "您还没有选择文件",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
		
		/**
		 * Deletes checked local files from disk and database, then checked tasks from database,
		 * queue and disk. It then prunes local rows whose files are gone and finally leaves edit
		 * mode. Each list is walked from the end, so removing index i never shifts the indices
		 * still to visit.
		 */
		private void executeDelete() {
			ArrayList<LocalFileInfo> localList = mDownloadAdapter.getLocalList();
			int size = localList.size();
			for (int i = size - 1; i >= 0; i--) {
				LocalFileInfo local = localList.get(i);
				if (local.isChecked) {
					localList.remove(i);
					File localFile = new File(local.path);
					localFile.delete();
					VDiskDB.getInstance(getActivity()).deleteLocalFile(local.path);
				}
			}
			mDownloadAdapter.notifyDataSetChanged();
			
			// Broadcast so that other screens listing local files can drop the deleted entries.
			Intent intent = new Intent(Constants.DELETE_LOCAL_FILE_ACTION);
			getActivity().sendBroadcast(intent);
			
			ArrayList<DownloadEntry> checkedTaskList = new ArrayList<DownloadEntry>();
			ArrayList<DownloadEntry> taskList = mDownloadAdapter
					.getTaskList();
			size = taskList.size();
			// Only collects checked tasks here; they are removed from the list after the database
			// delete.
			for (int i = size - 1; i >= 0; i--) {
				DownloadEntry task = taskList.get(i);
				if (task.isChecked) {
					checkedTaskList.add(task);
				}
			}
		
			// A task with a null or non-numeric state makes parseInt throw. That skips the rest of
			// this block and shows the cancel-failed toast, after the database delete has already
			// run.
			try {
				DownloadEntry workingDownloadEntry = null;
				VDiskDB db = VDiskDB.getInstance(DownloadFragment.this
						.getActivity());
				db.batchDeleteDownloadEntry(checkedTaskList);
				for (DownloadEntry downloadEntry : checkedTaskList) {
					// The state-1 entry is the running download and is stopped through cancel
					// rather than removed from the queue; every other checked entry is taken out
					// of the queue.
					if (Integer.parseInt(downloadEntry.state) == 1) {
						workingDownloadEntry = downloadEntry;
					} else {
						DownloadManager.getInstance().getDownloadQueue().remove(downloadEntry);
					}
				}
				
				if (workingDownloadEntry != null) {
					workingDownloadEntry.cancel(false);
					
					NotificationManager nm = (NotificationManager) getActivity().getSystemService(
				            Context.NOTIFICATION_SERVICE);
					if (nm != null) {
						nm.cancel(NOTIFY_ID);
					}
					updateListView();
				}
				// Partial files at each task's localPath are deleted one by one inside their own
				// try, so one failure does not stop the rest.
				mDownloadAdapter.getTaskList().removeAll(checkedTaskList);
				for (DownloadEntry entry : checkedTaskList) {
					try {
						File localFile = new File(entry.localPath);
						localFile.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mDownloadAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				Utils.showToastString(getActivity(), getString(R.string.transfer_cancel_failed), Toast.LENGTH_SHORT);
			}
			
			// Drops local rows whose files no longer exist, including ones removed by other means.
			try {
				size = mDownloadAdapter.getLocalList().size();
				for (int i = size - 1; i >= 0; i--) {
					LocalFileInfo local = localList.get(i);
					if (!new File(local.path).exists()) {
						Logger.d(TAG, "remove all download file, not exist" + "local: " + local.filename);
						localList.remove(i);
					}
				}
				
				mDownloadAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			onDestroyActionMode(null);
		}

	}


	/**
	 * Flattens three row kinds into one position space: an optional control row at 0 (present only
	 * while tasks exist), then tasks, then local files. With 3 tasks and 5 files getCount is 9:
	 * position 0 is the control row, positions 1 to 3 map to tasks 0 to 2, and positions 4 to 8
	 * map to files 0 to 4. Sticky headers group rows by getHeaderId.
	 */
	public class DownloadAdapter extends BaseAdapter implements StickyListHeadersAdapter {
		public static final int VIEW_TYPE_DOWNLOAD_CONTROL = 0;
		public static final int VIEW_TYPE_DOWNLOAD_TASK = 1;
		public static final int VIEW_TYPE_DOWNLOAD_LOCAL = 2;
		
		/**
		 * Upward popup offset as a multiple of the row height; a 100 px row gives a y offset of
		 * -205 px.
		 */
		private static final double POPUP_UP_INDEX = 2.05;
		
		/**
		 * The backing lists are owned here and only refilled with clear and addAll, so the
		 * references handed out by getTaskList and getLocalList stay current. Many fragment
		 * methods edit them directly.
		 */
		private ArrayList<DownloadEntry> mDownloadEntries = new ArrayList<DownloadEntry>();
		private ArrayList<LocalFileInfo> mLocalFiles = new ArrayList<LocalFileInfo>();
		
		private Context mContext;
		private LayoutInflater mLayoutInflater;
		private ImageFetcher mImageWorker;

		public DownloadAdapter(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(context);
			mImageWorker = new ImageFetcher(context, 80);
			mImageWorker.setImageCache(new ImageCache(context, "vdisk_thumnail"));
			mImageWorker.setLoadingImage(Utils.getResIdFromAttribute(DownloadFragment.this.getActivity(), R.attr.picture_icon));
			// Fade-in is off, so thumbnails bound into recycled rows appear without animation.
			mImageWorker.setImageFadeIn(false);
		}
		
		public void dissmissPopup() {
			if (mPopupItemControls != null) {
				mPopupItemControls.dismiss();
			}
		}
		
		public ArrayList<DownloadEntry> getTaskList() {
			return mDownloadEntries;
		}
		
		public ArrayList<LocalFileInfo> getLocalList() {
			return mLocalFiles;
		}

		/**
		 * The control row exists only while at least one task is listed.
		 */
		public boolean shouldShowDownloadControls() {
			return mDownloadEntries.size() != 0;
		}
		
		public int getDownloadControlSize() {
			return shouldShowDownloadControls() ? 1 : 0;
		}
		
		@Override
		public int getCount() {
			int count = getDownloadControlSize() + mDownloadEntries.size() + mLocalFiles.size();
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for the control row; callers use instanceof checks to skip it.
			Object o = null;
			
			if (shouldShowDownloadControls() && position == 0) {
				o = null;
			} else {
				position = getTruePosition(position);
				o = position < mDownloadEntries.size() ? mDownloadEntries.get(position) : mLocalFiles.get(position - mDownloadEntries.size());
			}
					
			return o;
		}
		
		/**
		 * Converts a list position into an index over tasks followed by local files by subtracting
		 * the control row when it is present.
		 */
		public int getTruePosition(int position) {
			return position - (getDownloadControlSize());
		}
		
		public int getItemType(int position) {
			return shouldShowDownloadControls() && position == 0 ? VIEW_TYPE_DOWNLOAD_CONTROL
					: (getTruePosition(position) < mDownloadEntries.size() ? VIEW_TYPE_DOWNLOAD_TASK
							: VIEW_TYPE_DOWNLOAD_LOCAL);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; nothing here relies on stable ids.
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}
		
		@Override
		public int getItemViewType(int position) {
			return getItemType(position);
		}
		
		/**
		 * Rebinds a single visible task row instead of the whole list, for frequent progress
		 * callbacks. Rows off screen are skipped because getChildAt returns null for them.
		 */
		public void updateItemAt(int position) {
			View v = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
			if (v != null) {
				View itemView = ((WrapperView)v).mItem;
				if (itemView instanceof DownloadTaskItemView) {
					DownloadEntry entry = (DownloadEntry) getItem(position);
					((DownloadTaskItemView)itemView).update(entry);
				}
			}
			
			// Refresh the speed view held by the visible section header
			if(mListView.getFirstVisiblePosition() == 0){
				// The first child's header is read again and mTvNetSpeed is pointed at its speed
				// view before the cached speed is written.
				v = mListView.getChildAt(0);
				if(v != null){
					View headerView = ((WrapperView)v).mHeader;
					if(headerView != null){
						TextView tvNetSpeed = (TextView) headerView.findViewById(R.id.tv_netspeed);
						mTvNetSpeed = tvNetSpeed;
						if(!TextUtils.isEmpty(mNetSpeed)){
							updateNetSpeed(mNetSpeed);
						}
					}
				}
			}
		}
		
		@Override
		public void notifyDataSetChanged() {
			 if (type == 0) {
		    	  sortEntryListByName(mDownloadAdapter.getLocalList());
		      } else {
		    	  sortEntryListByDate(mDownloadAdapter.getLocalList());
		      }
			super.notifyDataSetChanged();
			Logger.d(TAG, "notifyDataSetChanged");
			updateDownloadTabIndicator();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			// The control row's button label records its mode: if any task has state 1 or 2 it
			// offers pause-all, otherwise start-all, and the fragment's onClick reads the same
			// literal back. A null state makes parseInt throw here.
			if (viewType == VIEW_TYPE_DOWNLOAD_CONTROL) {
				if (convertView == null) {
					convertView = mLayoutInflater.inflate(R.layout.item_download_task_controls, null);
				}
				
				boolean isShowStart = true;
				for (DownloadEntry downloadEntry : mDownloadAdapter.getTaskList()) {
					if (Integer.parseInt(downloadEntry.state) == 2
							|| Integer.parseInt(downloadEntry.state) == 1) {
						isShowStart = false;
						break;
					}
				}
				
				Button btnPauseAll = (Button) convertView.findViewById(R.id.btn_pause_all);
				
				btnPauseAll.setText(isShowStart ? "开始全部下载" : "暂停全部下载");
				btnPauseAll.setOnClickListener(DownloadFragment.this);
				
				convertView.findViewById(R.id.btn_cancel_all).setOnClickListener(DownloadFragment.this);
			} else if (viewType == VIEW_TYPE_DOWNLOAD_TASK) {
				DownloadEntry entry = (DownloadEntry) getItem(position);
				if (convertView == null) {
					// Task rows reuse the recycled DownloadTaskItemView by calling update instead
					// of building a new view.
					convertView = new DownloadTaskItemView(mContext, entry, mImageWorker);
				} else {
					((DownloadTaskItemView)convertView).update(entry);
				}
				ImageButton btnControl = (ImageButton) convertView.findViewById(R.id.btn_control);
				// The tag carries the entry for mDownloadViewItemOnClickListener; states 4 and 5
				// show the start icon, any other state the pause icon.
				btnControl.setTag(getItem(position));
				btnControl.setImageResource(
						(String.valueOf(5).equals(entry.state) || String.valueOf(4).equals(entry.state))
							? R.drawable.icon_download_start
							: R.drawable.icon_download_pause);
				btnControl.setOnClickListener(mDownloadViewItemOnClickListener);
				
				CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				// In edit mode the checkbox replaces the control button. INVISIBLE keeps each
				// view's space, so the row layout is the same in both modes.
				if (mActionMode == null) {
					checkBox.setVisibility(View.INVISIBLE);
					btnControl.setVisibility(View.VISIBLE);
				} else {
					checkBox.setVisibility(View.VISIBLE);
					btnControl.setVisibility(View.INVISIBLE);
				}
				
				checkBox.setChecked(((DownloadEntry)getItem(position)).isChecked);
				
			} else {
				if (convertView == null) {
					convertView = mLayoutInflater.inflate(R.layout.local_file_list_item, null);
				}
				
				final LocalFileInfo info = (LocalFileInfo) getItem(position);
				
				ImageView image = (ImageView) convertView.findViewById(R.id.file_icon);
				ImageView ivCollectMark = (ImageView) convertView.findViewById(R.id.iv_collect_mark);
				ivCollectMark.setVisibility(View.GONE);
				
				TextView text = (TextView) convertView.findViewById(R.id.fileDirName);
				final TextView textSize = (TextView) convertView.findViewById(R.id.fileSize);
				TextView modifyText = (TextView) convertView.findViewById(R.id.lastModifyTime);
				
				CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				final ImageButton dropdownButton = (ImageButton) convertView.findViewById(R.id.btn_dropdown);
				
				if (mActionMode == null) {
					checkBox.setVisibility(View.INVISIBLE);
					dropdownButton.setVisibility(View.VISIBLE);
				} else {
					checkBox.setVisibility(View.VISIBLE);
					dropdownButton.setVisibility(View.INVISIBLE);
				}
				
				// The arrow is reset on every bind; the popup's dismiss listener calls
				// notifyDataSetChanged, which rebinds rows and so returns the arrow to inactive.
				dropdownButton.setImageResource(R.drawable.popup_arrow_inactive);
				final View listItemView = convertView;
				
				dropdownButton.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						Logger.d(TAG, "dropdown button clicked, pos: " + position);
						UserReport.onEvent(getActivity(), "downloaded_edit_one");
						try {
							// The popup opens only when MainActivity's current fragment is this
							// one; if the activity cast fails, the exception is logged and the
							// popup still opens.
							boolean isCurrentActiveTabDiskFragment = ((MainActivity)getActivity()).getCurrentFragment() instanceof DownloadFragment;
							if (!isCurrentActiveTabDiskFragment) {
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
						
						// Decides whether the popup opens above or below the row; the arrow icon
						// and the background drawable follow that choice.
						boolean isPopupUp = PopupWindowUtils.checkUpOrDown(mContext, v, true, true);
						if (isPopupUp) {
							dropdownButton.setImageResource(R.drawable.popup_arrow_active_up);
						} else {
							dropdownButton.setImageResource(R.drawable.popup_arrow_active_down);
						}
						
						// One popup serves all rows. It is built on first use with a height of the
						// row plus 1.5 dp and 12 dp, so rows opened later reuse that first height.
						if (mPopupItemControls == null) {
							View view = mLayoutInflater.inflate(R.layout.download_local_item_popup, null, true);
							view.setFocusableInTouchMode(true);
							mPopupItemControls = new PopupWindow(view, 
									ViewGroup.LayoutParams.MATCH_PARENT, 
									listItemView.getHeight() 
									+ Utils.dip2px(mContext, 1.5f)
									+ Utils.dip2px(mContext, 12), true);
							
							mPopupItemControls.setOutsideTouchable(true);
							// A background drawable is set so the PopupWindow receives outside
							// touches and can dismiss itself.
							mPopupItemControls.setBackgroundDrawable(new BitmapDrawable());
							mPopupItemControls.setOnDismissListener(new PopupWindow.OnDismissListener() {
								
								@Override
								public void onDismiss() {
									notifyDataSetChanged();
								}
							});
							mPopupItemControls.setTouchInterceptor(new View.OnTouchListener() {
								
								@Override
								public boolean onTouch(View v,
										android.view.MotionEvent event) {
									if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
										if (mPopupItemControls != null
												&& mPopupItemControls.isShowing()) {
											mPopupItemControls.dismiss();
										}
										return true;
									}
									return false;
								}
							});
						}
						
						// The action views are re-tagged on every click so they act on the row
						// just opened, not on the row the popup was built for.
						View view = mPopupItemControls.getContentView();
						View llMove = view.findViewById(R.id.ll_move);
						llMove.setTag(getItem(position));
						llMove.setOnClickListener(mLocalViewItemOnClickListener);
						
						View llDelete = view.findViewById(R.id.ll_delete);
						llDelete.setTag(getItem(position));
						llDelete.setOnClickListener(mLocalViewItemOnClickListener);
						
						View llCollect = view.findViewById(R.id.ll_collect);
						llCollect.setTag(getItem(position));
						llCollect.setOnClickListener(mLocalViewItemOnClickListener);
						
						View llUnCollect = view.findViewById(R.id.ll_uncollect);
						llUnCollect.setTag(getItem(position));
						llUnCollect.setOnClickListener(mLocalViewItemOnClickListener);
						
						// Starred files (non-empty state) offer unstar instead of star.
						if (TextUtils.isEmpty(info.state)) {
							llUnCollect.setVisibility(View.GONE);
							llCollect.setVisibility(View.VISIBLE);
						} else {
							llCollect.setVisibility(View.GONE);
							llUnCollect.setVisibility(View.VISIBLE);
						}
						
						if (isPopupUp) {
							mPopupItemControls.getContentView().setBackgroundResource(R.drawable.popup_option_bg_up);
							// Above the row the offset is -2.05 row heights; below it, the popup's
							// top starts 12 dp above the row's bottom edge.
							mPopupItemControls.showAsDropDown(listItemView, 0, (int)(-listItemView.getHeight() * POPUP_UP_INDEX));
						} else {
							mPopupItemControls.getContentView().setBackgroundResource(R.drawable.popup_option_bg_down);
							mPopupItemControls.showAsDropDown(listItemView, 0, Utils.dip2px(mContext, -12));
						}
					}
				});
				
				text.setText(info.filename);

				// getMIMEType yields an array whose second element is a drawable id or null. Null
				// gets the theme's unknown-file icon, images get a thumbnail loaded from the file
				// URI, and other types get their type icon.
				Object[] arr = TypeUtils.getMIMEType(DownloadFragment.this.getActivity(), info.filename);
				 if (arr[1] == null) {
					 int defaultDrawableId = Utils.getResIdFromAttribute(DownloadFragment.this.getActivity(), R.attr.unknow_file_icon);
					image.setImageResource(defaultDrawableId);
				} else if (TypeUtils.isImage(info.filename)) {
					mImageWorker.loadImage("file://" + info.path, image, true);
				} else {
					int drawableId = (Integer) arr[1];
					image.setImageBitmap(BitmapUtils.getFileIcon(mContext,
							drawableId));
				}
				 
				// bytes is parsed as a long, so a non-numeric value throws out of getView.
				textSize.setText(Utils.formatSize(Long.valueOf(info.bytes)));
				
				// A null modified clears the date; an unparsable one is logged and the recycled
				// view keeps its old text.
				if(info.modified != null){
					try {
						modifyText.setText(Utils.getSMFormateTime(new Date(Long.valueOf(info.modified))));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					modifyText.setText("");
				}
				
				checkBox.setChecked(info.isChecked);
				
				// Starred files show the collect mark; it was hidden earlier in this bind so a
				// recycled row does not keep an old mark.
				if (!TextUtils.isEmpty(info.state)) {
					ivCollectMark.setVisibility(View.VISIBLE);
				}
			}

			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			// Header id 0 is the task section and 1 the local section. Only the task header shows
			// network state, and binding it points mTvNetSpeed and mTvNetStat at its views so
			// later updates reach the screen.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_download_header_view, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.title);
			title.setText(getHeaderId(position) == 0 ? String.format("未离线（%d）", mDownloadAdapter.getTaskList().size()) : String.format("已离线（%d）", mDownloadAdapter.getLocalList().size()));
			
			ViewGroup layoutNet = (ViewGroup) convertView.findViewById(R.id.layout_net);
			if(getHeaderId(position) == 0){
				layoutNet.setVisibility(View.VISIBLE);
				mTvNetSpeed = (TextView) convertView.findViewById(R.id.tv_netspeed);
				if(TextUtils.isEmpty(mNetSpeed)){
					mTvNetSpeed.setText(getResources().getString(R.string.current_speed));											
				}else{
					mTvNetSpeed.setText(mNetSpeed);											
				}
				
				mTvNetStat = (TextView) convertView.findViewById(R.id.tv_netstat);
				// Before any network check has stored a label, a placeholder is shown;
				// updateNetworkState then replaces mNetStat now that the views exist.
				if(TextUtils.isEmpty(mNetStat)){
					mNetStat = "未知网络";
					updateNetworkState();
				}
				
				mTvNetStat.setText(mNetStat);
			}else{
				layoutNet.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			long l = 0;
			switch (getItemType(position)) {
			case VIEW_TYPE_DOWNLOAD_TASK:
				l = 0;
				break;
			case VIEW_TYPE_DOWNLOAD_LOCAL:
				l = 1;
				break;
			default:
				break;
			}
			return l;
		}

		/**
		 * Contents are replaced rather than the list instance, so outside references such as
		 * DownloadManager.orderList keep pointing at the live list.
		 */
		public void setLocalFiles(List<LocalFileInfo> localFiles) {
			mLocalFiles.clear();
			mLocalFiles.addAll(localFiles);
			notifyDataSetChanged();
		}

		public void setDownloadEntries(List<DownloadEntry> downloadEntries) {
			mDownloadEntries.clear();
			mDownloadEntries.addAll(downloadEntries);
			notifyDataSetChanged();
		}

		/**
		 * Clears every check mark and resets the counter, then restores the select-all label and
		 * the title count.
		 */
		public void removeSelection() {
			for (DownloadEntry item : getTaskList()) {
				item.isChecked = false;
			}
			
			for (LocalFileInfo item : getLocalList()) {
				item.isChecked = false;
			}
			
			mCheckedCount = 0;
			notifyDataSetChanged();
			
			updateActionMenuSelectAllTitle(true);
			updateCheckedCountShow();
		}
		
		/**
		 * Number of checked rows, kept up to date by toggleChecked, removeChecked, removeSelection
		 * and checkAll. It is compared with getCount minus the control row to decide whether
		 * everything is selected.
		 */
		private int mCheckedCount = 0;
		
		/**
		 * The control row has no data object and is ignored. The checkbox in the tapped view is
		 * set directly instead of refreshing the whole list.
		 */
		public void toggleChecked(int position, View view) {
			int viewType = getItemViewType(position);
			Logger.d(TAG, "viewType: " + viewType + ", position: " + position);
			Object data = getItem(position);
			boolean isChecked = false;
			
			if (data instanceof DownloadEntry) {
				DownloadEntry item = (DownloadEntry) data;
				item.isChecked = !item.isChecked;
				isChecked = item.isChecked;
			} else if (data instanceof LocalFileInfo) {
				LocalFileInfo item = (LocalFileInfo) data;
				item.isChecked = !item.isChecked;
				isChecked = item.isChecked;
			} else {
				return;
			}
			
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
			checkBox.setChecked(isChecked);	
			
			if (isChecked) {
				mCheckedCount++;
			} else {
				mCheckedCount--;
			}
			Logger.d(TAG, "toggleChecked mCheckedCount: " + mCheckedCount + ", isChecked: " + isChecked);
			// For example, with 4 data rows the fourth check makes mCheckedCount 4, so the menu
			// item switches to its cancel label; any smaller count shows select-all.
			if (mCheckedCount == (getCount() - getDownloadControlSize())) {
				updateActionMenuSelectAllTitle(false);
			} else {
				updateActionMenuSelectAllTitle(true);
			}
			
			updateCheckedCountShow();
		}

		/**
		 * Used when a task leaves the list while checked, so the count stays consistent; unchecked
		 * items are ignored.
		 */
		public void removeChecked(DownloadEntry item, boolean notify) {
			if (item.isChecked) {
				item.isChecked = false;
				mCheckedCount--;

				if (mCheckedCount == (getCount() - getDownloadControlSize())) {
					updateActionMenuSelectAllTitle(false);
				} else {
					updateActionMenuSelectAllTitle(true);
				}

				updateCheckedCountShow();
				if (notify) {
					notifyDataSetChanged();
				}
			}
		}
		
		/**
		 * With no rows this is true (0 == 0), so select-all then takes the clear-selection branch.
		 */
		public boolean isAllChecked() {
			return mCheckedCount == (getCount() - getDownloadControlSize());
		}
		
		private void updateCheckedCountShow() {
			if (mActionMode != null) {
				// The count is clamped at zero for display only.
				getSherlockActivity().getSupportActionBar().setTitle(String.format("已选定%d个", Math.max(0, mCheckedCount)));
			}
		}
		
		private void updateActionMenuSelectAllTitle(boolean showSelectionAll) {
			// The one menu item toggles between a select-all label and a cancel label.
			mMenuEditSelectAll.setTitle(showSelectionAll ? "全选" : "取消");
		}

		/**
		 * Sets every item checked and the count to the number of data rows.
		 */
		public void checkAll() {
			for (DownloadEntry item : getTaskList()) {
				item.isChecked = true;
			}
			
			for (LocalFileInfo item : getLocalList()) {
				item.isChecked = true;
			}
			
			mCheckedCount = getCount() - getDownloadControlSize();
			notifyDataSetChanged();
			
			updateActionMenuSelectAllTitle(false);
			updateCheckedCountShow();
		}

		/**
		 * Checked tasks are unchecked through removeChecked first, so mCheckedCount drops before
		 * the list is emptied; the comparison afterwards uses the shortened count.
		 */
		public void clearTaskList() {
			for (DownloadEntry entry : getTaskList()) {
				if (entry.isChecked) {
					removeChecked(entry, false);
				}
			}
			getTaskList().clear();
			
			if (mCheckedCount == (getCount() - getDownloadControlSize())) {
				updateActionMenuSelectAllTitle(false);
			} else {
				updateActionMenuSelectAllTitle(true);
			}
			
			notifyDataSetChanged();
		}

	}
	
	private int mInitFlag = 0;
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A long press enters edit mode if needed and toggles the pressed row in one step.
		startActionMode();
		mDownloadAdapter.toggleChecked(position, view);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Logger.d(TAG, "listview onItemClick: " + position);
		// In edit mode a tap toggles the row; otherwise local files are opened and task rows do
		// nothing.
		if (mActionMode != null) {
			mDownloadAdapter.toggleChecked(position, view);
		} else {
			Object item = mDownloadAdapter.getItem(position);
			if (item instanceof LocalFileInfo) {
				LocalFileInfo localFileInfo = (LocalFileInfo) item;
				UserReport.onEvent(getActivity(), "downloaded_file");
				File localFile = new File(localFileInfo.path);
				
				if (!localFile.exists()) {
					Utils.showToast(getActivity(), R.string.local_file_not_exits, Toast.LENGTH_SHORT);
				} else {
					// The current sorted local list is handed to DownloadManager before the file
					// is opened.
					DownloadManager.orderList = mDownloadAdapter.getLocalList();
					DownloadManager.openFile(localFile, true, getActivity(), null);
				}
			} else if (item instanceof DownloadEntry) {
				DownloadEntry entry = (DownloadEntry) item;
			}
		}
	}
	
	View mSpeedHeaderView;
	
	/**
	 * Play/pause control for task rows; the entry arrives through the button tag set in getView.
	 */
	View.OnClickListener mDownloadViewItemOnClickListener = new View.OnClickListener() {
		
		boolean clicked = false;
		long time = 0;

		@Override
		public void onClick(final View v) {
			// Ignore repeated clicks within one second
			if (SystemClock.elapsedRealtime() - time > 1000) {
				time = SystemClock.elapsedRealtime();
				clicked = true;
			} else {
				return;
			}

			final DownloadEntry downloadEntry = (DownloadEntry) v.getTag();
			
			// A tag can point to an entry that has since been replaced in or removed from the
			// list; such clicks are ignored.
			if (mDownloadAdapter.getTaskList().indexOf(downloadEntry) < 0) {
				clicked = false;
				return;
			}
			
			final List<DownloadEntry> queue = DownloadManager.getInstance().getDownloadQueue();
			final VDiskDB db = VDiskDB.getInstance(getActivity());
			Logger.d(TAG, "onClick downloadEntry.state: " + downloadEntry.state + ", queue.size: " + queue.size() + ", list.size: " + mDownloadAdapter.getTaskList().size() + ", entry.path: " + downloadEntry.pathOrCopyRef);
			if (downloadEntry.state != null) {
				
				// States 4 and 5 resume. The network must be up, and if only Wi-Fi downloads are
				// allowed while on mobile, the user must confirm first, which marks the entry
				// isMobileContinue.
				if (Integer.parseInt(downloadEntry.state) == 5
						|| Integer.parseInt(downloadEntry.state) == 4) {
					UserReport.onEvent(getActivity(), "process_continue");
					if (!NetworkUtil.isNetworkAvailable(getActivity())) {
						Utils.showToastString(getActivity(), getString(R.string.transfer_retry_download_failed_connection), Toast.LENGTH_SHORT);
						clicked = false;
						return;
					}
					
					if (Utils.isOnlyWifiAndIsMobile(getActivity())) {
						Utils.showMobileContinueDialog(getActivity(), new DialogUtils.OnPositiveClickListenerInterface() {
							
							@Override
							public void onClick() {
								downloadEntry.isMobileContinue = true;
								restart(downloadEntry, queue, db);
							}
						});
					} else {
						restart(downloadEntry, queue, db);
					}
					
				} else if (Integer.parseInt(downloadEntry.state) == 1
						|| Integer.parseInt(downloadEntry.state) == 2) {
					UserReport.onEvent(getActivity(), "process_pause");
					// State 1 is the running download: it is flagged isPausing and cancelled, and
					// only if cancel reports success is it saved as paused and its notification
					// cleared. A state-2 entry is only queued, so it is paused directly.
					if (Integer.parseInt(downloadEntry.state) == 1) {
						int index = mDownloadAdapter.getTaskList().indexOf(downloadEntry);
						mDownloadAdapter.getTaskList().get(index).isPausing = true;
						
						if (downloadEntry.cancel(true)) {
							pause(downloadEntry, true);
							updateListView();
							NotificationManager nm = (NotificationManager) getActivity().getSystemService(
						            Context.NOTIFICATION_SERVICE);
							if (nm != null) {
								nm.cancel(NOTIFY_ID);
							}
						} else {
							Logger.w(TAG, "download pause state working cancel failed");
						}
					} else {
						pause(downloadEntry, true);
					}
				}
			}
			clicked = false;
		}
		
		// Sets state 5 and saves it. On a database failure the old state is put back, a toast is
		// shown and the queue is left alone; the list is redrawn either way.
		private void pause(DownloadEntry downloadEntry, boolean removeFromQueue) {
			Logger.d(TAG, "item pause: " + downloadEntry);
			VDiskDB db = VDiskDB.getInstance(getActivity());
			String oldState = downloadEntry.state;
			downloadEntry.state = String.valueOf(5);
			if (db.updateDownloadEntry(downloadEntry)) {
				if (removeFromQueue) {
					DownloadManager.getInstance().getDownloadQueue().remove(downloadEntry);
				}
			} else {
				Logger.w(TAG, "pause update db failed");
				downloadEntry.state = oldState;
				Utils.showToastString(getActivity(), getString(R.string.download_file_pause_failed), Toast.LENGTH_SHORT);
			}
			
			mDownloadAdapter.notifyDataSetChanged();
		}
		
		// Resumes by replacing the entry with a copy in state 2 that is appended to the queue,
		// saved, and swapped into the task list at the old entry's index. A download task is
		// started here only when the copy is the queue's sole entry and the old entry was not
		// state 1; resuming into an empty queue gives size 1 and index 0, so it starts at once.
		private void restart(DownloadEntry downloadEntry, List<DownloadEntry> queue, VDiskDB db) {
			DownloadEntry newEntry = DownloadEntry.valueOf(downloadEntry);
			newEntry.state = String.valueOf(2);
			queue.add(newEntry);
			Logger.d(TAG, "restart newEntry: " + newEntry + ", queue: " + queue);
			boolean success = db.updateDownloadEntry(newEntry);
			Logger.d(TAG, "start update db success: " + success);
			mDownloadAdapter.getTaskList().set(mDownloadAdapter.getTaskList().indexOf(downloadEntry), newEntry);
			mDownloadAdapter.notifyDataSetChanged();
			if (queue.indexOf(newEntry) == 0
					&& queue.size() == 1
					&& !String.valueOf(1).equals(
							downloadEntry.state)) {
				DownloadAsyncTask downloadTask = new DownloadAsyncTask(
						getActivity(), newEntry, db,
						false);
				downloadTask.execute();
			}
		}
	};
	
	/**
	 * Shared per-row action popup, created lazily in the adapter and dismissed when the fragment
	 * is hidden.
	 */
	private PopupWindow mPopupItemControls;
	/**
	 * Handles star, unstar, save-elsewhere and delete from the row popup; the tag holds the
	 * LocalFileInfo.
	 */
	View.OnClickListener mLocalViewItemOnClickListener = new View.OnClickListener() {
		
		// After confirmation the file is deleted on a new thread, while the database row and list
		// entry are removed at once on the calling thread. A file that is already missing is only
		// dropped from the database and the list.
		private void delFile(final LocalFileInfo localFile) {
			DialogUtils.showNormalDialog(
					getActivity(), R.string.confirm_del_file,
					String.valueOf(getActivity().getString(
							R.string.clear_all_message)),
					new DialogUtils.OnPositiveClickListenerInterface() {

						@Override
						public void onClick() {
							try {
								final File file = new File(localFile.path);
								if (file.exists()) {
									Thread deleteThreader = new Thread(
											new Runnable() {

												@Override
												public void run() {
													try {
														FileUtils
																.forceDelete(file);
													} catch (IOException e) {
														e.printStackTrace();
													} catch (FileNotFoundException e) {
														e.printStackTrace();
													}
												}
											});
									deleteThreader.start();
									VDiskDB.getInstance(
											getActivity()).deleteLocalFile(localFile.path);

									mDownloadAdapter.getLocalList().remove(
											localFile);

									mDownloadAdapter.notifyDataSetChanged();

									Intent intent = new Intent(
											Constants.DELETE_LOCAL_FILE_ACTION);
									getActivity().sendBroadcast(
											intent);
								} else {
									VDiskDB.getInstance(
											getActivity()).deleteLocalFile(localFile.path);
									mDownloadAdapter.getLocalList().remove(
											localFile);
									mDownloadAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Utils.showToastString(
										getActivity(),
										getString(R.string.del_file_failed),
										Toast.LENGTH_SHORT);
							}
						}
					}, null);
		}

		@Override
		public void onClick(View v) {
			// Nothing happens without a mounted SD card, and tags for files no longer listed are
			// ignored.
			if (Utils.isMountSdCard(getActivity())) {
				final LocalFileInfo info = (LocalFileInfo) v.getTag();
				
				if (mDownloadAdapter.getLocalList().indexOf(info) < 0) {
					return;
				}
				
				File file = new File(info.path);
				if (!file.exists()) {
					Logger.d(TAG, "onClick info.path: " + info.path);
					Utils.showToast(getActivity(), R.string.local_file_not_exits, Toast.LENGTH_SHORT);
				} else {
					switch (v.getId()) {
					case R.id.ll_collect:
						Logger.d(TAG, "mPopupItemOnClickListener ll_collect");
						UserReport.onEvent(getActivity(), "downloaded_edit_star");
						// The star is stored as the current time in milliseconds; cmpDate orders
						// starred files by this value, newest first.
						long modified = new Date().getTime();
						info.state = String.valueOf(modified);
						VDiskDB db = VDiskDB.getInstance(getActivity());
						db.updateLocalFileState(info.path, info.state);
						mDownloadAdapter.notifyDataSetChanged();
						break;
					case R.id.ll_uncollect:
						Logger.d(TAG, "mPopupItemOnClickListener ll_uncollect");
						info.state = "";
						db = VDiskDB.getInstance(getActivity());
						db.updateLocalFileState(info.path, "");
						mDownloadAdapter.notifyDataSetChanged();
						break;
					case R.id.ll_move:
						Logger.d(TAG, "mPopupItemOnClickListener ll_move");
						UserReport.onEvent(getActivity(), "downloaded_edit_one_save");
						// Refuses to start the copy when free space is below the file size.
						if (Utils.deviceSpaceLack(getActivity(), Long.valueOf(info.bytes))) {
							Utils.showToastString(getActivity(), getString(R.string.no_space_left_in_sdcard), Toast.LENGTH_SHORT);
							break;
						}
						Intent mIntent = new Intent(getActivity(),
									FileExplorerChooserActivity.class);
						mIntent.putExtra("copy_file",
									new File(info.path));
						startActivity(mIntent);
							
						break;
					case R.id.ll_delete:
						Logger.d(TAG, "mPopupItemOnClickListener ll_delete");
						UserReport.onEvent(getActivity(), "downloaded_edit_one_delete");
						delFile(info);
						break;
					default:
						break;
					}
					
					// Any handled action dismisses the popup, which refreshes the list through its
					// dismiss listener.
					if (mPopupItemControls != null
							&& mPopupItemControls.isShowing()) {
						mPopupItemControls.dismiss();
					}
				}
			}
		}
	};
	
    @Override
	public void onClick(View v) {
    	// Handles the two buttons of the control row.
    	switch (v.getId()) {
    	case R.id.btn_pause_all:
    		Logger.d(TAG, "onClick btn_pause_all");
    		Button btn = (Button)v;
    		// The mode is read from the button text, so this literal must match the one set in
    		// getView.
    		if(btn.getText().equals("开始全部下载")){
    			UserReport.onEvent(getActivity(), "process_start_all");
    			showAllStartDialog();
    		}else{
    			UserReport.onEvent(getActivity(), "process_pause_all");
    			showPauseDialog();
    		}
    		
    		break;
    	case R.id.btn_cancel_all:
    		Logger.d(TAG, "onClick btn_cancel_all");
			UserReport.onEvent(getActivity(), "process_cancel_all");
    		showClearDialog();
    		break;
		default:
			break;
		}
	}
    
    /**
     * After confirmation, removes every task from the database, queue, disk and adapter. The
     * state-1 entry is cancelled rather than dequeued; a null state throws and reaches the
     * cancel-failed toast.
     */
    public void showClearDialog(){
    	DialogUtils.showNormalDialog(
				this.getActivity(), R.string.download_clear_all_title,
				String.valueOf(this.getActivity().getString(
						R.string.download_clear_all_message)),
				new DialogUtils.OnPositiveClickListenerInterface() {

					@Override
					public void onClick() {
						try {
							DownloadEntry workingDownloadEntry = null;
							VDiskDB db = VDiskDB.getInstance(
									DownloadFragment.this.getActivity());
							db.batchDeleteDownloadEntry(mDownloadAdapter
									.getTaskList());
							for (DownloadEntry downloadEntry : mDownloadAdapter
									.getTaskList()) {
								if (Integer.parseInt(downloadEntry.state) == 1) {
									workingDownloadEntry = downloadEntry;
								} else {
									DownloadManager.getInstance()
											.getDownloadQueue()
											.remove(downloadEntry);
								}
							}

							if (workingDownloadEntry != null) {
								workingDownloadEntry.cancel(false);
							}

							for (DownloadEntry entry : mDownloadAdapter
									.getTaskList()) {
								try {
									File localFile = new File(
											entry.localPath);
									localFile.delete();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// clearTaskList also clears check marks so the selection count stays
							// consistent.
							mDownloadAdapter.clearTaskList();
							updateListView();
							NotificationManager nm = (NotificationManager) getActivity().getSystemService(
						            Context.NOTIFICATION_SERVICE);
							if(nm != null){
								nm.cancel(NOTIFY_ID);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Utils.showToastString(getActivity(), getString(R.string.transfer_cancel_failed), Toast.LENGTH_SHORT);
						}
					}
				}, null);
    }
    
    /**
     * Pauses every task at once without asking: all states become 5 in memory and are saved in one
     * batch, the state-1 entry is cancelled, and the queue is emptied.
     */
    public void showPauseDialog(){
		VDiskDB db = VDiskDB.getInstance(getActivity());
		
		try {
			DownloadEntry workingEntry = null;
			
			for (DownloadEntry downloadEntry : mDownloadAdapter.getTaskList()) {
				if (Integer.parseInt(downloadEntry.state) == 1) {
					workingEntry = downloadEntry;
				}
				downloadEntry.state = String.valueOf(5);
			}
			db.batchUpdateDownloadEntry(mDownloadAdapter.getTaskList());
			
			Logger.d(TAG, "all pause workingEntry: " + workingEntry);
			if (workingEntry != null) {
				boolean success = workingEntry.cancel(true); 
				Logger.d(TAG, "all pause workingEntry success: " + success);
			}
			DownloadManager.getInstance().getDownloadQueue().clear();
			mDownloadAdapter.notifyDataSetChanged();
			updateListView();
			NotificationManager nm = (NotificationManager) getActivity().getSystemService(
		            Context.NOTIFICATION_SERVICE);
			if (nm != null) {
				nm.cancel(NOTIFY_ID);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToastString(getActivity(), getString(R.string.transfer_cancel_failed), Toast.LENGTH_SHORT);
		}
    }

    /**
     * Requires a network; when only Wi-Fi downloads are allowed but the device is on mobile, it
     * asks before starting with isMobileContinue set.
     */
    public void showAllStartDialog() {
    	
    	
    	if (!NetworkUtil.isNetworkAvailable(getActivity())) {
			Utils.showToastString(getActivity(), getString(R.string.transfer_retry_download_failed_connection), Toast.LENGTH_SHORT);
			return;
		}
    	
    	if (Utils.isOnlyWifiAndIsMobile(getActivity())) {
    		Utils.showMobileContinueDialog(getActivity(), new DialogUtils.OnPositiveClickListenerInterface() {
				
				@Override
				public void onClick() {
					startAll(true);
				}
			});
		} else {
			startAll(false);
		}
	}
    
    /**
     * Replaces every task with a copy in state 2 that keeps its check mark, saves the copies in
     * one batch, swaps them into the adapter list and appends them to the queue. It then starts a
     * download task for whatever entry is at the queue head.
     */
    private void startAll(boolean isMobileContinue) {
    	try {
			List<DownloadEntry> queue = DownloadManager.getInstance().getDownloadQueue();
			VDiskDB db = VDiskDB.getInstance(getActivity());
			List<DownloadEntry> newEntries = new ArrayList<DownloadEntry>();
			
			for (DownloadEntry downloadEntry : mDownloadAdapter.getTaskList()) {
				DownloadEntry newEntry = DownloadEntry.valueOf(downloadEntry);
				newEntry.state = String.valueOf(2);
				newEntry.isChecked = downloadEntry.isChecked;
				newEntry.isMobileContinue = isMobileContinue;
				newEntries.add(newEntry);
			}
			db.batchUpdateDownloadEntry(newEntries);
			
			mDownloadAdapter.getTaskList().clear();
			mDownloadAdapter.getTaskList().addAll(newEntries);
			
			queue.addAll(newEntries);
			
			if (queue.size() > 0) {
				DownloadAsyncTask downloadTask = new DownloadAsyncTask(
						getActivity(), queue.get(0), db,
						false);
				downloadTask.execute();
			}
			mDownloadAdapter.notifyDataSetChanged();
			updateListView();
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToastString(getActivity(), getString(R.string.transfer_cancel_failed), Toast.LENGTH_SHORT);
		}
    }
    
    /**
     * The tab badge shows the number of tasks; it is skipped while the fragment is detached.
     */
    private void updateDownloadTabIndicator() {
    	if (getActivity() != null) {
    		((MainActivity)getActivity()).setDownloadTabIndicator(mDownloadAdapter.getTaskList().size());
    	}
    }
    
    /**
     * The text is cached even when no header view exists yet, so the next header bind displays it.
     */
    private void updateNetSpeed(String text) {
    	mNetSpeed = text;
    	Logger.d(TAG, "updateNetSpeed: mTvNetSpeed: " + mTvNetSpeed);
    	if (mTvNetSpeed != null) {
			mTvNetSpeed.setText(text);
		}
    }
    
    /**
     * Receives DownloadManager events and mirrors them onto the task list, matching entries with
     * indexOf. Each callback ends with a full refresh except onProgress, which redraws only the
     * affected row and the header speed.
     */
    DownloadManager.DownloadStatusListener mDownloadStatusListener = new DownloadManager.SimpleDownloadStatusListener() {
    	
    	@Override
    	public void onCreate(DownloadEntry entry, boolean newDbEntry) {
    		Logger.d(TAG, "onCreate: " + entry);
    		int index = mDownloadAdapter.getTaskList().indexOf(entry);
			Logger.d(TAG, "onCreate entry index: " + index);

			// A known entry only takes the new state; an unknown one is appended.
			if (index >= 0) {
				mDownloadAdapter.getTaskList().get(index).state = entry.state;
			} else {
				mDownloadAdapter.getTaskList().add(entry);
			}
			mDownloadAdapter.notifyDataSetChanged();
			updateListView();
    	}
    	
    	@Override
    	public void onBatchCreate(List<DownloadEntry> entries) {
    		Logger.d(TAG, "onBatchCreate: " + entries.size());
    		for (DownloadEntry entry : entries) {
    			int index = mDownloadAdapter.getTaskList().indexOf(entry);
    			Logger.d(TAG, "onBatchCreate entry index: " + index);

    			if (index >= 0) {
    				mDownloadAdapter.getTaskList().set(index, entry);
    			} else {
    				mDownloadAdapter.getTaskList().add(entry);
    			}
    		}
			mDownloadAdapter.notifyDataSetChanged();
			updateListView();
    	}
    	
    	@Override
    	public void onBatchUpdate(List<DownloadEntry> entries) {
    		Logger.d(TAG, "onBatchUpdate: " + entries.size());
    		for (DownloadEntry entry : entries) {
    			int index = mDownloadAdapter.getTaskList().indexOf(entry);
    			Logger.d(TAG, "onBatchUpdate entry index: " + index);

    			// Updates for entries not in the list are ignored.
    			if (index >= 0) {
    				mDownloadAdapter.getTaskList().set(index, entry);
    			}
    		}
			mDownloadAdapter.notifyDataSetChanged();
			updateListView();
    	}
    	
    	@Override
    	public void onStart(DownloadEntry entry) {
    		Logger.d(TAG, "onStart: " + entry);
    		int index = mDownloadAdapter.getTaskList().indexOf(entry);
			Logger.d(TAG, "onStart entry index: " + index);

			if (index >= 0) {
				mDownloadAdapter.getTaskList().set(index, entry);
			}
			
			mDownloadAdapter.notifyDataSetChanged();
			updateListView();
    	}
    	
    	@Override
    	public void onProgress(DownloadEntry item, float speed) {
    		int index = mDownloadAdapter.getTaskList().indexOf(item);
			if (index >= 0) {
				// Progress is copied onto the list's own instance, which may be a different object
				// from the one passed in.
				mDownloadAdapter.getTaskList().get(index).fileProgress = item.fileProgress;
			}
			// Position is shifted by one for the controls row at the top
			mDownloadAdapter.updateItemAt(mDownloadAdapter.getTaskList().indexOf(item) + 1);
			// Negative speeds are shown as zero.
			speed = speed < 0 ? 0 : speed;
			updateNetSpeed(Utils.formatSize(speed) + getActivity().getResources().getString(R.string.speed_unit));
			mListView.refresh();
    	}
    	
    	@Override
    	public void onCancel(DownloadEntry downloadEntry) {
    		Logger.d(TAG, "onCancel: " + downloadEntry.pathOrCopyRef);
    		int index = mDownloadAdapter.getTaskList().indexOf(downloadEntry);
			// Cancelled entries leave the list.
			if (index >= 0) {
				mDownloadAdapter.getTaskList().remove(index);
			}

			mDownloadAdapter.notifyDataSetChanged();
			updateListView();
    	};

    	@Override
    	public void onPause(DownloadEntry downloadEntry) {
    		Logger.d(TAG, "onPause: " + downloadEntry.pathOrCopyRef);
			
			int index = mDownloadAdapter.getTaskList().indexOf(downloadEntry);

			// The list's instance is marked paused, its pausing and mobile-continue flags are
			// reset, and its state is set to 5.
			if (index >= 0) {
				mDownloadAdapter.getTaskList().get(index).isPause = true;
				mDownloadAdapter.getTaskList().get(index).isPausing = false;
				mDownloadAdapter.getTaskList().get(index).isMobileContinue = false;
				mDownloadAdapter.getTaskList().get(index).state = String.valueOf(5);
			}
			mDownloadAdapter.notifyDataSetChanged();
			updateListView();
    	}
    	

		@Override
		public void onFinish(DownloadEntry downloadEntry) {
			Logger.d(TAG, "onFinish: " + downloadEntry.pathOrCopyRef + ", exists: " + new File(downloadEntry.localPath).exists());
			// The entry is unchecked before removal so mCheckedCount does not count a row that no
			// longer exists.
			mDownloadAdapter.removeChecked(downloadEntry, true);
			updateNetSpeed(getResources().getString(R.string.current_speed));
			boolean success = mDownloadAdapter.getTaskList().remove(downloadEntry);
			Logger.d(TAG, "onFinish remove success: " + success);

			LocalFileInfo localFileInfo = LocalFileInfo.valueOf(downloadEntry);

			// The finished download becomes a local row only if its file exists and it is not
			// already listed; it is inserted first, though notifyDataSetChanged then re-sorts it.
			if(!mDownloadAdapter.getLocalList().contains(localFileInfo) && new File(localFileInfo.path).exists()){
				mDownloadAdapter.getLocalList().add(0, localFileInfo);
			}

			mDownloadAdapter.notifyDataSetChanged();
			updateListView();
		}

		@Override
		public void onFailed(DownloadEntry downloadEntry) {
			Logger.d(TAG, "onFailed: " + downloadEntry.pathOrCopyRef);
			
			int index = mDownloadAdapter.getTaskList().indexOf(downloadEntry);
			if (index >= 0) {
				// The replacement keeps the old row's check mark.
				downloadEntry.isChecked = mDownloadAdapter.getTaskList().get(index).isChecked;
				mDownloadAdapter.getTaskList().set(index, downloadEntry);
			}
			
			mDownloadAdapter.notifyDataSetChanged();
			updateListView();
		}
    };

    // Starred files (non-empty state) sort before the others
    private abstract class FileComparator implements Comparator<LocalFileInfo> {
    	
    	/**
    	 * A starred file against an unstarred one returns -1, so the starred file comes first; two
    	 * files of the same kind defer to doCompare.
    	 */
    	public int compare(LocalFileInfo object1, LocalFileInfo object2) {
    		return TextUtils.isEmpty(object1.state) == TextUtils.isEmpty(object2.state) ? doCompare(object1, object2)
    				: TextUtils.isEmpty(object1.state) ? 1 : -1;
    	}
    	
    	protected abstract int doCompare(LocalFileInfo object1, LocalFileInfo object2);
    	
    }

}
