package com.sina.weipan.fragment;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import com.sina.weipan.activity.DownloadTabFragment;
import com.sina.weipan.activity.MainActivity;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.domain.LocalFileInfo;
import com.sina.weipan.server.DownloadManager;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.server.async.DownloadAsyncTask;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageCache;
import com.sina.weipan.util.image.ImageFetcher;
import com.sina.weipan.util.net.NetworkUtil;
import com.sina.weipan.view.DownloadTaskItemView;
import com.sina.weipan.view.SeekArcProgress;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.exception.VDiskException;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own engine callback (handleServiceResult), list click and long-click handler, and
 * button click handler. All shared mutable state is the adapter's task list plus DownloadManager's
 * queue, so every action below edits both and then calls notifyDataSetChanged.
 */
public class DownloadTaskFragment extends DonwloadBaseFragment implements VDFetchDataEventHandler, OnItemClickListener,
        OnItemLongClickListener, OnClickListener {

    private static final String TAG = DownloadTaskFragment.class.getSimpleName();

    /**
     * Request code for the full list load; handleServiceResult feeds its result into the adapter
     * and then calls onInitDone whether it succeeded or not.
     */
    private static final int REQUEST_GET_DOWNLOAD_LIST = 0;

    /**
     * Request code used only by initDownloadQueue to rebuild DownloadManager's queue when it is
     * empty.
     */
    private static final int REQUEST_DOWNLOAD_QUEUE_LIST = 11;

    /**
     * Notification id cancelled by pause-all, clear-all, delete and the single-row pause, so each
     * of these paths removes the same notification.
     */
    public static final int NOTIFY_ID = 0;

    /**
     * Static, so any code can set it; the next time this fragment is un-hidden, onHiddenChanged
     * reloads the list with request 0 and clears the flag again.
     */
    public static boolean sDownloadListDataNeedReload = false;

    /**
     * Created in onCreate and used by every listener callback, so those callbacks depend on
     * onCreate having run first.
     */
    private DownloadAdapter mDownloadAdapter;

    /**
     * Non-null exactly while selection mode is active; getView, onItemClick, onBackPressed and
     * updateCheckedCountShow all branch on it.
     */
    private ActionModeCallback mActionMode;

    private LinearLayout mEmptyView;

    private StickyListHeadersListView mListView;

    /**
     * The three menu items are found in onCreateOptionsMenu and stay null until then;
     * updateMenuItem checks for null, but ActionModeCallback and updateActionMenuSelectAllTitle
     * use them directly.
     */
    MenuItem mMenuEdit;

    MenuItem mMenuEditSelectAll;

    MenuItem mMenuPause;

    private ProgressBar mLoading;

    View mSpeedHeaderView;

    /**
     * Last speed text shown; kept so that a re-bound header view in getHeaderView can restore it
     * instead of falling back to the default label.
     */
    private String mNetSpeed;

    /**
     * Assigned in getHeaderView when the header is bound; until then it is null and updateNetSpeed
     * only caches text.
     */
    TextView mTvNetSpeed;

    /**
     * Also bound in getHeaderView; updateNetworkState returns early while this or mTvNetSpeed is
     * null.
     */
    TextView mTvNetStat;

    /**
     * Cached network label read back from mTvNetStat after each updateNetworkState; getHeaderView
     * uses it to repaint a recycled header.
     */
    String mNetStat = null;

    /**
     * Runs only between onResume and onPause, because that is where it is registered and
     * unregistered.
     */
    BroadcastReceiver mWifiStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "mWifiStateChangeReceiver: " + intent.getAction());
            updateNetworkState();
            // A network change resets the displayed speed to a formatted zero until the next
            // onProgress call reports a real speed.
            updateNetSpeed(Utils.formatSize(0.0F)
                    + getActivity().getResources().getString(R.string.speed_unit));
            // Passing false keeps the zero-speed text just set; the no-argument form would
            // overwrite it with the plain current_speed label.
            updateListView(false);
            mDownloadAdapter.notifyDataSetChanged();
            // Restarting is only attempted on wifi when the wifi-only-and-on-mobile check is
            // false, so entries are not resumed over mobile data here.
            if (NetworkUtil.isWiFiActive(context) &&
                    !Utils.isOnlyWifiAndIsMobile(context)) {
                try {
                    List<DownloadEntry> queue = DownloadManager.getInstance()
                            .getDownloadQueue();
                    VDiskDB db = VDiskDB.getInstance(getActivity());
                    List<DownloadEntry> list = mDownloadAdapter.getTaskList();
                    // restart replaces items with ArrayList.set, which is not a structural change,
                    // so this iterator does not throw ConcurrentModificationException while
                    // entries are swapped.
                    for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                        DownloadEntry downloadEntry = (DownloadEntry) iterator.next();
                        // failed entries stopped for lack of network are restarted once wifi is back
                        if (String.valueOf(4).equals(
                                downloadEntry.state)
                                && String.valueOf(11).equals(
                                        downloadEntry.errCode)) {
                            restart(downloadEntry, queue, db);
                        }
                    }
                    // Refreshes with the speed reset; any exception from the scan or from restart
                    // is caught below and only printed.
                    updateListView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };

    /**
     * Sort mode, overwritten in onCreate from the "download-sort" preference, with 1 as the
     * default.
     */
    protected int type = 1;

    /**
     * Orders by the last path segment using a Collator for Locale.CHINA. A new Collator is fetched
     * for each comparison, and FileComparator has already split entries with and without a state.
     */
    private Comparator<LocalFileInfo> cmpName = new FileComparator() {
        @Override
        public int doCompare(LocalFileInfo object1, LocalFileInfo object2) {
            Collator cmp = Collator.getInstance(Locale.CHINA);
            return cmp.compare(new File(object1.path).getName(), new File(object2.path)
                    .getName());
        }
    };

    /**
     * FileComparator calls this only when both states are empty or both are set, so testing
     * object1 alone decides the branch.
     */
    private Comparator<LocalFileInfo> cmpDate = new FileComparator() {
        @Override
        public int doCompare(LocalFileInfo object1, LocalFileInfo object2) {
            int compareResult = 0;
            // Both states are set, so they are compared as numbers with the larger first. For
            // example, states "30" and "10" give 10 - 30 = -20, which maps to -1, so "30" sorts
            // first; a non-numeric state throws out to the sort caller.
            if (!TextUtils.isEmpty(object1.state)) {
                compareResult = longToCompareInt(Long.valueOf(object2.state)
                        - Long.valueOf(object1.state));
            } else {
                // Newest modified value first, then larger _id first on a tie; a parse failure
                // leaves compareResult at 0, so the pair is treated as equal.
                try {
                    compareResult = longToCompareInt(Long.valueOf(object2.modified)
                            - Long.valueOf(object1.modified));
                    if (compareResult == 0) {
                        compareResult = longToCompareInt(object2._id - object1._id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return compareResult;
        }
    };

    /**
     * Counts onInitDone calls, which come from the no-SD-card path or from each request-0 result.
     */
    private int mInitFlag = 0;

    /**
     * Each callback locates the local copy with indexOf, which depends on DownloadEntry.equals.
     * Each callback also ends in the adapter's notifyDataSetChanged, which refreshes the tab badge
     * and the pause/start icon as well.
     */
    DownloadManager.DownloadStatusListener mDownloadStatusListener = new DownloadManager.SimpleDownloadStatusListener() {

        // A known entry only takes the new state, keeping its local flags; an unknown one is
        // appended to the end of the list.
        @Override
        public void onCreate(DownloadEntry entry, boolean admit) {
            Logger.d(TAG, "onCreate: " + entry);
            int i = mDownloadAdapter.getTaskList().indexOf(entry);
            Logger.d(TAG, "onCreate entry index: " + i);
            if (i >= 0) {
                mDownloadAdapter.getTaskList().get(i).state = entry.state;
            } else {
                mDownloadAdapter.getTaskList().add(entry);
            }
            mDownloadAdapter.notifyDataSetChanged();
            updateListView();
        }

        // Known entries are replaced by the incoming object, which drops local flags such as
        // isChecked; unknown ones are appended.
        @Override
        public void onBatchCreate(List<DownloadEntry> entries) {
            Logger.d(TAG, "onBatchCreate: " + entries.size());
            for (DownloadEntry entry : entries) {
                int i = mDownloadAdapter.getTaskList().indexOf(entry);
                Logger.d(TAG, "onBatchCreate entry index: " + i);
                if (i >= 0) {
                    mDownloadAdapter.getTaskList().set(i, entry);
                } else {
                    mDownloadAdapter.getTaskList().add(entry);
                }
            }
            mDownloadAdapter.notifyDataSetChanged();
            updateListView();
        }

        // Only replaces entries already in the list; entries not present are ignored rather than
        // added.
        @Override
        public void onBatchUpdate(List<DownloadEntry> entries) {
            Logger.d(TAG, "onBatchUpdate: " + entries.size());
            for (DownloadEntry entry : entries) {
                int i = mDownloadAdapter.getTaskList().indexOf(entry);
                Logger.d(TAG, "onBatchUpdate entry index: " + i);
                if (i >= 0) {
                    mDownloadAdapter.getTaskList().set(i, entry);
                }
            }
            mDownloadAdapter.notifyDataSetChanged();
            updateListView();
        }

        // Replaces the local copy with the started entry; an entry not in the list just triggers a
        // refresh.
        @Override
        public void onStart(DownloadEntry entry) {
            Logger.d(TAG, "onStart: " + entry);
            int i = mDownloadAdapter.getTaskList().indexOf(entry);
            Logger.d(TAG, "onStart entry index: " + i);
            if (i >= 0) {
                mDownloadAdapter.getTaskList().set(i, entry);
            }
            mDownloadAdapter.notifyDataSetChanged();
            updateListView();
        }

        // Copies only the two progress fields, so local flags survive. A negative speed is clamped
        // to zero before formatting, and updateListView is not called, so the new speed text is
        // not reset.
        @Override
        public void onProgress(DownloadEntry entry, float speed) {
            int i = mDownloadAdapter.getTaskList().indexOf(entry);
            if (i >= 0) {
                mDownloadAdapter.getTaskList().get(i).fileProgress = entry.fileProgress;
                mDownloadAdapter.getTaskList().get(i).progressBytes = entry.progressBytes;
            }
            mDownloadAdapter.notifyDataSetChanged();
            if (speed < 0) {
                speed = 0.0F;
            }
            updateNetSpeed(Utils.formatSize(speed)
                    + getActivity().getResources().getString(R.string.speed_unit));
            mListView.refresh();
        }

        // Removes the entry from the list when present; DownloadManager's queue is not touched
        // here.
        @Override
        public void onCancel(DownloadEntry entry) {
            Logger.d(TAG, "onCancel: " + entry.pathOrCopyRef);

            int i = mDownloadAdapter.getTaskList().indexOf(entry);
            if (i >= 0) {
                mDownloadAdapter.getTaskList().remove(i);
            }
            mDownloadAdapter.notifyDataSetChanged();
            updateListView();
        }

        // Edits the local copy in place: it marks it paused, clears isPausing and
        // isMobileContinue, and sets state 5, the same state every pause path in this fragment
        // writes.
        @Override
        public void onPause(DownloadEntry entry) {
            Logger.d(TAG, "onPause: " + entry.pathOrCopyRef);
            int i = mDownloadAdapter.getTaskList().indexOf(entry);
            if (i >= 0) {
                mDownloadAdapter.getTaskList().get(i).isPause = true;
                mDownloadAdapter.getTaskList().get(i).isPausing = false;
                mDownloadAdapter.getTaskList().get(i).isMobileContinue = false;
                mDownloadAdapter.getTaskList().get(i).state = String
                        .valueOf(5);
            }
            mDownloadAdapter.notifyDataSetChanged();
            updateListView();
        }

        // removeChecked runs before removal so that a checked entry lowers mCheckedCount. It
        // checks the passed object's own isChecked flag, not the list copy's.
        @Override
        public void onFinish(DownloadEntry entry) {
            Logger.d(TAG,
                    "onFinish: " + entry.pathOrCopyRef + ", exists: "
                            + new File(entry.localPath).exists());
            mDownloadAdapter.removeChecked(entry, true);
            updateNetSpeed(getResources()
                    .getString(R.string.current_speed));
            boolean removed = mDownloadAdapter.getTaskList().remove(entry);
            Logger.d(TAG, "onFinish remove success: " + removed);
            mDownloadAdapter.notifyDataSetChanged();
            updateListView();
        }

        // Carries the old copy's isChecked onto the incoming entry before replacing it, so a
        // failure does not drop the user's selection.
        @Override
        public void onFailed(DownloadEntry entry) {
            Logger.d(TAG, "onFailed: " + entry.pathOrCopyRef);
            int i = mDownloadAdapter.getTaskList().indexOf(entry);
            if (i >= 0) {
                entry.isChecked = mDownloadAdapter.getTaskList().get(i).isChecked;
                mDownloadAdapter.getTaskList().set(i, entry);
            }
            mDownloadAdapter.notifyDataSetChanged();
            updateListView();
        }
    };

    /**
     * The tab argument is not used; each call returns a fresh instance.
     */
    public static DonwloadBaseFragment newInstance(DownloadTabFragment tab) {
        return new DownloadTaskFragment();
    }

    /**
     * The adapter must exist before the status listener is registered, because any callback
     * dereferences mDownloadAdapter. Registration is undone in onDestroy, not onDestroyView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d(TAG, "onCreate");
        this.setHasOptionsMenu(true);
        mDownloadAdapter = new DownloadAdapter(getActivity());
        DownloadManager.getInstance().addDownloadStatusListener(mDownloadStatusListener);
        // Starts the duration report; onFragmentHide pauses it and onFragmentShow resumes it.
        UserReport.onResume(getActivity(), "download_view_duration");
        mSpeedHeaderView = getActivity().getLayoutInflater().inflate(
                R.layout.item_download_header_view, null);

        // Loads the saved sort mode from the private settings preferences, keeping the field's
        // default when none is stored.
        SharedPreferences sp = getActivity().getSharedPreferences(Constants.PREFS_SETTING,
                Context.MODE_PRIVATE);
        this.type = sp.getInt("download-sort", type);

        isCreated = true;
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
        UserReport.onResume(getActivity(), "download_view_duration");
    }

    /**
     * Hiding leaves selection mode and dismisses the adapter's popup so neither stays on screen
     * over another tab.
     */
    @Override
    public void onFragmentHide() {
        super.onFragmentHide();
        UserReport.onPause(getActivity(), "download_view_duration");
        if (mActionMode != null) {
            mActionMode.onDestroyActionMode(null);
        }
        mDownloadAdapter.dissmissPopup();
    }

    /**
     * Scrolls the list back to the first row before delegating to the base class.
     */
    @Override
    public void setSubSelectionListener() {
        mListView.setSelection(0);
        super.setSubSelectionListener();
    }

    /**
     * Back first ends selection mode and is consumed; only outside selection mode does the base
     * class handle it.
     */
    @Override
    public boolean onBackPressed() {
        if (mActionMode != null) {
            mActionMode.onDestroyActionMode(null);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Balances the registration in onCreate so the manager stops calling into this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        DownloadManager.getInstance().removeDownloadStatusListener(mDownloadStatusListener);
    }

    /**
     * The empty view is hidden here and only attached to the list in onInitDone, so the empty
     * placeholder does not show while the first load is still running.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.frag_download, container, false);
        mListView = (StickyListHeadersListView) view.findViewById(R.id.list);

        mListView.setAdapter(mDownloadAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        mEmptyView = (LinearLayout) view.findViewById(R.id.empty);
        ((ImageView) view.findViewById(R.id.iv_vdisk_error_info_icon))
                .setImageResource(Utils.getResIdFromAttribute(getActivity(),
                        R.attr.superman_download));
        ((TextView) view.findViewById(R.id.iv_vdisk_error_info_subtitle1))
                .setText(R.string.tv_vdisk_error_info_subtitle_dowload_empty);
        ((TextView) view.findViewById(R.id.iv_vdisk_error_info_title))
                .setText(R.string.tv_vdisk_error_info_title_dowload_empty);
        mEmptyView.setVisibility(View.GONE);

        mLoading = (ProgressBar) view.findViewById(R.id.loading);

        return view;
    }

    /**
     * Every caller that uses this form resets the speed text to the default label.
     */
    private void updateListView() {
        updateListView(true);
    }

    /**
     * The false form is used only by the wifi receiver, which has just set a zero-speed text it
     * wants to keep.
     */
    private void updateListView(boolean resetSpeedShow) {
        Logger.d(TAG, "updateListView: " + resetSpeedShow);
        if (resetSpeedShow) {
            updateNetSpeed(getResources()
                    .getString(R.string.current_speed));
        }
    }

    /**
     * Maps NetworkUtil's type code to a label string resource; types not listed in the switch
     * leave the previous label in place.
     */
    private void updateNetworkState() {
        try {
            // Both header views are null until getHeaderView binds them, so calls before the
            // header exists do nothing.
            if (mTvNetStat == null || mTvNetSpeed == null) {
                return;
            }
            // Case 0 is the only branch that also resets the speed text; the other branches change
            // only the label.
            int nNetType = NetworkUtil.checkNetworkType(getActivity());
            switch (nNetType) {
                case 0:
                    Log.i("NetType", "================no network");
                    mTvNetStat.setText(getResources().getString(
                            R.string.no_network_state_label));
                    mTvNetSpeed.setText(getResources().getString(R.string.current_speed));
                    break;
                case 4:
                    Log.i("NetType", "================wifi");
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
            // Caches whatever label is now shown so a recycled header can be repainted from
            // mNetStat.
            mNetStat = mTvNetStat.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a mounted SD card no fetch is made, so onInitDone is called directly to hide the
     * spinner and show the empty view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d(TAG, "onActivityCreated");

        if (!Utils.isMountSdCard(getActivity())) {
            Utils.showToast(getActivity(), R.string.please_insert_sdcard, Toast.LENGTH_LONG);
            onInitDone();
        } else {
            // Asynchronous fetch; its result comes back through handleServiceResult with request
            // 0.
            VDiskEngine fdservice = VDiskEngine.getInstance(getActivity());
            fdservice.getDownloadList(this, REQUEST_GET_DOWNLOAD_LIST,
                    true, true, true, true, null);
        }
        updateNetworkState();
    }

    /**
     * The queue is rebuilt only when DownloadManager's shared queue is empty; a non-empty queue is
     * left as it is.
     */
    private void initDownloadQueue() {
        Logger.d(TAG, "download queue size-->"
                + DownloadManager.getInstance().getDownloadQueue().size());
        if (DownloadManager.getInstance().getDownloadQueue().isEmpty()) {
            VDiskEngine.getInstance(getActivity()).getDownloadList(DownloadTaskFragment.this,
                    REQUEST_DOWNLOAD_QUEUE_LIST,
                    true, true, true, true, null);
        }
    }

    /**
     * Registering here and unregistering in onPause keep the receiver balanced across each
     * resume/pause pair.
     */
    @Override
    public void onResume() {
        super.onResume();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // The action strings cover the wifi connection, wifi radio and access-point state changes,
        // plus the app's own connectivity broadcast from Constants.
        intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        intentFilter.addAction(Constants.NETWORK_CONNECTION_ACTION);
        getActivity().registerReceiver(mWifiStateChangeReceiver, intentFilter);
        updateNetworkState();

        // The network state is only logged here; nothing below depends on it.
        NetworkUtil.NetworkState ns = NetworkUtil.getNetworkState(getActivity());
        Logger.d(TAG, "NetworkState: isMobile: " + (ns == NetworkUtil.NetworkState.MOBILE));
        Logger.d(TAG, "NetworkState: isWifi: " + (ns == NetworkUtil.NetworkState.WIFI));
        Logger.d(TAG, "NetworkState: isNothing: " + (ns == NetworkUtil.NetworkState.NOTHING));

        // Runs on every resume, so a queue emptied while the fragment was paused is rebuilt the
        // next time it resumes.
        initDownloadQueue();
    }

    /**
     * On becoming visible the fragment refreshes first, then reloads the list only if
     * sDownloadListDataNeedReload was set.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mDownloadAdapter.notifyDataSetChanged();
            updateListView();
            // Shows the spinner because the request-0 result calls onInitDone, which hides it
            // again.
            if (sDownloadListDataNeedReload) {
                mLoading.setVisibility(View.VISIBLE);

                VDiskEngine fdservice = VDiskEngine.getInstance(getActivity());
                fdservice.getDownloadList(this,
                        REQUEST_GET_DOWNLOAD_LIST,
                        true, true, true, true,
                        null);
                sDownloadListDataNeedReload = false;
            }
        }
    }

    /**
     * Balances the registerReceiver in onResume; Android throws when unregistering a receiver that
     * is not registered.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mWifiStateChangeReceiver);
    }

    /**
     * Does not inflate a menu; it looks up items already in the menu and stores them for selection
     * mode and icon updates.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.d(TAG, "onCreateOptionsMenu");
        mMenuEdit = menu.findItem(R.id.edit);
        mMenuPause = menu.findItem(R.id.pause_all);
        mMenuEditSelectAll = menu.findItem(R.id.edit_select_all);
        updateMenuItem();
    }

    /**
     * Does nothing while selection mode is already active, so a long click in that mode only
     * toggles the row.
     */
    private void startActionMode() {
        if (mActionMode == null) {
            mListView.setFastScrollEnabled(false);
            mActionMode = new ActionModeCallback();
            // Selection mode is driven by hand: the callback is invoked directly with null mode
            // and menu rather than through the ActionMode framework.
            mActionMode.onCreateActionMode(null, null);
            mDownloadAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A comparator exception aborts the sort and is only printed, leaving the list in whatever
     * order the sort reached.
     */
    protected void sortEntryListByDate(ArrayList<LocalFileInfo> list) {
        try {
            Collections.sort(list, cmpDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same handling as the date sort: failures during comparison are printed and swallowed.
     */
    protected void sortEntryListByName(ArrayList<LocalFileInfo> list) {
        try {
            Collections.sort(list, cmpName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts entries with a non-empty state before entries without one. For example, states "3"
     * versus "" return -1, so the stated entry sorts first; pairs on the same side go to
     * doCompare.
     */
    private abstract class FileComparator implements Comparator<LocalFileInfo> {
        @Override
        public int compare(LocalFileInfo object1, LocalFileInfo object2) {
            if (TextUtils.isEmpty(object1.state) == TextUtils.isEmpty(object2.state)) {
                return doCompare(object1, object2);
            } else {
                if (!TextUtils.isEmpty(object1.state)) {
                    return -1;
                } else {
                    return 1;
                }
            }
        }

        /**
         * Called only for pairs where both states are empty or both are non-empty.
         */
        abstract protected int doCompare(LocalFileInfo object1, LocalFileInfo object2);
    }

    /**
     * Reduces a long difference to its sign so that no narrowing cast can overflow. For example,
     * 5000000000L gives 1, where an int cast would give a wrong-signed or wrapped value.
     */
    private int longToCompareInt(long result) {
        return result > 0 ? 1 : result < 0 ? -1 : 0;
    }

    /**
     * Returns true for every item, including ids not handled in the switch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (mActionMode != null) {
                    mActionMode.onDestroyActionMode(null);
                }
                break;

            // The same item toggles both ways: when every entry is checked it clears the
            // selection, otherwise it checks everything.
            case R.id.edit_select_all: {
                if (mDownloadAdapter.isAllChecked()) {
                    UserReport.onEvent(getActivity(), "downloaded_edit_cancel");
                    mDownloadAdapter.removeSelection();
                } else {
                    UserReport.onEvent(getActivity(), "downloaded_edit_select_all");
                    mDownloadAdapter.checkAll();
                }
                break;
            }

            // With no rows, a toast is shown instead of entering selection mode.
            case R.id.edit:
                UserReport.onEvent(getActivity(), "downloaded_edit");
                if (mDownloadAdapter.getCount() == 0) {
                    Toast.makeText(getActivity(),
                            R.string.actionbar_title_global_no_file_for_edit,
                            Toast.LENGTH_LONG).show();
                } else {
                    startActionMode();
                }
                break;
            // The choice follows isDownloadShowStart, the same test that picks this item's icon in
            // updateMenuItem.
            case R.id.pause_all:
                if (isDownloadShowStart()) {
                    UserReport.onEvent(getActivity(), "process_start_all");
                    showAllStartDialog();

                } else {
                    UserReport.onEvent(getActivity(), "process_pause_all");
                    showPauseDialog();
                }
                break;
        }

        // Marks the menu event as consumed.
        return true;
    }

    /**
     * Ends selection mode if one is active; otherwise it does nothing.
     */
    @Override
    public void cancelActionMode() {
        if (mActionMode != null) {
            mActionMode.onDestroyActionMode(null);
        }
    }

    // 是否显示全部开始下载
    public boolean isDownloadShowStart() {
        // Stays true unless some entry is in state 1 or 2. It is also true for an empty list or
        // before the adapter exists, and a null or non-numeric state throws NumberFormatException.
        boolean flag = true;
        if (mDownloadAdapter != null) {
            for (DownloadEntry downloadEntry : mDownloadAdapter.getTaskList()) {
                if (Integer.parseInt(downloadEntry.state) == 2
                        || Integer.parseInt(downloadEntry.state) == 1) {
                    flag = false;
                    break;
                }
            }
        }
        return flag;

    }

    /**
     * The icon attribute is resolved from the current theme; nothing happens before the menu item
     * is found.
     */
    public void updateMenuItem() {
        if (mMenuPause != null) {
            if (isDownloadShowStart()) {
                mMenuPause.setIcon(Utils.getResIdFromAttribute(getActivity(),
                        R.attr.icon_ac_download_start));
            } else {
                mMenuPause.setIcon(Utils.getResIdFromAttribute(getActivity(),
                        R.attr.icon_ac_download_pause));
            }
        }
    }

    /**
     * The entry must be in the adapter's list, because the set call below uses its index and an
     * index of -1 would throw. The new copy goes into state 2, is appended to the shared queue and
     * is written to the database.
     */
    private void restart(DownloadEntry downloadEntry, List<DownloadEntry> queue,
            VDiskDB db) {
        // Works on a copy made by DownloadEntry.valueOf; the copy then replaces the original in
        // the adapter's list.
        DownloadEntry newEntry = DownloadEntry.valueOf(downloadEntry);
        newEntry.state = String.valueOf(2);
        newEntry.errCode = String.valueOf(6);
        queue.add(newEntry);
        Logger.d(TAG, "restart newEntry: " + newEntry + ", queue: " + queue);

        // The database result is only logged; the queue and list changes happen even if the update
        // fails.
        boolean success = db.updateDownloadEntry(newEntry);
        Logger.d(TAG, "start update db success: " + success);

        int i = mDownloadAdapter.getTaskList().indexOf(downloadEntry);
        mDownloadAdapter.getTaskList().set(i, newEntry);
        mDownloadAdapter.notifyDataSetChanged();

        // A task is started only when the new entry is alone at the head of the queue and the old
        // entry was not in state 1. For example, an empty queue gets the entry at index 0 with
        // size 1 and starts it; a queue already holding one entry grows to size 2 and starts
        // nothing here.
        if (queue.indexOf(newEntry) == 0 && queue.size() == 1
                && !String.valueOf(1).equals(
                        downloadEntry.state)) {
            new DownloadAsyncTask(getActivity(), newEntry, db, false).execute();
        }
    }

    /**
     * Results arrive here for both request codes; any other code is ignored.
     */
    @Override
    public void handleServiceResult(int requestCode, int errCode, Object data, Bundle session) {
        Logger.d(TAG, "handleServiceResult requestCode: " + requestCode);

        switch (requestCode) {
            case REQUEST_GET_DOWNLOAD_LIST:
                // On success the adapter's contents are replaced, otherwise an error toast is
                // shown; either way initialisation is marked done below.
                if (errCode == 0) {
                    List<DownloadEntry> entries = (List<DownloadEntry>) data;
                    mDownloadAdapter.setDownloadEntries(entries);
                } else {
                    VDiskException.toastErrMessage(getActivity(), errCode);
                }
                // Runs after errors too, so the spinner is never left showing after a failed load.
                onInitDone();
                break;
            case REQUEST_DOWNLOAD_QUEUE_LIST:
                // Skipped when the fragment is detached, since every step below needs the
                // activity.
                if (errCode == 0 && getActivity() != null) {
                    List<DownloadEntry> entries = (List<DownloadEntry>) data;
                    Logger.d(TAG, "REQUEST_DOWNLOAD_QUEUE_LIST size: " + entries.size());
                    DownloadEntry workingEntry = null;
                    List<DownloadEntry> waitingEntries = new ArrayList<DownloadEntry>();
                    // Sorts entries into one working entry (state 1, with the last one found
                    // winning) and waiting entries (state 2); all other states are ignored. For
                    // example, states [2, 1, 5, 2] give the queue [the state-1 entry, first
                    // state-2, second state-2].
                    for (DownloadEntry entry : entries) {
                        Logger.d(TAG, "REQUEST_DOWNLOAD_QUEUE_LIST state: " + entry.state);
                        if (!TextUtils.isEmpty(entry.state) &&
                                (String.valueOf(1).equals(entry.state)
                                || String.valueOf(2)
                                        .equals(entry.state))) {
                            Logger.d(TAG, "REQUEST_DOWNLOAD_QUEUE_LIST addEntry: "
                                    + entry.toString());
                            if (String.valueOf(1)
                                    .equals(entry.state)) {
                                workingEntry = entry;
                            } else {
                                waitingEntries.add(entry);
                            }
                        }
                    }
                    Logger.d(TAG, "REQUEST_DOWNLOAD_QUEUE_LIST workingEntry: " + workingEntry);
                    Logger.d(TAG, "REQUEST_DOWNLOAD_QUEUE_LIST waitingEntries: "
                            + waitingEntries.size());
                    // The working entry is added first so it becomes the head of the queue, ahead
                    // of the waiting entries.
                    if (workingEntry != null) {
                        DownloadManager.getInstance().getDownloadQueue().add(workingEntry);
                    }

                    // Waiting entries keep the order in which the fetch returned them.
                    DownloadManager.getInstance().getDownloadQueue().addAll(waitingEntries);

                    // In the wifi-only-on-mobile situation the rebuilt queue is paused instead of
                    // started; otherwise a task is launched for the head entry.
                    if (Utils.isOnlyWifiAndIsMobile(getActivity())) {
                        DownloadManager.pauseAllDownloadQueueEntry(getActivity());
                    } else if (!DownloadManager.getInstance().getDownloadQueue().isEmpty()) {
                        DownloadEntry downloadEntry = DownloadManager.getInstance()
                                .getDownloadQueue().getFirst();
                        VDiskDB db = VDiskDB.getInstance(getActivity());

                        new DownloadAsyncTask(getActivity(), downloadEntry, db, false)
                                .execute();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Synchronized and counted; it hides the spinner and attaches the empty view so an empty list
     * shows the placeholder.
     */
    private synchronized void onInitDone() {
        mInitFlag++;
        if (mInitFlag >= 1) {
            mLoading.setVisibility(View.GONE);
            mListView.setEmptyView(mEmptyView);
        }
        Logger.d(TAG, "onInitDone mInitFlag: " + mInitFlag);
    }

    /**
     * Enters selection mode if needed and toggles the pressed row; returning true stops a normal
     * click from following.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        startActionMode();
        mDownloadAdapter.toggleChecked(position, view);
        return true;
    }

    /**
     * In selection mode a tap toggles the row's checkbox through the adapter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.d(TAG, "listview onItemClick: " + position);

        if (mActionMode != null) {
            mDownloadAdapter.toggleChecked(position, view);
        } else {
            Object data = mDownloadAdapter.getItem(position);
            if (data instanceof DownloadEntry) {
                DownloadEntry downloadEntry = (DownloadEntry) data;
            }
        }
    }

    /**
     * Handles the standalone pause/cancel-all buttons; the start-or-pause choice depends on the
     * button's current text matching a fixed label.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pause_all:
                Logger.d(TAG, "onClick btn_pause_all");
                Button button = (Button) v;
                if (button.getText().equals("开始全部下载")) {
                    UserReport.onEvent(getActivity(), "process_start_all");
                    showAllStartDialog();

                } else {
                    UserReport.onEvent(getActivity(), "process_pause_all");
                    showPauseDialog();
                }
                break;

            // Clearing asks for confirmation first; the work happens in the dialog's positive
            // callback.
            case R.id.btn_cancel_all:
                Logger.d(TAG, "onClick btn_cancel_all");
                UserReport.onEvent(getActivity(), "process_cancel_all");
                showClearDialog();
                break;
        }
    }

    /**
     * After confirmation it removes every listed task: database rows, queue membership, the
     * running transfer, local files, the list itself and the notification.
     */
    public void showClearDialog() {
        DialogUtils.showNormalDialog(getActivity(), R.string.download_clear_all_title,
                getActivity().getString(R.string.download_clear_all_message),
                new DialogUtils.OnPositiveClickListenerInterface() {
                    @Override
                    public void onClick() {
                        try {
                            DownloadEntry workingDownloadEntry = null;
                            VDiskDB db = VDiskDB.getInstance(getActivity());
                            // Database rows for the whole list are deleted before any task is
                            // cancelled.
                            db.batchDeleteDownloadEntry(mDownloadAdapter.getTaskList());
                            // Entries other than the state-1 one are removed from the shared
                            // queue; the state-1 one is kept aside and cancelled below.
                            for (DownloadEntry downloadEntry : mDownloadAdapter.getTaskList()) {
                                if (Integer.parseInt(downloadEntry.state) == 1) {
                                    workingDownloadEntry = downloadEntry;
                                } else {
                                    DownloadManager.getInstance().getDownloadQueue()
                                            .remove(downloadEntry);
                                }
                            }
                            // cancel(false) is used here, while pause paths use cancel(true).
                            if (workingDownloadEntry != null) {
                                workingDownloadEntry.cancel(false);
                            }
                            // File.delete returns false without throwing when the file is missing,
                            // so missing files are passed over silently.
                            for (DownloadEntry entry : mDownloadAdapter.getTaskList()) {
                                try {
                                    File file = new File(entry.localPath);
                                    file.delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Goes through clearTaskList so that checked entries lower
                            // mCheckedCount before the list empties.
                            mDownloadAdapter.clearTaskList();
                            updateListView();
                            // Any failure in the steps above skips the rest and shows the
                            // cancel-failed toast instead.
                            NotificationManager nm = (NotificationManager) getActivity()
                                    .getSystemService(
                                            Context.NOTIFICATION_SERVICE);
                            if (nm != null) {
                                nm.cancel(NOTIFY_ID);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Utils.showToastString(
                                    getActivity(),
                                    getString(R.string.transfer_cancel_failed),
                                    Toast.LENGTH_SHORT);
                        }

                    }
                }, null);

    }

    /**
     * Pauses everything at once, with no confirmation dialog. Every entry is set to state 5 and
     * persisted in one batch, the state-1 entry is cancelled, and the shared queue is emptied.
     */
    public void showPauseDialog() {
        VDiskDB db = VDiskDB.getInstance(getActivity());
        try {
            DownloadEntry workingEntry = null;
            // Remembers the last state-1 entry seen and marks every entry, including that one, as
            // state 5.
            for (DownloadEntry downloadEntry : mDownloadAdapter.getTaskList()) {
                if (Integer.parseInt(downloadEntry.state) == 1) {
                    workingEntry = downloadEntry;
                }
                downloadEntry.state = String.valueOf(5);
            }
            // The batch write happens before the cancel, so the stored state is already 5 when the
            // transfer stops.
            db.batchUpdateDownloadEntry(mDownloadAdapter.getTaskList());
            Logger.d(TAG, "all pause workingEntry: " + workingEntry);
            if (workingEntry != null) {
                boolean success = workingEntry.cancel(true);
                Logger.d(TAG, "all pause workingEntry success: " + success);
            }
            // Clearing the queue means no further entry is started once the cancelled task ends.
            DownloadManager.getInstance().getDownloadQueue().clear();
            mDownloadAdapter.notifyDataSetChanged();
            updateListView();
            NotificationManager nm = (NotificationManager) getActivity()
                    .getSystemService(
                            Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel(NOTIFY_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToastString(getActivity(), getString(R.string.transfer_cancel_failed),
                    Toast.LENGTH_SHORT);
        }

    }

    /**
     * Stops with a toast when there is no network; in the wifi-only-on-mobile situation startAll
     * runs only after the user confirms, with mobile continuation allowed.
     */
    public void showAllStartDialog() {
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            Utils.showToastString(getActivity(),
                    getString(R.string.transfer_retry_download_failed_connection),
                    Toast.LENGTH_SHORT);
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
     * Every listed entry, whatever its state, is copied into state 2 with its checked flag and the
     * mobile-continue choice. The copies are persisted, replace the adapter's contents and are
     * appended to the shared queue.
     */
    private void startAll(boolean isMobileContinue) {
        try {
            List<DownloadEntry> queue = DownloadManager.getInstance()
                    .getDownloadQueue();
            VDiskDB db = VDiskDB.getInstance(getActivity());
            List<DownloadEntry> newEntries = new ArrayList<DownloadEntry>();
            // isChecked is copied explicitly so the selection survives the swap to new objects.
            for (DownloadEntry downloadEntry : mDownloadAdapter.getTaskList()) {
                DownloadEntry newEntry = DownloadEntry.valueOf(downloadEntry);
                newEntry.state = String.valueOf(2);
                newEntry.isChecked = downloadEntry.isChecked;
                newEntry.isMobileContinue = isMobileContinue;
                newEntries.add(newEntry);
            }

            // One batch database write covers all the copies before the in-memory list changes.
            db.batchUpdateDownloadEntry(newEntries);

            // The list object itself is kept and only its contents are replaced, because the
            // adapter and every caller hold this same reference.
            mDownloadAdapter.getTaskList().clear();
            mDownloadAdapter.getTaskList().addAll(newEntries);

            // The task is started for whatever is at index 0 of the shared queue after the append,
            // which may be an entry already queued earlier.
            queue.addAll(newEntries);
            if (queue.size() > 0) {
                new DownloadAsyncTask(getActivity(), queue.get(0), db, false).execute();
            }

            mDownloadAdapter.notifyDataSetChanged();
            updateListView();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToastString(getActivity(), getString(R.string.transfer_cancel_failed),
                    Toast.LENGTH_SHORT);
        }

    }

    /**
     * The tab badge shows the current list size; the call is skipped when detached and needs the
     * activity to be a MainActivity.
     */
    private void updateDownloadTabIndicator() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setDownloadTabIndicator(mDownloadAdapter.getTaskList()
                    .size());
        }
    }

    /**
     * Always caches the text; the view is updated only once the header has bound mTvNetSpeed.
     */
    private void updateNetSpeed(String text) {
        mNetSpeed = text;
        Logger.d(TAG, "updateNetSpeed: mTvNetSpeed: " + mTvNetSpeed);
        if (mTvNetSpeed != null) {
            mTvNetSpeed.setText(text);
        }
    }

    /**
     * Backs the list with the mutable mDownloadEntries that the fragment edits directly through
     * getTaskList. mCheckedCount must stay in step with the entries' isChecked flags.
     */
    public class DownloadAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        public static final int VIEW_TYPE_DOWNLOAD_TASK = 1;
        private static final double POPUP_UP_INDEX = 2.05;

        private Context mContext;
        /**
         * The same list object lives for the adapter's lifetime; setDownloadEntries and
         * clearTaskList change its contents, never the reference.
         */
        private ArrayList<DownloadEntry> mDownloadEntries = new ArrayList<DownloadEntry>();
        private LayoutInflater mLayoutInflater;
        private PopupWindow mPopupItemControls;
        private ImageFetcher mImageWorker;

        /**
         * Count of checked rows, kept by toggleChecked, removeChecked, checkAll and
         * removeSelection; the select-all title and the action bar count are derived from it.
         */
        private int mCheckedCount = 0;

        /**
         * Sets up the thumbnail loader, with its disk cache and loading placeholder, that getView
         * passes into each new row view.
         */
        public DownloadAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);

            mImageWorker = new ImageFetcher(context, 80);
            mImageWorker.setImageCache(new ImageCache(context, "vdisk_thumnail"));
            mImageWorker.setLoadingImage(Utils.getResIdFromAttribute(mContext, R.attr.picture_icon));
            mImageWorker.setImageFadeIn(false);
        }

        public void dissmissPopup() {
            if (mPopupItemControls != null) {
                mPopupItemControls.dismiss();
            }
        }

        /**
         * Returns the live list, not a copy; callers that change it must call notifyDataSetChanged
         * afterwards.
         */
        public ArrayList<DownloadEntry> getTaskList() {
            return mDownloadEntries;
        }

        /**
         * Returns false, so getDownloadControlSize is 0 and adapter positions map one-to-one onto
         * list indexes.
         */
        public boolean shouldShowDownloadControls() {
            return false;
        }

        public int getDownloadControlSize() {
            return shouldShowDownloadControls() ? 1 : 0;
        }

        /**
         * Equals the entry count, because the control-row size is 0.
         */
        @Override
        public int getCount() {
            return getDownloadControlSize() + mDownloadEntries.size();
        }

        /**
         * A position past the end of the list returns null instead of throwing.
         */
        @Override
        public Object getItem(int position) {
            Object o = null;
            if (shouldShowDownloadControls() && position == 0) {
                o = null;// this 0 position for download controls
            } else {
                // With no control row the true position equals the position.
                int truePosition = getTruePosition(position);
                if (truePosition < mDownloadEntries.size()) {
                    o = mDownloadEntries.get(truePosition);
                }

            }
            return o;
        }

        /**
         * Subtracts the control-row size, which is 0 here, from the adapter position.
         */
        public int getTruePosition(int position) {
            return position - getDownloadControlSize();
        }

        public int getItemType(int position) {
            return VIEW_TYPE_DOWNLOAD_TASK;
        }

        /**
         * Every row reports id 0.
         */
        @Override
        public long getItemId(int p) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = getItemType(position);

            return viewType;
        }

        /**
         * Refreshes one visible row in place without a full notify, then rebinds the header's
         * speed view when the top of the list is showing.
         */
        public void updateItemAt(int index) {
            // Child indexes count from the first visible row; for example, index 7 with first
            // visible 5 gives child 2. A row that is off screen returns null and is skipped.
            View v = mListView.getChildAt(index - mListView.getFirstVisiblePosition());
            if (v != null) {
                // The sticky-header list wraps each row in a WrapperView whose mItem is the view
                // returned by getView.
                View taskView = ((WrapperView) v).mItem;
                if (taskView instanceof DownloadTaskItemView) {
                    DownloadEntry entry = (DownloadEntry) getItem(index);
                    ((DownloadTaskItemView) taskView).update(entry);
                }
            }

            // Only the first child carries the header while position 0 is visible, so mTvNetSpeed
            // is re-read from there.
            if (mListView.getFirstVisiblePosition() == 0) {
                v = mListView.getChildAt(0);
                if (v != null) {
                    View headerView = ((WrapperView) v).mHeader;
                    if (headerView != null) {
                        TextView tvNetSpeed = (TextView) headerView.findViewById(R.id.tv_netspeed);
                        mTvNetSpeed = tvNetSpeed;
                        if (TextUtils.isEmpty(mNetSpeed)) {
                            updateNetSpeed(mNetSpeed);
                        }
                    }
                }
            }
        }

        /**
         * One listener instance serves every row's control button; the target entry comes from the
         * button's tag, set in getView.
         */
        View.OnClickListener mDownloadViewItemOnClickListener = new View.OnClickListener() {
            // time holds the elapsedRealtime of the last accepted click; because the listener is
            // shared, the one-second window applies across all rows' buttons.
            boolean clicked = false;
            long time = 0;

            // Sets state 5 and persists it; the entry leaves the queue only when the write
            // succeeds and removeFromQueue is true.
            private void pause(DownloadEntry downloadEntry,
                    boolean removeFromQueue) {
                Logger.d(TAG, "item pause: " + downloadEntry);

                VDiskDB db = VDiskDB.getInstance(getActivity());
                // The previous state is saved so a failed database write can restore it and the
                // row does not show a pause that was never stored.
                String oldState = downloadEntry.state;
                downloadEntry.state = String.valueOf(5);
                if (db.updateDownloadEntry(downloadEntry)) {
                    if (removeFromQueue) {
                        DownloadManager.getInstance().getDownloadQueue()
                                .remove(downloadEntry);
                    }
                } else {
                    Logger.w(TAG, "pause update db failed");
                    downloadEntry.state = oldState;
                    Utils.showToastString(
                            getActivity(),
                            getString(R.string.download_file_pause_failed),
                            Toast.LENGTH_SHORT);
                }

                mDownloadAdapter.notifyDataSetChanged();
            }

            @Override
            public void onClick(View v) {
                // ignore repeated clicks within one second
                if (SystemClock.elapsedRealtime() - time > 1000) {
                    // Records the time of this accepted click to start the next one-second window.
                    time = SystemClock.elapsedRealtime();
                    clicked = true;
                } else {
                    return;
                }

                // The tag can be stale if the row was bound before a callback removed the entry,
                // so membership is checked next.
                final DownloadEntry downloadEntry = (DownloadEntry) v.getTag();
                // Entries no longer in the list are ignored.
                if (mDownloadAdapter.getTaskList().indexOf(downloadEntry) < 0) {
                    clicked = false;
                    return;
                }
                // The queue and database handles are final because the mobile-confirmation
                // callback below uses them later.
                final List<DownloadEntry> queue = DownloadManager.getInstance()
                        .getDownloadQueue();
                final VDiskDB db = VDiskDB.getInstance(getActivity());
                Logger.d(TAG,
                        "onClick downloadEntry.state: " + downloadEntry.state
                                + ", queue.size: "
                                + queue.size() + ", list.size: "
                                + mDownloadAdapter.getTaskList().size()
                                + ", entry.path: "
                                + downloadEntry.pathOrCopyRef);
                // Entries in states 4 and 5 are resumed, entries in states 1 and 2 are paused, and
                // any other state is left alone; a non-numeric state throws.
                if (downloadEntry.state != null) {
                    if (Integer.parseInt(downloadEntry.state) == 4
                            || Integer.parseInt(downloadEntry.state) == 5) {
                        UserReport.onEvent(getActivity(), "process_continue");
                        // A resume needs a network; without one a toast is shown and nothing
                        // changes.
                        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                            Utils.showToastString(
                                    getActivity(),
                                    getString(R.string.transfer_retry_download_failed_connection),
                                    Toast.LENGTH_SHORT);
                            clicked = false;
                            return;
                        }
                        // In the wifi-only-on-mobile situation the restart waits for user
                        // confirmation; otherwise it runs at once.
                        if (Utils.isOnlyWifiAndIsMobile(getActivity())) {
                            Utils.showMobileContinueDialog(getActivity(),
                                    new DialogUtils.OnPositiveClickListenerInterface() {

                                        @Override
                                        public void onClick() {
                                            // The flag is set on the listed entry before restart
                                            // copies it into the queue.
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

                        // A state-1 entry holds a running transfer, so it must be cancelled before
                        // it is marked paused; a state-2 entry only needs its state and queue
                        // membership changed.
                        if (Integer.parseInt(downloadEntry.state) == 1) {
                            int index = mDownloadAdapter.getTaskList().indexOf(
                                    downloadEntry);
                            // isPausing is set on the list copy before the cancel attempt, and it
                            // stays set if the cancel fails.
                            mDownloadAdapter.getTaskList().get(index).isPausing = true;
                            // Only a successful cancel leads to pause(); on failure the state
                            // stays 1 and only a warning is logged.
                            if (downloadEntry.cancel(true)) {
                                pause(downloadEntry, true);
                                updateListView();

                                // 清除通知栏上的信息
                                NotificationManager nm = (NotificationManager) getActivity()
                                        .getSystemService(
                                                Context.NOTIFICATION_SERVICE);
                                if (nm != null) {
                                    nm.cancel(NOTIFY_ID);
                                }

                            } else {
                                Logger.w(TAG,
                                        "download pause state working cancel failed");
                            }

                        } else {
                            // A waiting entry has no transfer to stop, so it is only marked paused
                            // and taken out of the queue.
                            pause(downloadEntry, true);
                        }
                    }
                }
                // Reset at the end of every accepted click that reaches this point.
                clicked = false;
            }
        };

        /**
         * Every list change goes through here, so the tab badge and the pause/start icon follow
         * each change.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            Logger.d(TAG, "notifyDataSetChanged");
            updateDownloadTabIndicator();
            updateMenuItem();
        }

        /**
         * Builds or rebinds a task row and sets its control button, checkbox, arc progress and
         * visibility for the current mode.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);

            if (viewType == VIEW_TYPE_DOWNLOAD_TASK) {
                DownloadEntry entry = (DownloadEntry) getItem(position);
                // Recycled views are assumed to be DownloadTaskItemView, which holds because the
                // adapter has a single view type.
                if (convertView == null) {
                    convertView = new DownloadTaskItemView(mContext, entry, mImageWorker);
                } else {
                    ((DownloadTaskItemView) convertView).update(entry);
                }

                // The button's tag carries the entry so the shared click listener knows which task
                // was pressed.
                ImageButton btnControl = (ImageButton) convertView.findViewById(R.id.btn_control);
                btnControl.setTag(getItem(position));
                // Entries in state 5 (written by every pause path here) or state 4 get the start
                // icon; all other states get the pause icon.
                btnControl.setImageResource((String.valueOf(5).equals(
                        entry.state)
                        || String.valueOf(4).equals(entry.state)) ?
                        Utils.getResIdFromAttribute(mContext, R.attr.icon_download_start)
                        : Utils.getResIdFromAttribute(mContext, R.attr.icon_download_pause));
                btnControl.setOnClickListener(mDownloadViewItemOnClickListener);

                CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);

                SeekArcProgress seekArc = (SeekArcProgress) convertView
                        .findViewById(R.id.seekArc);

                // Selection mode swaps the control button and progress arc for the checkbox;
                // INVISIBLE keeps the row layout unchanged.
                if (mActionMode == null) {
                    checkBox.setVisibility(View.INVISIBLE);
                    btnControl.setVisibility(View.VISIBLE);
                    seekArc.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setVisibility(View.VISIBLE);
                    btnControl.setVisibility(View.INVISIBLE);
                    seekArc.setVisibility(View.INVISIBLE);
                }
                // The checkbox mirrors the entry's flag on every bind, so recycled rows do not
                // carry over an old check.
                checkBox.setChecked(((DownloadEntry) getItem(position)).isChecked);

            }

            return convertView;
        }

        /**
         * Binds the header's speed and network-label views into the fragment fields; this is where
         * mTvNetSpeed and mTvNetStat first become non-null.
         */
        @Override
        public View getHeaderView(int position, View cv, ViewGroup parent) {
            View convertView = cv;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_download_header_view, null);
            }
            TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
            tvTitle.setText("");
            ViewGroup netLayout = (ViewGroup) convertView.findViewById(R.id.layout_net);
            // getHeaderId returns 0 for every position, so the list has one header and it always
            // shows the network area.
            if (getHeaderId(position) == 0) {
                netLayout.setVisibility(View.VISIBLE);
                mTvNetSpeed = (TextView) convertView.findViewById(R.id.tv_netspeed);
                if (TextUtils.isEmpty(mNetSpeed)) {
                    mTvNetSpeed.setText(getResources().getString(R.string.current_speed));
                } else {
                    mTvNetSpeed.setText(mNetSpeed);
                }
                // Bound before updateNetworkState runs, because that method returns early while
                // mTvNetStat is null.
                mTvNetStat = (TextView) convertView.findViewById(R.id.tv_netstat);
                // With no cached label, a placeholder is stored and then updateNetworkState
                // overwrites both the view and mNetStat when it recognises the network type.
                if (TextUtils.isEmpty(mNetStat)) {
                    mNetStat = "未知网络";
                    updateNetworkState();
                }
                mTvNetStat.setText(mNetStat);
            } else {
                netLayout.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * Returns 0 for every item type.
         */
        @Override
        public long getHeaderId(int position) {
            switch (getItemType(position)) {
                default:
                    return 0;
            }
        }

        /**
         * Replaces the contents of the existing list, then notifies.
         */
        public void setDownloadEntries(List<DownloadEntry> downloadEntries) {
            mDownloadEntries.clear();
            mDownloadEntries.addAll(downloadEntries);
            notifyDataSetChanged();
        }

        /**
         * Unchecks every entry, zeroes the count, restores the select-all title and refreshes the
         * action bar count.
         */
        public void removeSelection() {
            for (DownloadEntry item : getTaskList()) {
                item.isChecked = false;
            }
            mCheckedCount = 0;
            notifyDataSetChanged();
            updateActionMenuSelectAllTitle(true);
            updateCheckedCountShow();
        }

        /**
         * Flips one row's flag, updates the checkbox in the passed row view directly, and keeps
         * mCheckedCount in step.
         */
        public void toggleChecked(int position, View v) {
            int viewType = getItemViewType(position);
            Logger.d(TAG, "viewType: " + viewType + ", position: " + position);
            boolean isChecked = false;

            // Positions with no entry, such as one past the end, return without changing the
            // count.
            Object data = getItem(position);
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

            // The passed view is expected to be the row view containing the checkbox, as
            // onItemClick and onItemLongClick supply.
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox);
            checkBox.setChecked(isChecked);

            // For example, with 3 entries of which 2 are checked, checking the third makes the
            // count 3, which equals 3 - 0, so the title switches to the deselect label.
            if (isChecked) {
                mCheckedCount++;
            } else {
                mCheckedCount--;
            }

            Logger.d(TAG, "toggleChecked mCheckedCount: " + mCheckedCount
                    + ", isChecked: " + isChecked);

            if (mCheckedCount == (getCount() - getDownloadControlSize())) {
                updateActionMenuSelectAllTitle(false);
            } else {
                updateActionMenuSelectAllTitle(true);
            }
            updateCheckedCountShow();
        }

        /**
         * Does nothing for an unchecked entry. notify is false when the caller, like
         * clearTaskList, will notify once itself.
         */
        public void removeChecked(final DownloadEntry item, boolean notify) {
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
         * Compares the count with the number of entries; with an empty list, 0 equals 0 and the
         * result is true.
         */
        public boolean isAllChecked() {
            return mCheckedCount == (getCount() - getDownloadControlSize());
        }

        /**
         * The action bar count is updated only in selection mode, and the shown number is floored
         * at 0.
         */
        private void updateCheckedCountShow() {
            if (mActionMode != null) {
                getSherlockActivity().getSupportActionBar().setTitle(
                        String.format("已选定%d个", Math.max(0, mCheckedCount)));
            }
        }

        /**
         * Needs mMenuEditSelectAll, so it relies on onCreateOptionsMenu having run.
         */
        private void updateActionMenuSelectAllTitle(boolean showSelectionAll) {
            mMenuEditSelectAll.setTitle(showSelectionAll ? "全选" : "取消");
        }

        /**
         * Sets every flag and makes the count equal the entry count, so isAllChecked becomes true.
         */
        public void checkAll() {
            for (DownloadEntry item : getTaskList()) {
                item.isChecked = true;
            }
            // With no control row this equals the list size.
            mCheckedCount = getCount() - getDownloadControlSize();
            notifyDataSetChanged();
            updateActionMenuSelectAllTitle(false);
            updateCheckedCountShow();
        }

        /**
         * Unchecks checked entries first so mCheckedCount drops with them, then empties the list
         * and notifies once.
         */
        public void clearTaskList() {
            for (DownloadEntry item : getTaskList()) {
                if (item.isChecked) {
                    removeChecked(item, false);
                }
            }
            // Empties the shared list in place; the fragment and adapter keep the same reference.
            getTaskList().clear();
            if (mCheckedCount == (getCount() - getDownloadControlSize())) {
                updateActionMenuSelectAllTitle(false);
            } else {
                updateActionMenuSelectAllTitle(true);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Runs selection mode by hand: its callbacks are called directly with null arguments, and the
     * delete button sits in a bottom popup rather than an action mode bar.
     */
    private class ActionModeCallback implements ActionMode.Callback, OnClickListener {
        private LinearLayout mEditDeleteButton;
        private PopupWindow mEditPopupWindow;

        /**
         * Sets a zero-count title, switches the menu from edit/pause to select-all, and shows the
         * delete popup at the bottom of the fragment's view.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getSherlockActivity().getSupportActionBar().setTitle(String.format("已选定%d个", 0));
            getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mMenuEdit.setVisible(false);
            mMenuPause.setVisible(false);
            mMenuEditSelectAll.setVisible(true);

            // The popup is created once per callback instance; startActionMode creates a new
            // instance each time it enters the mode.
            if (mEditPopupWindow == null) {
                View editCabView = getActivity().getLayoutInflater().inflate(
                        R.layout.download_cab_edit, null);
                mEditPopupWindow = new PopupWindow(editCabView, LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);

                mEditDeleteButton = (LinearLayout) editCabView.findViewById(R.id.DeleteBtn);

                mEditDeleteButton.setOnClickListener(this);
            }
            // Needs the fragment's root view to be attached, because it anchors the popup window.
            mEditPopupWindow.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    0, 0);
            return true;
        }

        /**
         * Returns false, leaving the menu as it is.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // nothing to do here
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return true;
        }

        /**
         * Clears the selection while mActionMode is still set, then leaves the mode and restores
         * the title, up button, menu items and popup.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // This must run before mActionMode is nulled, because updateCheckedCountShow only
            // writes the title while the mode is active.
            mDownloadAdapter.removeSelection();
            mActionMode = null;
            getSherlockActivity().getSupportActionBar().setTitle(
                    R.string.localfav_tab_title);
            getSherlockActivity().getSupportActionBar()
                    .setDisplayHomeAsUpEnabled(false);
            mMenuEdit.setVisible(true);
            mMenuPause.setVisible(true);
            mMenuEditSelectAll.setVisible(false);

            // Assumes onCreateActionMode created the popup, which startActionMode always calls
            // first.
            mEditPopupWindow.dismiss();
            mListView.setFastScrollEnabled(false);
        }

        /**
         * The delete button acts only when at least one entry is checked and asks for confirmation
         * first; otherwise a toast is shown.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.DeleteBtn:
                    Logger.d(TAG, "action mode delete button pressed");
                    UserReport.onEvent(getActivity(), "downloaded_edit_delete");

                    // Stops scanning at the first checked entry found.
                    boolean itemSelected = false;
                    ArrayList<DownloadEntry> taskList = mDownloadAdapter.getTaskList();
                    for (DownloadEntry downloadEntry : taskList) {
                        if (downloadEntry.isChecked) {
                            itemSelected = true;
                            break;
                        }
                    }

                    // The deletion runs in the dialog's positive callback.
                    if (itemSelected) {
                        DialogUtils.showNormalDialog(getActivity(),
                                R.string.alert_title_delete_selected,
                                getActivity()
                                        .getString(R.string.alert_message_delete_selected),
                                new DialogUtils.OnPositiveClickListenerInterface() {

                                    @Override
                                    public void onClick() {
                                        executeDelete();
                                    }
                                }, null);
                    } else {
                        Toast.makeText(getActivity(), "您还没有选择文件", Toast.LENGTH_SHORT)
                                .show();
                    }

                    break;
            }

        }

        /**
         * Removes the checked tasks from the database, the queue and the list, deletes their local
         * files, and always leaves selection mode afterwards, even after a failure.
         */
        private void executeDelete() {
            ArrayList<DownloadEntry> checkedTaskList = new ArrayList<DownloadEntry>();
            ArrayList<DownloadEntry> taskList = mDownloadAdapter.getTaskList();
            // Collects checked entries from last to first, so checkedTaskList is in reverse list
            // order.
            for (int i = taskList.size() - 1; i >= 0; i--) {
                DownloadEntry task = taskList.get(i);
                if (task.isChecked) {
                    checkedTaskList.add(task);
                }
            }
            Logger.d(TAG, "executeDelete checkedTaskList.size: " + checkedTaskList.size());

            try {
                DownloadEntry workingDownloadEntry = null;
                VDiskDB db = VDiskDB.getInstance(getActivity());
                Logger.d(TAG, "executeDelete before queue size: " +
                        DownloadManager.getInstance()
                                .getDownloadQueue().size());
                // Database rows go first; a failure here skips every step below and shows the
                // cancel-failed toast.
                db.batchDeleteDownloadEntry(checkedTaskList);
                // Entries other than the state-1 one are dropped from the queue directly; the
                // state-1 one is cancelled afterwards.
                for (DownloadEntry downloadEntry : checkedTaskList) {
                    if (Integer.parseInt(downloadEntry.state) == 1) {
                        workingDownloadEntry = downloadEntry;
                    } else {
                        boolean success = DownloadManager.getInstance()
                                .getDownloadQueue()
                                .remove(downloadEntry);
                        Logger.d(TAG, "executeDelete queue remove: " + success + ", "
                                + downloadEntry.pathOrCopyRef);
                    }
                }
                Logger.d(TAG, "executeDelete queue size: " + DownloadManager.getInstance()
                        .getDownloadQueue().size());
                // Only when a running task was among the deleted entries is its transfer
                // cancelled, the notification cleared and the speed text reset.
                if (workingDownloadEntry != null) {
                    workingDownloadEntry.cancel(false);

                    NotificationManager nm = (NotificationManager) getActivity()
                            .getSystemService(
                                    Context.NOTIFICATION_SERVICE);
                    if (nm != null) {
                        nm.cancel(NOTIFY_ID);
                    }
                    updateListView();
                }

                // removeAll matches by equals, so every list entry equal to a checked one is
                // removed.
                mDownloadAdapter.getTaskList().removeAll(checkedTaskList);
                // Each file is deleted on its own, so one failure does not stop the rest.
                for (DownloadEntry entry : checkedTaskList) {
                    try {
                        File file = new File(entry.localPath);
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Refreshes the rows, tab badge and menu icon after the list shrinks.
                mDownloadAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showToastString(getActivity(), getString(R.string.transfer_cancel_failed),
                        Toast.LENGTH_SHORT);
            }
            // Runs outside the try block, so selection mode ends whether or not the delete
            // succeeded.
            onDestroyActionMode(null);
        }
    }
}
