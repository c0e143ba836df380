/*
 * Shows a browsable, category-filterable list of remote folder contents, starting under a fixed
 * backup root or under the path passed in the hosting activity's intent. A listing is requested
 * through getFileList and answered in handleServiceResult, which dispatches on the request code. A
 * successful answer fills the full list mVDiskDataList and the adapter-backed list
 * mCurrentDataItems, then asks for locally downloaded files; that answer may start one more
 * non-cached fetch per folder, gated by mNeedTwiceRefresh. switchDataCategory rebuilds the shown
 * list from the full list for the chosen category, and mDirStack saves each left folder's listing
 * so going back needs no request. Listeners and the broadcast receiver registered in onCreate are
 * removed in onDestroy.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.activity.MainActivity;
import com.sina.weipan.adapter.HomeVDiskListFragmentAdapter;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.domain.UploadTask;
import com.sina.weipan.domain.User;
import com.sina.weipan.server.DownloadManager;
import com.sina.weipan.server.UploadManager;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.server.async.DownloadAsyncTask;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.NetworkUtil;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.Version;
import com.ixsalix.net.exception.VDiskException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * The engine reports results through handleServiceResult (the fetch-handler interface), the
 * batching dialog reports cancellation through onCancel, and the action-bar list spinner reports
 * the chosen category through onNavigationItemSelected.
 */
public class BackupFileFragment extends VDiskListFragment implements VDFetchDataEventHandler,
        DialogInterface.OnCancelListener, ActionBar.OnNavigationListener {
    /**
     * Serves both as the activity request code for choosing a move destination and as the engine
     * request code of the BatchMoveTask, so the same value is matched in onActivityResult and in
     * handleServiceResult.
     */
    public static final int BATCH_MOVE_REQUEST_CODE = 33;

    /**
     * These codes are compared in the switch of handleServiceResult alongside inherited request
     * codes, so any new code must differ from every other code handled there.
     */
    private static final int REQUEST_DOWNLOAD_QUEUE_LIST = 21;
    private static final int REQUEST_TRANSFER_UPLOAD_LIST = 22;
    private static final int REQUEST_DO_STATISTICS = 31;

    /**
     * 空文件夹
     */
    private static final int TYPE_INFO_EMPTY_FOLDER = 0;
    /**
     * 空文件
     */
    private static final int TYPE_INFO_EMPTY_FILE = 1;
    /**
     * 无网络连接
     */
    private static final int TYPE_INFO_NO_NETWORK = 2;
    /**
     * 无该分类类型
     */
    private static final int TYPE_INFO_NO_SUCH_CATEGORY = 3;

    private static final String TAG = BackupFileFragment.class.getSimpleName();

    /**
     * Inflated in onCreateView and searched by initViews, so initViews can only run after
     * onCreateView has returned.
     */
    private View mContentView;
    private View mRoot;

    /**
     * Held so that onCancel can stop a running batch operation when the progress dialog is
     * dismissed with the back key.
     */
    private VDiskEngine.BatchDeleteVDiskTask mCurrentBatchDeleteVDiskTask = null;
    private VDiskEngine.BatchMoveTask mBatchMoveTask;

    /**
     * The pull-to-refresh wrapper adds a header row to the inner ListView, which is why click
     * positions and setSelection calls are shifted by the header count.
     */
    private PullToRefreshListView mHomeList = null;
    private ListView mActualHomeList = null;
    /**
     * Created lazily by setEmptyView on its first call and added once to the inner list's parent;
     * later calls only change its icon and texts.
     */
    private View mEmptyView = null;
    /**
     * Built over mCurrentDataItems itself, so changes to that list show up only after
     * notifyFileListChanged.
     */
    private HomeVDiskListFragmentAdapter mDiskListAdapter = null;

    private boolean mSelectedAll;
    /**
     * Cleared when going back a folder and by clearSelectedData once a batch operation is
     * cancelled.
     */
    private ArrayList<FileListElt> mSelectedData = new ArrayList<FileListElt>();
    private LinearLayout mDownloadAllButton;
    private LinearLayout mMoveButton;
    private LinearLayout mDeleteButton;

    /**
     * Set to true in onFragmentHide and back to false in onFragmentShow.
     */
    private boolean isHided = false;

    /**
     * onCreate replaces this with the intent's "path" extra; mRootPath stays fixed and is what
     * isRootDirectory and the empty-view choices compare against.
     */
    private String mCurrentPath = "/\u624b\u673a\u5907\u4efd";
    private String mRootPath = "/\u624b\u673a\u5907\u4efd";

    /**
     * A single progress dialog shared by batch delete and batch move; its message is reset for
     * each operation and its cancel goes to onCancel.
     */
    private ProgressDialog mBatchingDialog;
    /**
     * Category index: 0 shows every entry, 1 images, 2 videos, 3 music, 4 documents and 5 other
     * files. The code compares it with TYPE_INFO_EMPTY_FOLDER (0) to mean "no filter".
     */
    private int mSelectedItemPos;
    /**
     * Each enterFolder pushes the folder being left together with a copy of its full list, and
     * back pops that record to restore the listing without a request.
     */
    private Stack<Recorder> mDirStack = new Stack<Recorder>();
    /**
     * The combined size of these two lists is the move count reported to statistics and stored in
     * the move session; both lists are handed to BatchMoveTask.
     */
    private ArrayList<String> mFileList = new ArrayList<String>();
    private ArrayList<String> mDirList = new ArrayList<String>();
    private ArrayList<String> mDirPathList;

    ProgressDialog mPdUpdateDownload;

    /**
     * True means the next downloaded-files answer should start one non-cached refetch with the
     * folder hash. It is cleared before that refetch, and also on pull-to-refresh and on an
     * external save, so a folder gets at most one extra request.
     */
    private boolean mNeedTwiceRefresh = true;

    private View mAdjustView;

    /**
     * Each finished upload goes through addEntryFromOuter, which stores the entry and shows it if
     * it belongs to the folder on screen.
     */
    UploadManager.UploadStatusListener mUploadStatusListener = new UploadManager.SimpleUploadStatusListener() {
        @Override
        public void onSuccess(VDiskAPI.VDiskEntry vDiskEntry, UploadTask uploadTask) {
            Logger.d(TAG, "UploadManager onSuccess entry: " + vDiskEntry.fileName());
            addEntryFromOuter(vDiskEntry);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate()");
        Logger.i(TAG, getActivity().getIntent().getStringExtra("path"));
        mCurrentPath = getActivity().getIntent().getStringExtra("path");
        DownloadManager.getInstance().addDownloadStatusListener(mDownloadStatusListener);
        UploadManager.getInstance(getActivity()).regiserObserver(mUploadStatusListener);
        registerBroadcastReceiver();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout_* attributes of the layout's root element
        // are not applied.
        mContentView = inflater.inflate(R.layout.weipan_home, null);
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must come first because it assigns mActualHomeList, which receives the adapter
        // on the next lines.
        initViews();
        mDiskListAdapter = new HomeVDiskListFragmentAdapter(this, mCurrentDataItems, true);
        mActualHomeList.setAdapter(mDiskListAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.d(TAG, "onActivityCreated()");
        // Called before super.onActivityCreated, so the title is already set when the base class
        // then runs afterActivityCreated.
        updateActionBarTitle();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Uses the text after the final '/': "/a/b" gives "b". A path ending in '/' gives an empty
     * segment, so the fixed fallback title is used instead.
     */
    private void updateActionBarTitle() {
        ActionBar actionBar = getActionBar();
        String title = mCurrentPath.substring(mCurrentPath.lastIndexOf("/") + 1);
        if (TextUtils.isEmpty(title)) {
            title = "\u624b\u673a\u5907\u4efd";
        }
        actionBar.setTitle(title);
    }

    @Override
    protected void afterActivityCreated() {
        init();
    }

    private void init() {
        // The first request allows the cache and sends no hash; isCreated true makes the result
        // handler scroll to the first data row below the header.
        mHomeList.setRefreshing();
        getFileList(getCurrentPath(), true, null, true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        ActionBar actionBar = getActionBar();
        if (!hidden) {
            if (isRootDirectory()) {
                setStandardActionBarNavigation(false);
                updateActionBarTitle();
            } else {
                setStandardActionBarNavigation(true);
                actionBar.setTitle(mCurrentPath.substring(mCurrentPath.lastIndexOf("/") + 1, mCurrentPath.length()));
            }
            if (mSelectedItemPos != TYPE_INFO_EMPTY_FOLDER) {
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } else {
            setStandardActionBarNavigation(false);
            mDiskListAdapter.dismissPopupWindow();
            Logger.d(TAG, "onHiddenChanged");
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onFragmentHide() {
        super.onFragmentHide();
        isHided = true;
        UserReport.onPause(getActivity(), "vdisk_view_duration");
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        isHided = false;
        UserReport.onResume(getActivity(), "vdisk_view_duration");
        if (mSelectedItemPos != TYPE_INFO_EMPTY_FOLDER) {
            getActionBar().setLogo(R.drawable.home_up_blank_icon);
            getActionBar().setDisplayShowHomeEnabled(true);
        } else {
            getActionBar().setLogo(new ColorDrawable(0));
        }

    }

    /**
     * Registered on the activity, so onDestroy must unregister through the same activity while
     * still attached.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.DELETE_LOCAL_FILE_ACTION);
        filter.addAction("com.sina.weipan.action.SAVE_TO_VDISK_SUCCESS_ACTION");
        filter.addAction(Constants.ACTION_MAKE_DIR_SUCCEED);
        getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * Reacts to three actions: an external save adds the saved entry, a local delete re-queries
     * downloaded files to refresh the local markers, and a created folder is shown if it was made
     * in the current folder.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.sina.weipan.action.SAVE_TO_VDISK_SUCCESS_ACTION")) {
                // Suppresses the pending second fetch so the entry added here is not wiped by a
                // reload that may not include it yet.
                mNeedTwiceRefresh = false;
                VDiskAPI.VDiskEntry vDiskEntry = (VDiskAPI.VDiskEntry) intent.getParcelableExtra("entry");
                addEntryFromOuter(vDiskEntry);
            } else if (action.equals(Constants.DELETE_LOCAL_FILE_ACTION)) {
                VDiskEngine.getInstance(getActivity()).getLocalFiles(BackupFileFragment.this, REQUEST_GET_DOWNLOADED_FILE, "download", null);

            } else if (action.equals(Constants.ACTION_MAKE_DIR_SUCCEED)) {
                // Unlike the other action, this one reads a Serializable from the extras. The
                // folder is inserted at index 0 of both lists, so it appears on top without a
                // sort.
                VDiskAPI.VDiskEntry vDiskEntry = (VDiskAPI.VDiskEntry) intent.getExtras().getSerializable("folder");
                String parentPath = intent.getExtras().getString("parentPath");
                if (getCurrentPath().equals(parentPath)) {
                    mCurrentDataItems.add(0, new FileListElt(vDiskEntry));
                    mVDiskDataList.add(0, new FileListElt(vDiskEntry));
                    notifyFileListChanged();
                    // 保证新建的文件夹显示
                    mActualHomeList.setSelection(0);
                }
            }
        }
    };

    /**
     * Wires the dialog, the progress bar and the list, with its refresh, click and long-click
     * listeners; mContentView must already be inflated.
     */
    private void initViews() {
        mAdjustView = mContentView.findViewById(R.id.view_adjust);

        // Theme mode value 2 selects a dialog created with the dialog style; any other mode uses
        // the default style.
        if (Prefs.getThemeModePrefs(getActivity()) == 2) {
            mBatchingDialog = new ProgressDialog(getActivity(), R.style.dialog);
        } else {
            mBatchingDialog = new ProgressDialog(getActivity());
        }
        mBatchingDialog.setOnCancelListener(this);
        mBatchingDialog.setCanceledOnTouchOutside(false);

        mBatchingDialog.setMessage(getString(R.string.batch_delete_loading));

        mRoot = mContentView.findViewById(R.id.root);
        mProgressBar = (ProgressBar) mContentView.findViewById(R.id.progressBar);
        mHomeList = (PullToRefreshListView) mContentView.findViewById(R.id.list);
        mHomeList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With a network, the refresh skips the cache and sends the current folder's hash
                // so the server can answer 304 when nothing changed. Without one,
                // onRefreshComplete must still be called or the pull spinner keeps running.
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    mNeedTwiceRefresh = false;
                    getFileList(getCurrentPath(), false, mCurrentEntry == null ? null : mCurrentEntry.hash, false);
                } else {
                    Utils.showToastString(getActivity(), getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
                    mHomeList.onRefreshComplete();
                }
            }
        });
        mActualHomeList = mHomeList.getRefreshableView();
        mActualHomeList.setItemsCanFocus(false);
        mActualHomeList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        mActualHomeList.setFastScrollEnabled(false);
        mActualHomeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long l) {
                try {
                    Logger.i(TAG, "position = " + position);
                    // The header row shifts positions by one: a tap on the first file arrives as 1
                    // and becomes index 0. A tap on the header gives -1, get throws, and the catch
                    // only logs it.
                    position--;
                    // Remembered so that back can scroll the restored parent listing to where it
                    // was.
                    mCurrentSelectPosition = mActualHomeList.getFirstVisiblePosition();
                    FileListElt fileEntryElt = mCurrentDataItems.get(position);
                    listItemClick(fileEntryElt, position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        mActualHomeList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Returning false leaves the long press unconsumed.
                return false;
            }

        });

    }

    /**
     * Any directory among the given entries disables the download-all button with grey icon and
     * text and returns true. Otherwise, an empty list included, the button is enabled and false is
     * returned.
     */
    private boolean updateDownloadAllButton(ArrayList<FileListElt> datas) {
        for (FileListElt f : datas) {
            if (f.entry.isDir) {
                mDownloadAllButton.setEnabled(false);
                ImageView image = (ImageView) mDownloadAllButton.findViewById(R.id.image);
                image.setImageResource(R.drawable.edit_download_disenable);
                TextView text = (TextView) mDownloadAllButton.findViewById(R.id.text);
                text.setTextColor(getResources().getColor(R.color.text_disable_color));
                return true;
            }
        }
        mDownloadAllButton.setEnabled(true);
        ImageView image = (ImageView) mDownloadAllButton.findViewById(R.id.image);
        image.setImageResource(R.drawable.option_popup_download);
        TextView text = (TextView) mDownloadAllButton.findViewById(R.id.text);
        text.setTextColor(getResources().getColor(R.color.white));
        return false;
    }

    /**
     * An activity opened directly on a non-root path counts as root while the stack is empty, so
     * back from there behaves as at the root.
     */
    private boolean isRootDirectory() {
        return mDirStack.isEmpty() || (getCurrentPath().equals(mRootPath));
    }

    @Override
    protected void notifyFileListChanged() {
        Logger.d(TAG, "notifyFileListChanged, size: " + mCurrentDataItems.size());
        mDiskListAdapter.notifyDataSetChanged();
    }

    /**
     * Acts only when nothing is shown: with no filter it shows the empty-folder view, and with any
     * category the no-such-category view. Exceptions are swallowed.
     */
    private void addCategoryEmptyView(int position) {

        boolean isEmpty = mCurrentDataItems.isEmpty();

        try {
            if (isEmpty) {
                if (position == TYPE_INFO_EMPTY_FOLDER) {
                    if (mCurrentPath.equals(mRootPath)) {
                        setEmptyView(TYPE_INFO_EMPTY_FOLDER);
                    } else {
                        setEmptyView(TYPE_INFO_EMPTY_FOLDER);
                    }
                } else {
                    setEmptyView(TYPE_INFO_NO_SUCH_CATEGORY);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Dismisses the batching dialog only if it is still showing, then drops the selection.
     */
    private void clearSelectedData() {
        if (mBatchingDialog != null && mBatchingDialog.isShowing()) {
            mBatchingDialog.dismiss();
        }
        mSelectedData.clear();
    }

    /**
     * The session bundle travels with the request and comes back in handleServiceResult: "path"
     * lets a late answer for a folder already left be dropped, and "parentPath" names the cache
     * entry to mark clean. A dirty cache mark for the path overrides useCache and forces a network
     * fetch.
     */
    private void getFileList(String path, boolean useCache, String hash, boolean isCreated) {
        Bundle session = new Bundle();
        session.putString("path", path);
        session.putString("parentPath", getCurrentPath());
        session.putBoolean("isCreated", isCreated);

        if (isFileListCacheDirty(getActivity(), path)) {
            useCache = false;
        }
        Logger.d(TAG, "useCache: " + useCache + ", hash: " + hash);
        VDiskEngine.getInstance(getActivity()).getFileList(this, REQUEST_GET_FILE_LIST, path, useCache, hash, session);
    }

    private void handleGetFileListSuccess(ArrayList<FileListElt> datas, Bundle session) {
        String path = session.getString("path");
        // The user has moved to another folder since the request, so the answer is ignored apart
        // from hiding the progress bar.
        if (!getCurrentPath().equals(path)) {
            mProgressBar.setVisibility(View.GONE);
            return;
        }

        // Every element carries the folder's own entry as parentEntry; its hash is sent with later
        // refreshes. An empty answer keeps the previous mCurrentEntry.
        if (!datas.isEmpty()) {
            mCurrentEntry = datas.get(0).parentEntry;
            Logger.d(TAG, "update hash: " + mCurrentEntry.hash);
        }

        mCurrentDataItems.clear();
        mCurrentDataItems.addAll(datas);
        mVDiskDataList.clear();
        mVDiskDataList.addAll(datas);

        // With no user id only the progress bar is hidden, and with no mounted SD card nothing
        // further happens. Otherwise an empty folder shows the empty view, and a non-empty one
        // asks for the downloaded files, continuing in handleGetDownloadedFileSuccess.
        if (TextUtils.isEmpty(User.getUid(getActivity()))) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            if (Utils.isMountSdCard(getActivity())) {
                if (mCurrentDataItems == null || mCurrentDataItems.isEmpty()) {
                    notifyFileListChanged();
                    Logger.d(TAG, "mcurrent path-->" + mCurrentPath);
                    if (mCurrentPath.equals(mRootPath)) {
                        setEmptyView(TYPE_INFO_EMPTY_FOLDER);
                    } else {
                        setEmptyView(TYPE_INFO_EMPTY_FOLDER);
                    }
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    VDiskEngine.getInstance(getActivity()).getLocalFiles(BackupFileFragment.this, REQUEST_GET_DOWNLOADED_FILE, "download", null);
                }
            }
        }
    }

    /**
     * Marks which listed files exist locally, then may refetch. For example, enterFolder sets the
     * flag, a cached list arrives, local files arrive and clear the flag, and a fresh fetch with
     * the hash follows. Its answer, or a 304 that re-queries local files, finds the flag false and
     * stops.
     */
    private void handleGetDownloadedFileSuccess(Object data) {
        refreshLocalExists(data, true);
        Context activity = getActivity();
        if (activity != null && NetworkUtil.isNetworkAvailable(activity) && mNeedTwiceRefresh) {
            mNeedTwiceRefresh = false;
            getFileList(getCurrentPath(), false, mCurrentEntry == null ? null : mCurrentEntry.hash, false);
        }
    }

    @Override
    public boolean onBackPressed() {
        Logger.d(TAG, "homeBackAction_backpressed");
        return homeBackAction();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance().removeDownloadStatusListener(mDownloadStatusListener);
        UploadManager.getInstance(getActivity()).unregiserObserver(mUploadStatusListener);
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * Returns "" for the root and otherwise keeps the trailing slash: "/a/b/c.txt" gives "/a/b/".
     * A path without '/' gives "", because lastIndexOf returns -1 and substring(0, 0) is empty.
     */
    public String parentPath(String path) {
        if (path.equals(mRootPath)) {
            return "";
        }
        return path.substring(0, path.lastIndexOf('/') + 1);
    }

    /**
     * Stores the entry in the local database, and a failed insert marks the parent's cache dirty
     * so the next listing of that folder goes to the network. The entry is shown only when its
     * parent equals the current path after both pass through Utils.removePathLastSlice.
     */
    private void addEntryFromOuter(VDiskAPI.VDiskEntry vDiskEntry) {
        boolean insertVdiskEntry = VDiskDB.getInstance(getActivity()).insertVdiskEntry(vDiskEntry);
        Logger.d(TAG, "UploadManager onSuccess insertVdiskEntry success: " + insertVdiskEntry);
        if (!insertVdiskEntry) {
            markFileListCacheIsDirty(getActivity(), parentPath(vDiskEntry.path), true);
        }
        if (vDiskEntry.path != null && Utils.removePathLastSlice(vDiskEntry.parentPath()).equals(Utils.removePathLastSlice(getCurrentPath()))) {
            // The row is first added to mCurrentDataItems, but switchDataCategory then rebuilds
            // that list from mVDiskDataList under the active filter. The sort is applied to the
            // shown list only, so the full list keeps the new entry at its end.
            FileListElt elt = new FileListElt(vDiskEntry);
            // An equal element is removed first so that an overwritten file replaces its old row
            // instead of appearing twice in the displayed or the full list.
            if (mCurrentDataItems.contains(elt)) {
                mCurrentDataItems.remove(elt);
            }
            mVDiskDataList.remove(elt);
            mCurrentDataItems.add(elt);
            mVDiskDataList.add(elt);
            switchDataCategory(false);
            sortEntryList(mCurrentDataItems, 1);
            notifyFileListChanged();
        }
    }

    /**
     * Clears and refills the shown list from the full list. Each non-zero category skips
     * directories and keeps files whose name passes the matching TypeUtils test, and an index
     * outside 0 to 5 leaves the list empty.
     */
    private void switchDataCategory(boolean isNoNetwork) {
        mCurrentDataItems.clear();
        switch (mSelectedItemPos) {
            case TYPE_INFO_EMPTY_FOLDER:
                mCurrentDataItems.addAll(mVDiskDataList);
                break;
            case TYPE_INFO_EMPTY_FILE:
                for (FileListElt fileListElt : mVDiskDataList) {
                    if (!fileListElt.entry.isDir) {
                        if (TypeUtils.isImage(fileListElt.name)) {
                            mCurrentDataItems.add(fileListElt);
                        }
                    }
                }
                break;
            case TYPE_INFO_NO_NETWORK:
                for (FileListElt fileListElt : mVDiskDataList) {
                    if (!fileListElt.entry.isDir) {
                        if (TypeUtils.isVideo(fileListElt.name)) {
                            mCurrentDataItems.add(fileListElt);
                        }
                    }
                }
                break;
            case TYPE_INFO_NO_SUCH_CATEGORY:
                for (FileListElt fileListElt : mVDiskDataList) {
                    if (!fileListElt.entry.isDir) {
                        if (TypeUtils.isMusic(fileListElt.name)) {
                            mCurrentDataItems.add(fileListElt);
                        }
                    }
                }
                break;
            case 4:
                for (FileListElt fileListElt : mVDiskDataList) {
                    if (!fileListElt.entry.isDir) {
                        if (TypeUtils.isDocument(fileListElt.name)) {
                            mCurrentDataItems.add(fileListElt);
                        }
                    }
                }
                break;
            case 5:
                for (FileListElt fileListElt : mVDiskDataList) {
                    if (!fileListElt.entry.isDir) {
                        if (TypeUtils.isOthers(fileListElt.name)) {
                            mCurrentDataItems.add(fileListElt);
                        }
                    }
                }
                break;
        }
        notifyFileListChanged();
        // After a no-network error the caller passes true so the category empty view does not
        // replace the no-network view.
        if (!isNoNetwork) {
            addCategoryEmptyView(mSelectedItemPos);
        }
    }

    /**
     * Four cases: root with no filter finishes the activity and returns false; root with a filter
     * clears the filter and restores the title; a subfolder with a filter clears the filter only;
     * a subfolder with no filter pops one folder through back.
     */
    private boolean homeBackAction() {
        setStandardActionBarNavigation(true);
        ActionBar actionBar = getActionBar();
        if (isRootDirectory()) {
            Logger.d(TAG, "isRootDirectory");
            setStandardActionBarNavigation(false);
            if (mSelectedItemPos == TYPE_INFO_EMPTY_FOLDER) {
                Logger.d(TAG, "mSelectedItemPos = 0");
                getActivity().finish();
                return false;
            } else {
                Logger.d(TAG, "mSelectedItemPos != 0");
                mSelectedItemPos = TYPE_INFO_EMPTY_FOLDER;
                updateActionBarTitle();

                switchDataCategory(false);
            }
        } else {
            if (mSelectedItemPos != TYPE_INFO_EMPTY_FOLDER) {
                mSelectedItemPos = TYPE_INFO_EMPTY_FOLDER;
                actionBar.setTitle(mCurrentPath.substring(mCurrentPath.lastIndexOf("/") + 1, mCurrentPath.length()));
                setStandardActionBarNavigation(true);
                switchDataCategory(false);
            } else {
                // Reached only when isRootDirectory is false, which needs a non-empty mDirStack,
                // so the pop in back has a record to take.
                back();
            }
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult_requestCode:" + requestCode + "_resultCode:" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_ACTIVITY_SHARE_OTHER) {
                Utils.showToastString(getActivity(), getString(R.string.share_other_succeed), Toast.LENGTH_SHORT);
            } else if (requestCode == BATCH_MOVE_REQUEST_CODE) {
                Logger.d(TAG, "requestCode:" + requestCode);
                UserReport.onEvent(getActivity(), "vdisk_edit_move", String.valueOf(mDirList.size()
                        + mFileList.size()));
                // Returns null when the result has no extras; then no move task starts and the
                // dialog was never shown.
                String mToPath = execBatchMoveOperation(data);
                if (mToPath != null) {
                    Bundle session = new Bundle();
                    session.putString("parentPath", getCurrentPath());
                    session.putInt("moveCount", mDirList.size() + mFileList.size());
                    mBatchMoveTask = VDiskEngine.getInstance(getActivity()).new BatchMoveTask(BackupFileFragment.this,
                            BATCH_MOVE_REQUEST_CODE, session, mDirList, mFileList, mCurrentPath, mToPath);
                    mBatchMoveTask.execute();
                }
            } else if (requestCode == REQUEST_DOWNLOAD_QUEUE_LIST) {
                // Each returned element is found in the shown list by indexOf, so by FileListElt
                // equality, and only its entry field is replaced, which updates sharing state
                // without reordering.
                @SuppressWarnings("unchecked")
                ArrayList<FileListElt> list = (ArrayList<FileListElt>) data
                        .getSerializableExtra("file_info_list");
                if (!list.isEmpty()) {
                    for (FileListElt f : list) {
                        Logger.i(TAG, "f.sharepublic - " + f.entry.share_status);
                        mCurrentDataItems.get(mCurrentDataItems.indexOf(f)).entry = f.entry;
                    }
                    notifyFileListChanged();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Creates the dialog if it is missing, with the same theme rule as initViews, and shows it
     * with the moving message before the move task runs.
     */
    private String execBatchMoveOperation(Intent data) {
        String toPath = null;
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            toPath = bundle.getString("path");
            if (mBatchingDialog == null) {
                if (Prefs.getThemeModePrefs(getActivity()) == 2) {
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

    @Override
    public void handleServiceResult(int requestCode, int errCode, Object data, Bundle session) {
        switch (requestCode) {
            case REQUEST_GET_FILE_LIST:
                boolean isNoNetwork = false;
                // Success marks the parent path's cache clean, sorts the list with mode 1 and
                // hands it to handleGetFileListSuccess.
                if (errCode == 0) {
                    String parentPath = session.getString("parentPath");
                    Logger.d(TAG, "parentPath: " + parentPath);
                    markFileListCacheIsDirty(getActivity(), Utils.removePathLastSlice(parentPath), false);
                    @SuppressWarnings("unchecked")
                    ArrayList<FileListElt> list = (ArrayList<FileListElt>) data;
                    sortEntryList(list, 1);
                    handleGetFileListSuccess(list, session);
                } else if (errCode == 304) {
                    Logger.d(TAG, "server 304. file list not modified.");
                    if (getActivity() != null) {
                        VDiskEngine.getInstance(getActivity()).getLocalFiles(BackupFileFragment.this, REQUEST_GET_DOWNLOADED_FILE, "download",
                                null);
                    }
                } else {
                    try {
                        Logger.d(TAG, "net error here");
                        // Any other error while a network is present is taken to mean the current
                        // folder is missing, and it is created under its parent: "/x/y" gives
                        // parent "/x" and name "y". The empty-folder view is shown meanwhile.
                        if (NetworkUtil.isNetworkAvailable(getActivity())) {
                            // 当前目录不存在时在服务器上创建它
                            String name = getCurrentPath().substring(getCurrentPath().lastIndexOf("/") + 1);
                            String parentPath = getCurrentPath().substring(0, getCurrentPath().lastIndexOf("/"));
                            Bundle bundle = new Bundle();
                            bundle.putString("parentPath", parentPath);
                            VDiskEngine.getInstance(getActivity()).makeDir(this, REQUEST_CREATE_DIRECTORY, parentPath, name, bundle);
                            setEmptyView(TYPE_INFO_EMPTY_FOLDER);
                        } else {
                            // Offline with nothing on screen, the error is shown and isNoNetwork
                            // keeps switchDataCategory from replacing the no-network view.
                            if (mCurrentDataItems.isEmpty()) {
                                VDiskException.toastErrMessage(getActivity(), errCode);
                                isNoNetwork = true;
                                setEmptyView(TYPE_INFO_NO_NETWORK);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs after each of the three outcomes: refilters, stops the pull spinner and,
                // for the first load, scrolls past the header rows to the first file.
                switchDataCategory(isNoNetwork);
                mHomeList.onRefreshComplete();
                Logger.d(TAG, "headerViews:" + mActualHomeList.getHeaderViewsCount());
                boolean isCreated = session.getBoolean("isCreated");
                if (isCreated) {
                    mActualHomeList.setSelection(mActualHomeList.getHeaderViewsCount());
                }

                Logger.d(TAG, "currentSelected:" + mActualHomeList.getFirstVisiblePosition());
                break;
            case REQUEST_GET_DOWNLOADED_FILE:
                if (errCode == 0) {
                    handleGetDownloadedFileSuccess(data);
                } else {
                    VDiskException.toastErrMessage(getActivity(), errCode);
                }
                break;
            case REQUEST_CREATE_DIRECTORY:
                // The new folder is inserted at the top only if the user is still in the folder it
                // was created in; the progress bar is hidden either way.
                if (errCode == 0) {
                    String parentPath = session.getString("parentPath");
                    Logger.d(TAG, "parentPath: " + parentPath);
                    if (getCurrentPath().equals(parentPath)) {
                        VDiskAPI.VDiskEntry vDiskEntry = (VDiskAPI.VDiskEntry) data;
                        mCurrentDataItems.add(0, new FileListElt(vDiskEntry));
                        mVDiskDataList.add(0, new FileListElt(vDiskEntry));
                        notifyFileListChanged();
                        mActualHomeList.setSelection(0);
                    }
                } else {
                    if (getActivity() != null) {
                        VDiskException.toastErrMessage(getActivity(), errCode);
                    }
                }
                mProgressBar.setVisibility(View.GONE);
                break;
            case REQUEST_MOVE:
                handleRequestMove(requestCode, errCode, data, session, false);
                break;
            case REQUEST_RENAME:
                handleRequestRename(requestCode, errCode, data, session);
                break;
            case REQUEST_DEL_FILE:
                handleRequestDelFile(requestCode, errCode, data, session);
                break;
            case REQUEST_SHARE_LINK:
                handleRequestShareLink(requestCode, errCode, data, session);
                break;
            // The toast depends on how many entries the server reports deleted against the
            // requested count: with 5 requested, 5 gives the success text, 0 the all-failed text
            // and 3 the partial text. hasCurrentPath always returns true, so the rows are removed
            // only when the current path matches.
            case REQUEST_BATCH_DELETE:
                if (errCode == 0 && data != null) {
                    String parentPath = session.getString("parentPath");
                    int deleteCount = session.getInt("deleteCount");
                    Logger.d(TAG, "parentPath: " + parentPath);
                    Logger.d(TAG, "deleteCount: " + deleteCount);
                    VDiskEngine.BatchDeleteResult result = (VDiskEngine.BatchDeleteResult) data;
                    Logger.d(TAG, "BatchDeleteResult: errFileNames: " + result.errFileNames.size() + ", errFileNames: "
                            + result.errFileNames.size() + ", deletedEntries: " + result.deletedEntries.size());
                    if (result.deletedEntries.size() >= deleteCount) {
                        Utils.showToast(getActivity(), R.string.batch_delete_toast, Toast.LENGTH_SHORT);
                    } else if (result.deletedEntries.isEmpty()) {
                        Utils.showToast(getActivity(), R.string.batch_delete_all_failed_toast, Toast.LENGTH_SHORT);
                    } else {
                        Utils.showToast(getActivity(), R.string.batch_delete_failed_toast, Toast.LENGTH_SHORT);
                    }
                    if (!hasCurrentPath() || getCurrentPath().equals(Utils.removePathLastSlice(parentPath))) {
                        try {
                            List<FileListElt> deletedEntries = new ArrayList<FileListElt>();
                            for (VDiskAPI.VDiskEntry entry : result.deletedEntries) {
                                deletedEntries.add(new FileListElt(entry));
                            }
                            Logger.d(TAG, "mCurrentDataItems before removeAll: " + mCurrentDataItems.size());
                            Logger.d(TAG, "mCurrentDataItems before result: " + result.deletedEntries.size());
                            // Removal relies on FileListElt equality between freshly built
                            // elements and the listed ones, applied to both the shown and the full
                            // list.
                            mCurrentDataItems.removeAll(deletedEntries);
                            Logger.d(TAG, "mCurrentDataItems after removeAll: " + mCurrentDataItems.size());
                            mVDiskDataList.removeAll(deletedEntries);
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                        notifyFileListChanged();
                    }
                } else {
                    VDiskException.toastErrMessage(getActivity(), errCode);
                }
                // The dialog is dismissed whether the delete succeeded or not.
                if (mBatchingDialog != null) {
                    mBatchingDialog.dismiss();
                }
                break;
            // Only the dialog is handled here; the base class receives this result through the
            // super call after the switch.
            case BATCH_MOVE_REQUEST_CODE:
                if (mBatchingDialog != null) {
                    mBatchingDialog.dismiss();
                }
                break;

            // 下载队列
            case REQUEST_DOWNLOAD_QUEUE_LIST:
                if (errCode == 0 && getActivity() != null) {
                    @SuppressWarnings("unchecked")
                    List<DownloadEntry> list = (List<DownloadEntry>) data;
                    Logger.d(TAG, "REQUEST_DOWNLOAD_QUEUE_LIST size: " + list.size());

                    DownloadEntry workingEntry = null;
                    List<DownloadEntry> waittingEntries = new ArrayList<DownloadEntry>();
                    for (DownloadEntry downloadEntry : list) {
                        Logger.d(TAG, "REQUEST_DOWNLOAD_QUEUE_LIST state: " + downloadEntry.state);
                        if (!TextUtils.isEmpty(downloadEntry.state)
                                && (String.valueOf(1).equals(downloadEntry.state) || String
                                        .valueOf(2).equals(downloadEntry.state))) {
                            Logger.d(TAG, "REQUEST_DOWNLOAD_QUEUE_LIST addEntry: " + downloadEntry.toString());
                            if (String.valueOf(1).equals(downloadEntry.state)) {
                                workingEntry = downloadEntry;
                            } else {
                                waittingEntries.add(downloadEntry);
                            }
                        }
                    }
                    Logger.d(TAG, "REQUEST_DOWNLOAD_QUEUE_LIST workingEntry: " + workingEntry);
                    Logger.d(TAG, "REQUEST_DOWNLOAD_QUEUE_LIST waitingEntries: " + waittingEntries.size());
                    if (workingEntry != null) {
                        DownloadManager.getInstance().getDownloadQueue().add(workingEntry);
                    }
                    DownloadManager.getInstance().getDownloadQueue().addAll(waittingEntries);

                    if (!DownloadManager.getInstance().getDownloadQueue().isEmpty()) {
                        DownloadEntry downloadEntry = DownloadManager.getInstance().getDownloadQueue()
                                .getFirst();
                        new DownloadAsyncTask(getActivity(), downloadEntry, VDiskDB.getInstance(getActivity()), false)
                                .execute();
                    }
                }
                break;
            // 查询已上传未完成的任务
            case REQUEST_TRANSFER_UPLOAD_LIST:
                if (getActivity() != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<UploadTask> uploadTaskList = (ArrayList<UploadTask>) data;
                    ArrayList<UploadTask> errorList = new ArrayList<UploadTask>();
                    boolean isInit = UploadManager.getInstance(getActivity()).isEmpty();
                    for (UploadTask uploadTask : uploadTaskList) {

                        if (uploadTask.state != null
                                && Integer.parseInt(uploadTask.state) != 4
                                && Integer.parseInt(uploadTask.state) != 9) {
                            UploadManager.getInstance(getActivity()).addUploadQueue(uploadTask);
                            UploadManager.getInstance(getActivity()).startUploadFileInit(isInit);// 激活上传线程
                        } else {
                            if (uploadTask.state != null
                                    && Integer.parseInt(uploadTask.state) == 4) {
                                errorList.add(uploadTask);
                            }
                        }
                    }
                    // The failure notification replaces the current one only when nothing was left
                    // to upload and at least one task had state 4.
                    if (UploadManager.getInstance(getActivity()).isEmpty()) {
                        int failedCount = errorList.size();
                        if (failedCount != 0) {
                            MainActivity.cancelNotification(getActivity());
                            MainActivity.showUploadNotify(getActivity(), failedCount);
                        }

                    }
                }
                break;

            // When the server's version name matches the installed one, ignoring case, the install
            // preferences are wiped and only the version code and the statistics flag are written
            // back.
            case REQUEST_DO_STATISTICS:
                if (errCode == 0) {
                    VDiskAPI.StatisticsEntry se = (VDiskAPI.StatisticsEntry) data;
                    String strVersionName = Version.getVerName(getActivity());
                    if (se.mVersionName.equalsIgnoreCase(strVersionName)) {
                        SharedPreferences sp_install = getActivity().getSharedPreferences(Constants.INSTALL_PREFS, Context.MODE_PRIVATE);
                        String strVersionCode = String.valueOf(Version.getVerCode(getActivity()));
                        SharedPreferences.Editor editor = sp_install.edit();
                        editor.clear();
                        editor.putString(Constants.PREFS_VERSION_CODE, strVersionCode);
                        editor.putBoolean(Constants.PREFS_STATISTICS_FLAG, true);
                        editor.commit();
                    }
                }
                break;
        }

        super.handleServiceResult(requestCode, errCode, data, session);
    }

    @Override
    protected String getCurrentPath() {
        Logger.d(TAG, "getCurrentPath: " + mCurrentPath);
        return mCurrentPath;
    }

    @Override
    protected void enterFolder(FileListElt ele) {
        resetListAsyncTask();
        mNeedTwiceRefresh = true;
        mHomeList.setRefreshing();
        mActualHomeList.setEmptyView(null);
        mSelectedItemPos = TYPE_INFO_EMPTY_FOLDER;
        Logger.d(TAG, "recorder.list, mCurrentDataItems: " + mCurrentDataItems.size() + ", mCurrentPath: "
                + mCurrentPath);
        mDirStack.push(new Recorder(mCurrentPath, new LinkedList<FileListElt>(mVDiskDataList)));
        mCurrentPath = ele.entry.path;

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(mCurrentPath.substring(mCurrentPath.lastIndexOf("/") + 1, mCurrentPath.length()));
        mVDiskDataList.clear();
        mCurrentDataItems.clear();
        notifyFileListChanged();
        getFileList(ele.entry.path, true, null, false);
    }

    @Override
    protected void back() {
        resetListAsyncTask();
        Recorder recorder = mDirStack.pop();
        Logger.d(TAG, "recorder.list: " + recorder.list.size() + ", path: " + recorder.path);
        mCurrentPath = recorder.path;
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(mCurrentPath.substring(mCurrentPath.lastIndexOf("/") + 1, mCurrentPath.length()));
        // At the root the fixed title and a transparent logo replace the segment title set just
        // above.
        if (isRootDirectory()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            updateActionBarTitle();
            actionBar.setLogo(new ColorDrawable(0));
        }
        mSelectedData.clear();
        mSelectedItemPos = TYPE_INFO_EMPTY_FOLDER;
        mVDiskDataList.clear();
        mVDiskDataList.addAll(recorder.list);
        mCurrentDataItems.clear();
        mCurrentDataItems.addAll(recorder.list);
        mHomeList.onRefreshComplete();
        notifyFileListChanged();
        Logger.d("position", "position:" + mCurrentSelectPosition);
        mActualHomeList.setSelection(mCurrentSelectPosition);
        if (mProgressBar != null && mProgressBar.isShown()) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean hasCurrentPath() {
        return true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.d(TAG, "batch cancel");
        if (mCurrentBatchDeleteVDiskTask != null) {
            mCurrentBatchDeleteVDiskTask.cancel();
            Utils.showToast(getActivity(), R.string.request_canceled, Toast.LENGTH_SHORT);
        }
        if (mBatchMoveTask != null) {
            clearSelectedData();
            mBatchMoveTask.cancelBatchMove();
        }
    }

    /**
     * Puts the bar in standard navigation with the home icon hidden and the title shown; value
     * controls only the up arrow.
     */
    private void setStandardActionBarNavigation(boolean value) {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(value);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        Logger.d(TAG, "Selected: " + itemPosition);

        mSelectedItemPos = itemPosition + 1;
        switchDataCategory(false);
        return true;
    }

    /**
     * Snapshot of a folder left by enterFolder: its path and the full listing at that moment.
     */
    private class Recorder {
        public String path;
        public LinkedList<FileListElt> list;

        public Recorder(String path, LinkedList<FileListElt> list) {
            this.path = path;
            this.list = list;
        }
    }

    /**
     * Adapter over a list of category names, drawing each as a text row and reusing convertView
     * when the list offers one.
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
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.header_category_list_item, null);
            }
            TextView name = (TextView) convertView.findViewById(R.id.name);
            name.setText(getItem(position));
            return convertView;
        }
    }

    /**
     * Returns without effect once detached. The first call inflates the view, hides it, makes a
     * tap retry a non-cached fetch when a network is present, and adds it to the list's parent.
     * Each call then sets the icon, from a theme attribute, and the texts for the given type.
     */
    private void setEmptyView(int type) {
        if (getActivity() == null) {
            return;
        }
        if (mEmptyView == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mEmptyView = inflater.inflate(R.layout.vdisk_error_info_view, null);
            mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mEmptyView.setVisibility(View.GONE);
            mEmptyView.findViewById(R.id.ll_vdisk_error_info).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (NetworkUtil.isNetworkAvailable(getActivity())) {
                        mHomeList.setRefreshing();
                        getFileList(getCurrentPath(), false, mCurrentEntry == null ? null : mCurrentEntry.hash, false);
                    } else {
                        Utils.showToastString(getActivity(), getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
                    }
                }
            });
            ((ViewGroup) mActualHomeList.getParent()).addView(mEmptyView);
        }
        Logger.d(TAG, "empty view type-->" + type);
        ImageView ivIcon = (ImageView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_icon);
        TextView tvTitle = (TextView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_title);
        TextView tvSubTitle1 = (TextView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_subtitle1);
        TextView tvSubTitle2 = (TextView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_subtitle2);
        switch (type) {
            case TYPE_INFO_EMPTY_FOLDER:
                ivIcon.setImageResource(Utils.getResIdFromAttribute(getActivity(), R.attr.super_man_empty_folder));
                tvTitle.setVisibility(View.VISIBLE);
                tvSubTitle1.setVisibility(View.VISIBLE);
                tvSubTitle2.setVisibility(View.GONE);
                tvTitle.setText(R.string.tv_vdisk_error_info_title_empty_folder);
                tvSubTitle1.setText(R.string.tv_vdisk_error_info_subtitle_empty_folder);
                break;
            case TYPE_INFO_EMPTY_FILE:
                ivIcon.setImageResource(Utils.getResIdFromAttribute(getActivity(), R.attr.super_man_empty));
                tvTitle.setVisibility(View.VISIBLE);
                tvSubTitle1.setVisibility(View.VISIBLE);
                tvSubTitle2.setVisibility(View.VISIBLE);
                tvTitle.setText(R.string.tv_vdisk_error_info_title_empty_file);
                tvSubTitle1.setText(R.string.tv_vdisk_error_info_subtitle1_empty_file);
                tvSubTitle2.setText(R.string.tv_vdisk_error_info_subtitle2_empty_file);
                break;
            case TYPE_INFO_NO_NETWORK:
                ivIcon.setImageResource(Utils.getResIdFromAttribute(getActivity(), R.attr.super_man_no_network));
                tvTitle.setVisibility(View.VISIBLE);
                tvSubTitle1.setVisibility(View.GONE);
                tvSubTitle2.setVisibility(View.GONE);
                tvTitle.setText(R.string.tv_vdisk_error_info_title_no_network);
                break;
            case TYPE_INFO_NO_SUCH_CATEGORY:
                ivIcon.setImageResource(Utils.getResIdFromAttribute(getActivity(), R.attr.super_man_empty));
                tvTitle.setVisibility(View.VISIBLE);
                tvSubTitle1.setVisibility(View.GONE);
                tvSubTitle2.setVisibility(View.GONE);
                tvTitle.setText(R.string.tv_vdisk_error_info_title_no_such_category);
                break;

        }
        // A ListView given an empty view shows that view while its adapter is empty and hides it
        // otherwise, so this also decides when the message appears.
        mActualHomeList.setEmptyView(mEmptyView);
    }

}
