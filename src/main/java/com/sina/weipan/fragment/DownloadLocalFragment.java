/*
 * Lists the files already downloaded to local storage, lets the user sort, open, star, move and
 * delete them, and offers a multi-select edit mode for deleting several at once. Loading starts in
 * onActivityCreated with an asynchronous VDiskEngine request whose answer arrives in
 * handleServiceResult and fills DownloadAdapter; finished downloads reported by DownloadManager
 * are added to the same list. DownloadAdapter owns the list and re-sorts it inside every
 * notifyDataSetChanged, using the sort mode held in the fragment field type and saved in shared
 * preferences. Edit mode exists exactly while mActionMode is non-null, and the adapter reads that
 * field to decide whether rows show checkboxes or a dropdown button. Several UI steps need the
 * option menu items found in onCreateOptionsMenu before edit mode is entered or left.
 */
package com.sina.weipan.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.emilsjolander.components.stickylistheaders.WrapperView;
import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.activity.DownloadTabFragment;
import com.sina.weipan.activity.FileExplorerChooserActivity;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.domain.LocalFileInfo;
import com.sina.weipan.server.DownloadManager;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.BitmapUtils;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.PopupWindowUtils;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.fileapi.FileUtils;
import com.sina.weipan.util.image.ImageCache;
import com.sina.weipan.util.image.ImageFetcher;
import com.sina.weipan.view.DownloadTaskItemView;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.exception.VDiskException;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DownloadLocalFragment extends DonwloadBaseFragment implements VDFetchDataEventHandler, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = DownloadLocalFragment.class.getSimpleName();
    /**
     * Public constant that nothing in this fragment reads.
     */
    public static final int NOTIFY_ID = 0;
    /**
     * Request code passed to VDiskEngine.getLocalFiles and matched in handleServiceResult to
     * recognise the list of downloaded files.
     */
    private static final int REQUEST_GET_DOWNLOADED_FILE = 1;
    private static final int REQUEST_GET_DOWNLOAD_LIST = 0;
    /**
     * Shared by every instance. When it is true, the next onHiddenChanged that makes the fragment
     * visible starts a fresh load and sets it back to false.
     */
    public static boolean sDownloadListDataNeedReload = false;

    private DownloadAdapter mDownloadAdapter;
    private ListView mListView;
    private LinearLayout mEmptyView;
    private ProgressBar mLoading;
    /**
     * Keeps the list current while the fragment lives: it is registered in onCreate and removed in
     * onDestroy, so it is never left attached to the DownloadManager singleton after the fragment
     * is gone.
     */
    DownloadManager.DownloadStatusListener mDownloadStatusListener = new DownloadManager.SimpleDownloadStatusListener() {
        // Adds the finished file to the front of the backing list only if an equal LocalFileInfo
        // is not already there and the file exists on disk. The index 0 is not final, because
        // notifyDataSetChanged then re-sorts the whole list by the current mode.
        @Override
        public void onFinish(DownloadEntry downloadEntry) {
            Logger.d(TAG, "onFinish: " + downloadEntry.pathOrCopyRef + ", exists: " + new File(downloadEntry.localPath).exists());
            LocalFileInfo localFileInfo = LocalFileInfo.valueOf(downloadEntry);
            if (!mDownloadAdapter.getLocalList().contains(localFileInfo)) {
                File file = new File(localFileInfo.path);
                if (file.exists()) {
                    mDownloadAdapter.getLocalList().add(0, localFileInfo);
                }
            }
            mDownloadAdapter.notifyDataSetChanged();
            updateListView();
        }
    };

    public static DonwloadBaseFragment newInstance(DownloadTabFragment fragment) {
        return new DownloadLocalFragment();
    }

    /**
     * Builds the adapter before any view exists so onCreateView can bind it straight away, starts
     * the view-duration report, and restores the saved sort mode. If nothing has been saved, the
     * default of type (0, open order) stays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate");
        setHasOptionsMenu(true);

        mDownloadAdapter = new DownloadAdapter(getActivity());
        DownloadManager.getInstance().addDownloadStatusListener(mDownloadStatusListener);
        UserReport.onResume(getActivity(), "download_view_duration");
        SharedPreferences sp = getActivity().getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
        // Reads the same preference key that sortByType writes.
        type = sp.getInt("download-sort-new", type);

        isCreated = true;
    }

    private void updateActionBar() {
        ActionBar actionBar = getSherlockActivity().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.offline_label);
    }

    /**
     * Runs each time the tab is shown: it resets the action bar to the non-edit layout and
     * restarts the duration report that onFragmentHide pauses.
     */
    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        updateActionBar();
        UserReport.onResume(getActivity(), "download_view_duration");
    }

    /**
     * Leaves edit mode and closes any open row popup, so neither stays on screen after switching
     * tabs.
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
     * Scrolls the list to its first row before passing on to the base class.
     */
    @Override
    public void setSubSelectionListener() {
        mListView.setSelection(0);
        super.setSubSelectionListener();
    }

    /**
     * While edit mode is on, Back only leaves edit mode and reports the event as handled;
     * otherwise the base class decides.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance().removeDownloadStatusListener(mDownloadStatusListener);
    }

    /**
     * Inflates the list layout, attaches the adapter and both click listeners, and fills the
     * empty-state view with its download-specific icon and texts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.frag_download_local, container, false);
        mListView = (ListView) view.findViewById(R.id.list);
        mListView.setAdapter(mDownloadAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        mEmptyView = (LinearLayout) view.findViewById(R.id.empty);
        ((ImageView)view.findViewById(R.id.iv_vdisk_error_info_icon)).setImageResource(Utils.getResIdFromAttribute(
                getActivity(), R.attr.superman_download));
        ((TextView)view.findViewById(R.id.iv_vdisk_error_info_subtitle1)).setText(R.string.tv_vdisk_error_info_subtitle_dowload_empty);
        ((TextView)view.findViewById(R.id.iv_vdisk_error_info_title)).setText(R.string.tv_vdisk_error_info_title_dowload_empty);
        // The empty view stays hidden and is not attached to the list until onInitDone, so the
        // empty state does not appear while the first load is running.
        mEmptyView.setVisibility(View.GONE);

        mLoading = (ProgressBar) view.findViewById(R.id.loading);

        return view;
    }

    private void updateListView() {
        updateListView(true);
    }

    private void updateListView(boolean resetSpeedShow) {
    }

    /**
     * Without a mounted SD card it shows a toast and ends the loading state at once, leaving the
     * list empty. Otherwise it asks VDiskEngine for the local files, and the answer comes back in
     * handleServiceResult.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d(TAG, "onActivityCreated");

        if (!Utils.isMountSdCard(getActivity())) {
            Utils.showToast(getActivity(), R.string.please_insert_sdcard, Toast.LENGTH_LONG);
            onInitDone();
        } else {
            VDiskEngine fdservice = VDiskEngine.getInstance(getActivity());
            fdservice.getLocalFiles(this, REQUEST_GET_DOWNLOADED_FILE, "download",
                    null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * On becoming visible it re-sorts and redraws rows so changes made while hidden show up. If
     * sDownloadListDataNeedReload is set it shows the spinner and asks for a full reload, clearing
     * the flag so only one reload is requested.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mDownloadAdapter.notifyDataSetChanged();
            updateListView();
            if (sDownloadListDataNeedReload) {
                mLoading.setVisibility(View.VISIBLE);
                VDiskEngine fdservice = VDiskEngine.getInstance(getActivity());
                fdservice.getLocalFiles(this, REQUEST_GET_DOWNLOADED_FILE, "download",
                        null);
                sDownloadListDataNeedReload = false;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    MenuItem mMenuEdit;
    MenuItem mMenuSort;
    MenuItem mMenuEditSelectAll;

    /**
     * No menu is inflated here; the items are only looked up in the menu built by the host.
     * startActionMode, onDestroyActionMode and updateActionMenuSelectAllTitle use these fields
     * without a null check, so those items must be found here first.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.d(TAG, "onCreateOptionsMenu");
        mMenuEdit = menu.findItem(R.id.edit);
        mMenuSort = menu.findItem(R.id.sort);
        mMenuEditSelectAll = menu.findItem(R.id.edit_select_all);
    }

    /**
     * Entering edit mode twice is ignored because a non-null mActionMode means edit mode is
     * already on. The callback is called directly with null arguments instead of through an action
     * bar, and the final notify redraws rows so checkboxes replace the dropdown buttons.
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
     * Sorts in place with cmpOpen; any exception is printed and swallowed so the adapter refresh
     * still goes on. The two methods below do the same with cmpDate and cmpName.
     */
    protected void sortEntryListByOpen(ArrayList<LocalFileInfo> list) {
        Logger.d(TAG, "sortEntryListByOpen");

        try {
            Collections.sort(list, cmpOpen);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void sortEntryListByDate(ArrayList<LocalFileInfo> list) {
        Logger.d(TAG, "sortEntryListByDate");

        try {
            Collections.sort(list, cmpDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void sortEntryListByName(ArrayList<LocalFileInfo> list) {
        Logger.d(TAG, "sortEntryListByName");

        try {
            Collections.sort(list, cmpName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Puts starred files (non-empty state) first, then applies the concrete ordering. */
    private abstract class FileComparator implements Comparator<LocalFileInfo> {

        /**
         * Files with a state come first; doCompare only runs for two starred or two unstarred
         * files. Example: object1 has empty state and object2 has "5", so the emptiness differs,
         * object1 is empty, 1 is returned and object2 sorts first.
         */
        @Override
        public int compare(LocalFileInfo object1, LocalFileInfo object2) {
            return TextUtils.isEmpty(object1.state) == TextUtils.isEmpty(object2.state) ? doCompare(object1, object2)
                                                                                       :
                    TextUtils.isEmpty(object1.state) ? 1 : -1;
        }

        protected abstract int doCompare(LocalFileInfo object1, LocalFileInfo object2);
    }

    /**
     * Open order: newest first by open time, falling back to modification time for files never
     * opened.
     */
    private Comparator<LocalFileInfo> cmpOpen = new FileComparator() {

        // Both times are parsed as long milliseconds and the later one sorts first; equal times
        // fall back to the larger _id first. Example: open times 2000 and 1000 give 1000 - 2000 =
        // -1000, so -1 is returned and the file opened at 2000 comes first. A value that does not
        // parse is caught and the pair counts as equal.
        @Override
        protected int doCompare(LocalFileInfo object1, LocalFileInfo object2) {
            String time1 = object1.openTime;
            String time2 = object2.openTime;

            if (TextUtils.isEmpty(time1)) {
                time1 = object1.modified;
            }
            if (TextUtils.isEmpty(time2)) {
                time2 = object2.modified;
            }

            int compareInt = 0;
            try {
                compareInt = longToCompareInt(Long.valueOf(time2) - Long.valueOf(time1));
                if (compareInt == 0) {
                    compareInt = longToCompareInt(object2._id - object1._id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return compareInt;
        }
    };

    /**
     * Name order: compares only the last path segment of each file through a Collator for
     * Locale.CHINA, so the order follows that locale's collation rules and not raw character
     * codes. A new Collator is fetched for every comparison.
     */
    private Comparator<LocalFileInfo> cmpName = new FileComparator() {

        @Override
        protected int doCompare(LocalFileInfo object1, LocalFileInfo object2) {
            Comparator cmp = Collator.getInstance(Locale.CHINA);
            return cmp.compare((new File(object1.path)).getName(), (new File(object2.path)).getName());
        }
    };

    /**
     * Download order. When called, both files are either starred or unstarred, so checking object1
     * alone picks the branch: starred files compare by star time, newest first, and unstarred ones
     * by modification time, newest first, then by larger _id.
     */
    private Comparator<LocalFileInfo> cmpDate = new FileComparator() {

        @Override
        protected int doCompare(LocalFileInfo object1, LocalFileInfo object2) {
            int compareInt = 0;
            if (!TextUtils.isEmpty(object1.state)) {
                // Unlike the other branch this parse is not wrapped in try/catch, so a non-numeric
                // state throws up to sortEntryListByDate, which catches it there.
                compareInt = longToCompareInt(Long.valueOf(object2.state) - Long.valueOf(object1.state));
            } else {
                try {
                    compareInt = longToCompareInt(Long.valueOf(object2.modified) - Long.valueOf(object1.modified));
                    if (compareInt == 0) {
                        compareInt = longToCompareInt(object2._id - object1._id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return compareInt;
        }
    };

    /**
     * Reduces a long difference to -1, 0 or 1, so it never has to be narrowed to an int. Example:
     * 5000000000 gives 1, -3 gives -1 and 0 gives 0.
     */
    private int longToCompareInt(final long i) {
        return i > 0 ? 1 : ((i < 0) ? -1 : 0);
    }

    /**
     * Sort mode used by DownloadAdapter.notifyDataSetChanged: 0 is open order, 1 is download
     * order, and 2 or any other value falls through to name order.
     */
    protected int type = 0;

    /**
     * The new mode is set before the notify so the re-sort uses it, then saved under the same key
     * onCreate reads so it outlasts the fragment.
     */
    private void sortByType(final int newType) {
        type = newType;
        mDownloadAdapter.notifyDataSetChanged();

        SharedPreferences sp = getActivity().getSharedPreferences(Constants.PREFS_SETTING,
                Context.MODE_PRIVATE);
        sp.edit().putInt("download-sort-new", type).commit();
    }

    /**
     * Always reports the item as handled. Select-all works as a toggle based on isAllChecked, edit
     * refuses to start on an empty list, and the three sort items map to modes 0, 1 and 2; the
     * sort item itself only records an event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.d(TAG, "onOptionsItemSelected : " + item.getItemId());
        switch (item.getItemId()) {
            case android.R.id.home:
                if (mActionMode != null) {
                    mActionMode.onDestroyActionMode(null);
                }
                break;
            case R.id.edit_select_all:
                if (mDownloadAdapter.isAllChecked()) {
                    UserReport.onEvent(getActivity(), "downloaded_edit_cancel");
                    mDownloadAdapter.removeSelection();
                } else {
                    UserReport.onEvent(getActivity(), "downloaded_edit_select_all");
                    mDownloadAdapter.checkAll();
                }
                break;
            case R.id.edit:
                UserReport.onEvent(getActivity(), "downloaded_edit");
                if (mDownloadAdapter.getCount() == 0) {
                    Toast.makeText(getActivity(), R.string.actionbar_title_global_no_file_for_edit, Toast.LENGTH_LONG).show();
                } else {
                    startActionMode();
                }
                break;
            case R.id.sort:
                UserReport.onEvent(getActivity(), "downloaded_sort");
                break;
            case R.id.sort_by_open:
                sortByType(0);
                break;
            case R.id.sort_by_download:
                sortByType(1);
                break;
            case R.id.sort_by_name:
                sortByType(2);
                break;
        }

        return true;
    }

    /**
     * Leaves edit mode if it is on; otherwise does nothing.
     */
    @Override
    public void cancelActionMode() {
        if (mActionMode != null) {
            mActionMode.onDestroyActionMode(null);
        }
    }

    /**
     * Non-null exactly while edit mode is on. The adapter, back handling and tab switching all
     * check this field.
     */
    private ActionModeCallback mActionMode;

    /**
     * On success (errCode 0) the result is cast to a list of LocalFileInfo and replaces the
     * adapter contents; on any other code an error toast is shown. The loading state ends either
     * way, so the spinner never stays up after a failed load.
     */
    @Override
    public void handleServiceResult(int requestCode, int errCode, Object data, Bundle session) {
        Logger.d(TAG, "handleServiceResult requestCode: " + requestCode);
        switch (requestCode) {
            case REQUEST_GET_DOWNLOADED_FILE:
                if (errCode == 0) {
                    List<LocalFileInfo> localFiles = (List<LocalFileInfo>) data;
                    mDownloadAdapter.setLocalFiles(localFiles);
                } else {
                    VDiskException.toastErrMessage(getActivity(), errCode);
                }
                onInitDone();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the spinner and only now attaches the empty view, so an empty list shows the empty
     * state only once loading is over.
     */
    private synchronized void onInitDone() {
        mLoading.setVisibility(View.GONE);
        mListView.setEmptyView(mEmptyView);
    }

    /**
     * A long press enters edit mode if needed and then toggles the pressed row, so the row that
     * started edit mode is selected at once.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        startActionMode();
        mDownloadAdapter.toggleChecked(position, view);
        return true;
    }

    /**
     * In edit mode a tap toggles the row's checkbox. Otherwise it reports the file category,
     * checks the file still exists and opens it, toasting instead if it is gone.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.d(TAG, "listview onItemClick: " + position);
        if (mActionMode != null) {
            mDownloadAdapter.toggleChecked(position, view);
        } else {
            Object item = mDownloadAdapter.getItem(position);

            if (item instanceof LocalFileInfo) {
                LocalFileInfo currentFileInfo = (LocalFileInfo) item;
                UserReport.onEvent(getActivity(), "downloaded_file");
                clickOpen(currentFileInfo);
                File file = new File(currentFileInfo.path);
                if (!file.exists()) {
                    Utils.showToast(getActivity(), R.string.local_file_not_exits, Toast.LENGTH_SHORT);
                    return;
                } else {
                    // Stamping the open time in memory clears the row's "new" marker and, in open
                    // order, moves the file to the top on the following notify.
                    currentFileInfo.openTime = String.valueOf(new Date().getTime());
                    // Gives DownloadManager the adapter's own backing list, not a copy, so later
                    // sorts and removals here change what that static field sees.
                    DownloadManager.orderList = mDownloadAdapter.getLocalList();
                    DownloadManager.openFile(file, true, getActivity(), null);
                    mDownloadAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Only the first matching type test sends an event, so the order of the tests decides the
     * category; a name that matches none sends nothing.
     */
    private void clickOpen(LocalFileInfo info) {
        String filename = info.filename;
        if (TypeUtils.isDocument(filename))
            UserReport.onEvent(getActivity(), "downloaded_open_document");
        else if (TypeUtils.isImageFile(filename))
            UserReport.onEvent(getActivity(), "downloaded_open_picture");
        else if (TypeUtils.isVideo(filename))
            UserReport.onEvent(getActivity(), "downloaded_open_video");
        else if (TypeUtils.isMusic(filename))
            UserReport.onEvent(getActivity(), "downloaded_open_music");
        else if (TypeUtils.isOthers(filename))
            UserReport.onEvent(getActivity(), "downloaded_open_others");
        else if (TypeUtils.isZipFile(filename))
            UserReport.onEvent(getActivity(), "downloaded_open_archive");
    }

    /**
     * Backs the list with mLocalFiles and keeps the checked count for edit mode. Because
     * notifyDataSetChanged re-sorts before redrawing, any caller that changes the list only has to
     * notify.
     */
    public class DownloadAdapter extends BaseAdapter {
        /**
         * Value returned for every row; it must stay below getViewTypeCount, which returns 3, as
         * ListView requires.
         */
        public static final int VIEW_TYPE_DOWNLOAD_LOCAL = 2;

        private Context mContext;
        private LayoutInflater mLayoutInflater;
        /**
         * Download entries are placed before local files in getItem's position space; only
         * setDownloadEntries fills this list.
         */
        private ArrayList<DownloadEntry> mDownloadEntries = new ArrayList<DownloadEntry>();
        private ArrayList<LocalFileInfo> mLocalFiles = new ArrayList<LocalFileInfo>();
        private ImageFetcher mImageWorker;

        /**
         * Sets up one thumbnail loader for image rows, with a disk cache named for thumbnails, a
         * theme placeholder shown while loading, and no fade-in.
         */
        public DownloadAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
            mImageWorker = new ImageFetcher(context, 80);
            mImageWorker.setImageCache(new ImageCache(context, "vdisk_thumnail"));
            mImageWorker.setLoadingImage(Utils.getResIdFromAttribute(mContext, R.attr.picture_icon));
            mImageWorker.setImageFadeIn(false);
        }

        /**
         * A single row popup, made on the first dropdown click and reused for every row
         * afterwards.
         */
        private PopupWindow mPopupItemControls;

        public void dissmissPopup() {
            if (mPopupItemControls != null) {
                mPopupItemControls.dismiss();
            }
        }

        /**
         * Returns the backing list itself, so callers that add or remove items change the
         * adapter's data directly and must call notifyDataSetChanged afterwards.
         */
        public ArrayList<LocalFileInfo> getLocalList() {
            return mLocalFiles;
        }

        @Override
        public int getCount() {
            return mLocalFiles.size();
        }

        /**
         * Positions below the size of mDownloadEntries map to download entries, and later
         * positions to local files shifted by that size. Example: with 2 download entries,
         * position 5 returns mLocalFiles.get(3).
         */
        @Override
        public Object getItem(int position) {
            position = getTruePosition(position);
            return position < mDownloadEntries.size() ? mDownloadEntries.get(position)
                                                      :
                    mLocalFiles.get(position - mDownloadEntries.size());
        }

        public int getTruePosition(final int p) {
            return p;
        }

        public int getItemType(int position) {
            return VIEW_TYPE_DOWNLOAD_LOCAL;
        }

        @Override
        public long getItemId(int position) {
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
         * Turns an adapter position into a child index by subtracting the first visible position,
         * for example position 12 with first visible 10 gives child 2. A row off screen gives null
         * and is skipped. The child is expected to be a WrapperView whose wrapped item is a
         * DownloadTaskItemView.
         */
        public void updateItemAt(int position) {
            View v = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
            if (v != null) {
                View taskView = ((WrapperView) v).mItem;
                if (taskView instanceof DownloadTaskItemView) {
                    DownloadEntry entry = (DownloadEntry) getItem(position);
                    ((DownloadTaskItemView) taskView).update(entry);
                }
            }
        }

        /**
         * Every refresh re-sorts the backing list by the fragment's current type before redrawing,
         * so each change to the list and each mode switch shows in sorted order.
         */
        @Override
        public void notifyDataSetChanged() {
            if (type == 0) {
                sortEntryListByOpen(
                        mDownloadAdapter.getLocalList());
            } else if (type == 1) {
                sortEntryListByDate(
                        mDownloadAdapter.getLocalList());
            } else {
                sortEntryListByName(
                        mDownloadAdapter.getLocalList());
            }
            super.notifyDataSetChanged();
            Logger.d(TAG, "notifyDataSetChanged");
        }

        /**
         * Rows are always built from one local-file layout and recycled views are reused, so every
         * field that depends on the item is set again here, including hiding the collect mark
         * before it may be shown again.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final int viewType = getItemViewType(position);
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.local_file_list_item, null);
            }

            final View listItemView = convertView;
                    final LocalFileInfo info = (LocalFileInfo) getItem(position);
                    ImageView image = (ImageView) convertView.findViewById(R.id.file_icon);
                    ImageView ivCollectMark = (ImageView) convertView.findViewById(R.id.iv_collect_mark);
                    ivCollectMark.setVisibility(View.GONE);
                    TextView text = (TextView) convertView.findViewById(R.id.fileDirName);
                    TextView textSize = (TextView) convertView.findViewById(R.id.fileSize);
                    TextView modifyText = (TextView) convertView.findViewById(R.id.lastModifyTime);
                    ImageView iconNew = (ImageView) convertView.findViewById(R.id.iv_new_icon);

                    // The "new" icon shows only for files whose open time is still empty, meaning
                    // never opened.
                    iconNew.setVisibility(TextUtils.isEmpty(info.openTime) ? View.VISIBLE : View.GONE);
                    final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                    final ImageButton dropdownButton = (ImageButton) convertView.findViewById(R.id.btn_dropdown);

                    // In edit mode the checkbox replaces the dropdown button. INVISIBLE rather
                    // than GONE keeps the row layout the same in both modes.
                    if (mActionMode == null) {
                        checkBox.setVisibility(View.INVISIBLE);
                        dropdownButton.setVisibility(View.VISIBLE);

                    } else {
                        checkBox.setVisibility(View.VISIBLE);
                        dropdownButton.setVisibility(View.INVISIBLE);
                    }
                    // Puts back the inactive arrow on every draw; after the popup is dismissed,
                    // the notify in its dismiss listener redraws rows and so resets an active
                    // arrow.
                    dropdownButton.setImageResource(Utils.getResIdFromAttribute(mContext, R.attr.popup_arrow_inactive));
                    dropdownButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.d(TAG, "dropdown button clicked, pos: " + position);
                            UserReport.onEvent(getActivity(), "downloaded_edit_one");
                            // Decides whether the popup opens above or below the row, and the
                            // arrow icon follows that choice.
                            boolean isPopupUp = PopupWindowUtils.checkUpOrDown(mContext, v, true, true);
                            if (isPopupUp) {
                                dropdownButton.setImageResource(Utils.getResIdFromAttribute(mContext,
                                        R.attr.popup_arrow_active_up));
                            } else {
                                dropdownButton.setImageResource(Utils.getResIdFromAttribute(mContext, R.attr.popup_arrow_active_down));
                            }

                            // The popup height comes from the row clicked first, plus 1.5 and 12
                            // dip; later rows reuse that size. It is focusable, dismissal triggers
                            // a notify to redraw arrows, and a touch outside it dismisses it and
                            // consumes the touch.
                            if (mPopupItemControls == null) {
                                View view = mLayoutInflater.inflate(R.layout.download_local_item_popup, null, true);
                                view.setFocusableInTouchMode(true);
                                mPopupItemControls = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                                        listItemView.getHeight()
                                                                                                                   +
                                        Utils.dip2px(mContext, 1.5F) + Utils.dip2px(mContext, 12F),
                                                                                                                   true);
                                mPopupItemControls.setOutsideTouchable(true);
                                mPopupItemControls.setBackgroundDrawable(new BitmapDrawable());
                                mPopupItemControls.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        notifyDataSetChanged();
                                    }
                                });
                                mPopupItemControls.setTouchInterceptor(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                            if (mPopupItemControls != null && mPopupItemControls.isShowing()) {
                                                mPopupItemControls.dismiss();
                                            }
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                            }

                            // The shared popup is pointed at the clicked row on every click by
                            // tagging each option with the current item, which the shared click
                            // listener reads back.
                            final View popup = mPopupItemControls.getContentView();

                            final View llMove = popup.findViewById(R.id.ll_move);
                            llMove.setTag(getItem(position));
                            llMove.setOnClickListener(mLocalViewItemOnClickListener);

                            final View llDelete = popup.findViewById(R.id.ll_delete);
                            llDelete.setTag(getItem(position));
                            llDelete.setOnClickListener(mLocalViewItemOnClickListener);

                            final View llCollect = popup.findViewById(R.id.ll_collect);
                            llCollect.setTag(getItem(position));
                            llCollect.setOnClickListener(mLocalViewItemOnClickListener);

                            final View llUnCollect = popup.findViewById(R.id.ll_uncollect);
                            llUnCollect.setTag(getItem(position));
                            llUnCollect.setOnClickListener(mLocalViewItemOnClickListener);

                            // Picks collect or uncollect from the star state; the following lines
                            // then hide both in every case.
                            if (TextUtils.isEmpty(info.state)) {
                                llUnCollect.setVisibility(View.GONE);
                                llCollect.setVisibility(View.VISIBLE);
                            } else {
                                llCollect.setVisibility(View.GONE);
                                llUnCollect.setVisibility(View.VISIBLE);
                            }
                            // Both collect options end up hidden regardless of the state
                            llUnCollect.setVisibility(View.GONE);
                            llCollect.setVisibility(View.GONE);
                            // Upward placement shifts the popup up by the row height times
                            // POPUP_UP_INDEX; downward placement overlaps the row by 12 dip.
                            if (isPopupUp) {
                                mPopupItemControls.getContentView().setBackgroundResource(R.drawable.popup_option_bg_up);
                                mPopupItemControls.showAsDropDown(listItemView, 0, (int) (-listItemView.getHeight() * POPUP_UP_INDEX));
                            } else {
                                mPopupItemControls.getContentView().setBackgroundResource(R.drawable.popup_option_bg_down);
                                mPopupItemControls.showAsDropDown(listItemView, 0, Utils.dip2px(mContext, -12F));
                            }
                        }
                    });

                    text.setText(info.filename);
                    Object arr[] = TypeUtils.getMIMEType(getActivity(), info.filename);
                    if (arr[1] == null) {
                        image.setImageResource(Utils.getResIdFromAttribute(getActivity(), R.attr.unknow_file_icon));
                    } else {
                        if (TypeUtils.isImage(info.filename)) {
                            mImageWorker.loadImage("file://" + info.path, image, true);
                        } else {
                            int res = (Integer) arr[1];
                            image.setImageBitmap(BitmapUtils.getFileIcon(mContext, res));
                        }
                    }
                    // bytes is kept as a string and parsed here before formatting.
                    textSize.setText(Utils.formatSize(Long.valueOf(info.bytes)));
                    // A modified value that fails to parse is caught and printed and the text is
                    // not set.
                    if (info.modified != null) {
                        try {
                            modifyText.setText(Utils.getSMFormateTime(new Date(Long.valueOf(info.modified))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        modifyText.setText("");
                    }
                    checkBox.setChecked(info.isChecked);

                    // A non-empty state marks a starred file.
                    if (!TextUtils.isEmpty(info.state)) {
                        ivCollectMark.setVisibility(View.VISIBLE);
                    }
            return convertView;
        }

        /**
         * Replaces the whole list and re-sorts; the checked count is not reset here.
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
         * Number of checked rows in edit mode, kept by hand next to each item's isChecked flag,
         * and compared with getCount to choose the select-all label.
         */
        private int mCheckedCount = 0;

        /**
         * Unchecks every local file, resets the count to 0, and sets the select-all label and
         * action bar title to match.
         */
        public void removeSelection() {
            for (LocalFileInfo item : getLocalList()) {
                item.isChecked = false;
            }
            mCheckedCount = 0;
            notifyDataSetChanged();
            updateActionMenuSelectAllTitle(true);
            updateCheckedCountShow();
        }

        /**
         * Flips the item's flag and sets the passed row's checkbox directly, without redrawing the
         * list. The count rises or falls by one; example: with 3 rows and 2 checked, checking the
         * third makes 3 equal getCount and the label switches to its second form.
         */
        public void toggleChecked(int position, View view) {
            final int viewType = getItemViewType(position);
            Logger.d(TAG, "viewType: " + viewType + ", position: " + position);
            boolean isChecked;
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

            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            checkBox.setChecked(isChecked);

            if (isChecked) {
                mCheckedCount++;
            } else {
                mCheckedCount--;
            }
            Logger.d(TAG, "toggleChecked mCheckedCount: " + mCheckedCount + ", isChecked: " + isChecked);
            if (mCheckedCount == getCount()) {
                updateActionMenuSelectAllTitle(false);
            } else {
                updateActionMenuSelectAllTitle(true);
            }
            updateCheckedCountShow();
        }

        /**
         * Does nothing for an unchecked entry; otherwise lowers the count by one, refreshes the
         * label and title, and redraws only when notify is true.
         */
        public void removeChecked(DownloadEntry item, boolean notify) {
            if (item.isChecked) {
                item.isChecked = false;
                mCheckedCount--;
                if (mCheckedCount == getCount()) {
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
         * True when the count equals the row count, which is also true for an empty list with
         * nothing checked.
         */
        public boolean isAllChecked() {
            return mCheckedCount == getCount();
        }

        /**
         * The title is shown only in edit mode; it formats the checked count, with negative counts
         * shown as 0.
         */
        private void updateCheckedCountShow() {
            if (mActionMode != null) {
                getSherlockActivity().getSupportActionBar().setTitle(
                        String.format(
                                "\u5df2\u9009\u5b9a%d\u4e2a", Math.max(
                                        0, mCheckedCount)));
            }
        }

        /**
         * true shows the select-all label and false the alternative used when every row is already
         * checked.
         */
        private void updateActionMenuSelectAllTitle(boolean showSelectionAll) {
            mMenuEditSelectAll.setTitle(showSelectionAll ? "\u5168\u9009"
                                                        :
                    "\u53d6\u6d88");
        }

        /**
         * Checks every local file and sets the count to the row count so isAllChecked turns true.
         */
        public void checkAll() {
            Iterator<LocalFileInfo> iterator = getLocalList().iterator();
            while (iterator.hasNext()) {
                LocalFileInfo next = iterator.next();
                next.isChecked = true;
            }
            mCheckedCount = getCount();
            notifyDataSetChanged();
            updateActionMenuSelectAllTitle(false);
            updateCheckedCountShow();
        }

        /**
         * Only brings the select-all label in line with the current count and redraws; no items
         * are removed.
         */
        public void clearTaskList() {
            if (mCheckedCount == getCount()) {
                updateActionMenuSelectAllTitle(false);
            } else {
                updateActionMenuSelectAllTitle(true);
            }
            notifyDataSetChanged();
        }

        /**
         * Row heights the upward popup moves by. Example: a 100 px row moves it -205 px after the
         * int cast.
         */
        private static final double POPUP_UP_INDEX = 2.05;
        /**
         * Handles the four row-popup options. The item comes from the option's tag; if storage is
         * not mounted, or the item is no longer in the list after a deletion, the click is
         * ignored.
         */
        View.OnClickListener mLocalViewItemOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isMountSdCard(getActivity())) {
                    return;
                }
                LocalFileInfo info = (LocalFileInfo) v.getTag();
                if (mDownloadAdapter.getLocalList().indexOf(info) < 0) {
                    return;
                }

                switch (v.getId()) {
                    case R.id.ll_collect:
                        Logger.d(TAG, "mPopupItemOnClickListener ll_collect");
                        UserReport.onEvent(getActivity(), "downloaded_edit_star");
                        // Starring stores the current time in milliseconds as state, which puts
                        // the file among the starred ones and gives cmpDate its order.
                        long time = new Date().getTime();
                        info.state = String.valueOf(time);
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
                        // ll_move returns early for a missing file, which also skips the popup
                        // dismissal at the end.
                        File file = new File(info.path);
                        if (!file.exists()) {
                            Logger.d(TAG, "onClick info.path: " + info.path);
                            Utils.showToast(getActivity(), R.string.local_file_not_exits, Toast.LENGTH_SHORT);
                            return;
                        }

                        // Stops with a toast when the device lacks room for the file's size;
                        // otherwise opens the folder chooser with the File object under
                        // "copy_file".
                        if (Utils.deviceSpaceLack(getActivity(), Long.valueOf(info.bytes))) {
                            Utils.showToastString(getActivity(),
                                    getString(R.string.no_space_left_in_sdcard),
                                    Toast.LENGTH_SHORT);
                            break;
                        }
                        Intent mIntent = new Intent(getActivity(), FileExplorerChooserActivity.class);
                        mIntent.putExtra("copy_file", new File(info.path));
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

                // Closes the popup after each handled option; its dismiss listener then redraws
                // the list.
                if (mPopupItemControls != null && mPopupItemControls.isShowing()) {
                    mPopupItemControls.dismiss();
                }
            }

            // Asks for confirmation first. On confirm an existing file is deleted on a background
            // thread and then rescanned, while its database row and list entry are removed and the
            // broadcast sent at once on the calling thread. A missing file only has its row and
            // entry removed, with no broadcast.
            private void delFile(final LocalFileInfo localFile) {
                DialogUtils.showNormalDialog(getActivity(), R.string.confirm_del_local_file,
                        getActivity().getString(R.string.clear_all_message), new DialogUtils.OnPositiveClickListenerInterface() {

                            @Override
                            public void onClick() {
                                try {
                                    final File file = new File(localFile.path);
                                    if (file.exists()) {
                                        // Errors inside this thread are only printed; the catch
                                        // below that shows the failure toast does not see them.
                                        Thread deleteThreader = new Thread(new Runnable() {
                                            public void run() {
                                                try {
                                                    FileUtils.forceDelete(file);
                                                    Utils.fileScan(mContext, file);
                                                    MediaScannerConnection.scanFile(mContext,
                                                            new String[] {
                                                                    file.toString()
                                                    },
                                                            null,
                                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                                @Override
                                                                public void onScanCompleted(String path, Uri uri) {
                                                                    Logger.i("ExternalStorage", "Scanned " + path + ":");
                                                                    Logger.i("ExternalStorage", "-> uri=" + uri);
                                                                }
                                                            });
                                                }
                                                catch (Exception e) {
                                                    e.printStackTrace();

                                                }
                                            }
                                        });
                                        deleteThreader.start();

                                        VDiskDB db = VDiskDB.getInstance(getActivity());
                                        db.deleteLocalFile(localFile.path);

                                        mDownloadAdapter.getLocalList().remove(localFile);
                                        mDownloadAdapter.notifyDataSetChanged();

                                        Intent intent = new Intent(Constants.DELETE_LOCAL_FILE_ACTION);
                                        getActivity().sendBroadcast(intent);
                                    } else {
                                        VDiskDB db = VDiskDB.getInstance(getActivity());
                                        db.deleteLocalFile(localFile.path);

                                        mDownloadAdapter.getLocalList().remove(localFile);
                                        mDownloadAdapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Utils.showToastString(getActivity(), getString(R.string.del_file_failed),
                                            Toast.LENGTH_SHORT);
                                }
                            }
                        }, null);
            }
        };
    }

    /**
     * Drives edit mode by hand: the fragment calls onCreateActionMode and onDestroyActionMode
     * itself with null arguments. Its delete button lives in a popup pinned to the bottom of the
     * fragment view.
     */
    private class ActionModeCallback implements ActionMode.Callback, View.OnClickListener {
        private PopupWindow mEditPopupWindow;
        private LinearLayout mEditDeleteButton;

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        /**
         * Sets the action bar title to the count form with 0, shows select-all in place of edit
         * and sort, and shows the bottom popup, made once and reused.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getSherlockActivity().getSupportActionBar().setTitle(String.format("\u5df2\u9009\u5b9a%d\u4e2a", 0));
            getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mMenuEdit.setVisible(false);
            mMenuSort.setVisible(false);
            mMenuEditSelectAll.setVisible(true);

            if (mEditPopupWindow == null) {
                View editCabView = getActivity().getLayoutInflater()
                        .inflate(R.layout.download_cab_edit, null);
                mEditPopupWindow = new PopupWindow(editCabView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mEditDeleteButton = (LinearLayout) editCabView.findViewById(R.id.DeleteBtn);
                mEditDeleteButton.setOnClickListener(this);
            }

            mEditPopupWindow.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            return true;
        }

        /**
         * Leaves edit mode. removeSelection runs while mActionMode is still set, so it clears
         * checks and count first; then the field is cleared, the title, home-up and menu items are
         * restored, and the bottom popup is dismissed.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mDownloadAdapter.removeSelection();
            mActionMode = null;
            getSherlockActivity().getSupportActionBar().setTitle(R.string.localfav_tab_title);
            getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(false);
            mMenuEdit.setVisible(true);
            mMenuSort.setVisible(true);
            mMenuEditSelectAll.setVisible(false);
            mEditPopupWindow.dismiss();
            mListView.setFastScrollEnabled(false);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return true;
        }

        /**
         * The delete button asks for confirmation only when at least one row is checked; otherwise
         * it shows a toast and leaves edit mode on.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.DeleteBtn:
                    Logger.d(TAG, "action mode delete button pressed");
                    UserReport.onEvent(getActivity(), "downloaded_edit_delete");
                    ArrayList<LocalFileInfo> localList = mDownloadAdapter.getLocalList();
                    boolean isChecked = false;
                    for (LocalFileInfo local : localList) {
                        if (local.isChecked) {
                            isChecked = true;
                            break;
                        }
                    }
                    if (isChecked) {
                        DialogUtils.showNormalDialog(getActivity(), R.string.alert_title_delete_selected,
                                getActivity().getString(R.string.alert_message_delete_selected), new DialogUtils.OnPositiveClickListenerInterface() {
                                    @Override
                                    public void onClick() {
                                        executeDelete();
                                    }
                                }, null);

                    } else {
                        Toast.makeText(getActivity(), getString(R.string.toast_no_file_selected), Toast.LENGTH_SHORT)
                                .show();
                    }

                    break;
            }

        }

        /**
         * Walks the list from the end so removing by index never shifts an item not yet visited.
         * Each checked item is removed from the list and the database at once, while its file is
         * deleted and rescanned on its own thread.
         */
        private void executeDelete() {
            ArrayList<LocalFileInfo> localList = mDownloadAdapter.getLocalList();

            for (int i = localList.size() - 1; i >= 0; i--) {
                final LocalFileInfo local = localList.get(i);
                if (local.isChecked) {
                    localList.remove(i);
                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            // delete file
                            File file = new File(local.path);
                            file.delete();
                            Utils.fileScan(getActivity(), file);
                            MediaScannerConnection.scanFile(getActivity(),
                                    new String[] {
                                        file.toString()
                                    },
                                    null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {
                                            Logger.i("ExternalStorage", "Scanned " + path + ":");
                                            Logger.i("ExternalStorage", "-> uri=" + uri);
                                        }
                                    });
                        }
                    });
                    t.start();
                    VDiskDB db = VDiskDB.getInstance(getActivity());
                    db.deleteLocalFile(local.path);
                }
            }
            // One refresh and one broadcast cover the whole batch, not one per file.
            mDownloadAdapter.notifyDataSetChanged();
            Intent intent = new Intent(Constants.DELETE_LOCAL_FILE_ACTION);
            getActivity().sendBroadcast(intent);
            // A second backward pass also removes any remaining entry whose file no longer exists
            // on disk; localList is the same list the loop bound reads, so the indexes line up.
            try {
                for (int i = mDownloadAdapter.getLocalList().size() - 1; i >= 0; i--) {
                    final LocalFileInfo localInList = localList.get(i);
                    File file = new File(localInList.path);
                    if (!file.exists()) {
                        Logger.d(TAG, "remove all download file, not exist" +
                                "local: " + localInList.filename);
                        localList.remove(i);
                    }
                }
                mDownloadAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Leaving edit mode resets the checked count, which would otherwise still count the
            // removed rows.
            onDestroyActionMode(null);
        }
    }

}
