/*
 * Base fragment for screens that list items shared by friends, either files or the senders who
 * shared them. It builds one reusable placeholder view for empty, no-network and error states, and
 * opens, downloads, saves or deletes shared entries. Actions send requests through the VDiskEngine
 * singleton, passing this fragment as the result handler along with a request code and a Bundle.
 * Results come back through handleServiceResult or through the two delete-result helpers, which
 * subclasses call with their own lists and adapters. The clicked row's index travels in that
 * Bundle under "position", so the result handler knows which item to remove.
 */
package com.sina.weipan.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.activity.ArchiveFilePreviewActivity;
import com.sina.weipan.activity.OnlineReaderActivity;
import com.sina.weipan.activity.VDiskDirActivity;
import com.sina.weipan.adapter.ShareTypeFileAdapter;
import com.sina.weipan.adapter.ShareTypeFriendAdapter;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.domain.ShareFriendFriendListElt;
import com.sina.weipan.domain.ShareFriendListElt;
import com.sina.weipan.mediaplayer.VdiskMediaPlayer;
import com.sina.weipan.server.DownloadManager;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.NetworkUtil;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.exception.VDiskException;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply initViews, keep mCurrentDataItems filled, and choose which delete-result
 * helper to call for each request code.
 */
public abstract class ShareFriendBaseFragment extends ViewPagerBaseFragment implements
        VDFetchDataEventHandler, View.OnClickListener {

    private static final String TAG = ShareFriendBaseFragment.class.getSimpleName();

    /**
     * Request codes let handleServiceResult and the subclasses tell results apart, so each value
     * must differ from every other code handled here.
     */
    protected static final int REQUEST_PACKAGE_LIST_FOR_PATH = 3001;

    protected static final int REQUEST_SHARE_FRIEND_DELETE_ITEM = 1;

    protected static final int REQUEST_SHARE_FRIEND_COPY = 2;

    /**
     * The save chooser is started on the hosting activity, so the activity's onActivityResult
     * receives this code, not this fragment.
     */
    protected static final int REQUEST_SAVE_DIR = 3;

    protected static final int REQUEST_SHARE_FRIEND_DELETE_FRIEND = 4;

    protected static final int REQUEST_ARCHIVE_INFO = 5;

    /**
     * Only one of mListView and mGridView gets the empty view, chosen by the grid-mode preference
     * at the time the set*View methods run.
     */
    protected View mContentView;

    protected ListView mListView;

    protected GridView mGridView;

    protected PullToRefreshListView mPullToRefreshListView;

    protected PullToRefreshGridView mPullToRefreshGridView;

    protected ProgressBar mProgressBar;

    protected View mEmptyView;

    protected View mFootView;

    protected boolean mRead;

    protected int mPage = 1;

    protected int mPageSize = 20;

    protected boolean mNeedTotal = true;

    protected boolean mFooterViewRemoved = true;

    protected boolean mHasMoreData = true;

    protected boolean mRefreshing = false;

    protected boolean displayErrorView = false;

    /**
     * fileOpen scans this list to gather sibling images for the thumbnail viewer, so subclasses
     * must keep it in step with the data on screen.
     */
    protected ArrayList<ShareFriendListElt> mCurrentDataItems = new ArrayList<ShareFriendListElt>();

    protected abstract void initViews();

    /**
     * Empty hook; onResume calls it with toast set to true every time the fragment returns to the
     * foreground.
     */
    public void updateDisplayMode(boolean toast) {
    };

    @Override
    public void onResume() {
        super.onResume();
        boolean showToastMsg = true;
        updateDisplayMode(showToastMsg);
    }

    /**
     * getActivity() is null once the fragment is detached, so a late result shows no toast instead
     * of failing.
     */
    protected void showErrorToast(Context context, int errCode) {
        if (context != null) {
            VDiskException.toastErrMessage(context, errCode);
        }
    }

    /**
     * Set by subclasses when a row is tapped; handleServiceDeleteItemResult reads it on the "file"
     * tag to find the sender whose item was removed.
     */
    private ShareFriendListElt mCurrentClickShareFriendListElt;

    /**
     * Shared by showLoading, dissmissLoading and the package-list result; each new dialog replaces
     * the reference, so only the latest one can be dismissed.
     */
    private ProgressDialog mLoading;

    @Override
    public void onClick(View v) {
    }

    public void setCurrentClickShareFriend(ShareFriendListElt info) {
        mCurrentClickShareFriendListElt = info;
    }

    public ShareFriendListElt getCurrentClickShareFriend() {
        return mCurrentClickShareFriendListElt;
    }

    protected void setSubSelectionListener() {
    }

    /**
     * The placeholder is inflated once and then reused by all three set*View methods, which only
     * change its icon and text. Any exception is caught and printed, leaving the previous
     * placeholder in place.
     */
    public void setEmptyView(Context context, boolean isEmptyFolder) {
        try {
            // It is inflated with no parent, so layout params are set by hand. It starts GONE
            // because the AdapterView shows it only while its adapter is empty.
            if (mEmptyView == null) {
                mEmptyView = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.vdisk_error_info_view, null);
                mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mEmptyView.setVisibility(View.GONE);
                // Taps on the placeholder go to onClick, which is empty here and left for
                // subclasses to override.
                mEmptyView.findViewById(R.id.ll_vdisk_error_info).setOnClickListener(this);
            }
            TextView tv_title = ((TextView) mEmptyView
                    .findViewById(R.id.iv_vdisk_error_info_title));
            TextView tv_subtitle_str1 = ((TextView) mEmptyView
                    .findViewById(R.id.iv_vdisk_error_info_subtitle1));
            // false means nothing has been shared at all, so both lines are shown; true means an
            // opened folder is empty, so the subtitle is hidden.
            if (!isEmptyFolder) {

                ((ImageView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_icon))
                        .setImageResource(Utils.getResIdFromAttribute(getActivity(),
                                R.attr.super_man_empty_share));
                tv_subtitle_str1.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.VISIBLE);
                tv_subtitle_str1
                        .setText(R.string.tv_vdisk_error_info_subtitle_share_empty);
                tv_title.setText(R.string.tv_vdisk_error_info_title_share_empty);
            } else {
                ((ImageView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_icon))
                        .setImageResource(Utils.getResIdFromAttribute(getActivity(),
                                R.attr.super_man_empty_folder));
                tv_subtitle_str1.setVisibility(View.GONE);
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(R.string.tv_vdisk_error_info_title_share_folder_empty);
            }
            // If the display mode changes later, this must be called again, or the other widget
            // will have no empty view.
            if (!Prefs.getIsGridModeDisplay(context)) {
                mListView.setEmptyView(mEmptyView);
            } else {
                mGridView.setEmptyView(mEmptyView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same placeholder, switched to the no-network icon and title, with the subtitle hidden.
     */
    public void setEmptyTextView(Context context) {
        try {
            if (mEmptyView == null) {
                mEmptyView = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.vdisk_error_info_view, null);
                mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mEmptyView.setVisibility(View.GONE);
                mEmptyView.findViewById(R.id.ll_vdisk_error_info).setOnClickListener(this);
            }
            ((ImageView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_icon))
                    .setImageResource(Utils.getResIdFromAttribute(getActivity(),
                            R.attr.super_man_no_network));
            ((TextView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_subtitle1))
                    .setVisibility(View.GONE);
            ((TextView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_title))
                    .setText(R.string.tv_vdisk_error_info_title_no_network);
            if (!Prefs.getIsGridModeDisplay(context)) {
                mListView.setEmptyView(mEmptyView);
            } else {
                mGridView.setEmptyView(mEmptyView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a caller-supplied message. Because the view is shared, it overwrites whatever empty or
     * no-network text was set before.
     */
    public void setErrorView(Context context, String errorinfo) {
        try {
            if (mEmptyView == null) {
                mEmptyView = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.vdisk_error_info_view, null);
                mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mEmptyView.setVisibility(View.GONE);
                mEmptyView.findViewById(R.id.ll_vdisk_error_info).setOnClickListener(this);
            }
            ((ImageView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_icon))
                    .setImageResource(Utils.getResIdFromAttribute(getActivity(),
                            R.attr.super_man_empty));
            ((TextView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_subtitle1))
                    .setVisibility(View.GONE);
            ((TextView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_title))
                    .setText(errorinfo);
            if (!Prefs.getIsGridModeDisplay(context)) {
                mListView.setEmptyView(mEmptyView);
            } else {
                mGridView.setEmptyView(mEmptyView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The progress bar is hidden first, whatever the outcome. If the server reports partial
     * failure, nothing is toasted and the list is left unchanged. If data is null, the success
     * toast still appears but no row is removed. tag must not be null, since equals is called on
     * it.
     */
    protected void handleServiceDeleteItemResult(int requestCode, int errCode, Object result,
            Bundle data, ArrayList<ShareFriendListElt> mCurrentItems,
            ShareTypeFileAdapter mFileAdapter, String tag) {
        mProgressBar.setVisibility(View.GONE);
        if (errCode == 0) {
            if (result != null) {
                // If the fragment has been detached, the UI is skipped entirely.
                if (getActivity() == null)
                    return;
                VDiskAPI.DeleteFriendShareEntry entry = (VDiskAPI.DeleteFriendShareEntry) result;
                if (entry.success && !entry.hasFailedItem) {
                    Utils.showToast(getActivity(), R.string.toast_share_friend_delete_success,
                            Toast.LENGTH_SHORT);
                    if (data == null) {
                        return;
                    }
                    // This is the index captured when delete() was confirmed; remove(int) drops
                    // the item at that index.
                    int position = data.getInt("position");
                    mCurrentItems.remove(position);
                    mFileAdapter.notifyDataSetChanged();

                    // The sender ids of the remaining items are collected. If the tapped sender no
                    // longer appears among them, a DELETE_ALL broadcast goes out. Example: items
                    // from senders A, A and B; deleting one A item leaves A and B, so there is no
                    // broadcast; deleting the other A item leaves only B, so the broadcast is
                    // sent.
                    if (tag.equals("file")
                            && getCurrentClickShareFriend().entry.weiboUserEntry != null) {
                        String uid = getCurrentClickShareFriend().entry.weiboUserEntry.id;
                        ArrayList<String> uids = new ArrayList<String>();
                        for (int i = 0; i < mCurrentItems.size(); i++) {
                            if (mCurrentItems.get(i).entry.weiboUserEntry != null) {
                                uids.add(mCurrentItems.get(i).entry.weiboUserEntry.id);
                            }
                        }
                        if (!uids.contains(uid)) {
                            Intent intent = new Intent();
                            intent.setAction("com.sina.weipan.action.SHARE_FRIEND_DELETE_ALL_ITEM_SUCCESS");
                            getActivity().sendBroadcast(intent);
                        }
                    }
                    // On the detail screen a broadcast always goes out. Its action is replaced by
                    // DELETE_ALL when the last item has just been removed.
                    if (tag.equals("detail")) {
                        Intent intent = new Intent();
                        intent.setAction("com.sina.weipan.action.SHARE_FRIEND_DELETE_ITEM_SUCCESS");
                        if (mCurrentItems.isEmpty()) {
                            intent.setAction("com.sina.weipan.action.SHARE_FRIEND_DELETE_ALL_ITEM_SUCCESS");
                        }
                        getActivity().sendBroadcast(intent);
                    }
                }
            }
        } else {
            showErrorToast(getActivity(), errCode);
        }
    }

    /**
     * Same flow as the item version, applied to the sender list. One item-success broadcast goes
     * out after each full success that carries a Bundle.
     */
    protected void handleServiceDeleteFriendResult(int requestCode, int errCode,
            Object result, Bundle data, ArrayList<ShareFriendFriendListElt> mCurrentItems,
            ShareTypeFriendAdapter mFriendAdapter) {
        mProgressBar.setVisibility(View.GONE);
        if (errCode == 0) {
            if (result != null) {
                if (getActivity() == null)
                    return;
                VDiskAPI.DeleteFriendShareEntry entry = (VDiskAPI.DeleteFriendShareEntry) result;
                if (entry.success && !entry.hasFailedItem) {
                    Utils.showToast(getActivity(), R.string.toast_share_friend_delete_success,
                            Toast.LENGTH_SHORT);
                    if (data == null) {
                        return;
                    }
                    int position = data.getInt("position");
                    mCurrentItems.remove(position);
                    mFriendAdapter.notifyDataSetChanged();
                    Intent intent = new Intent();
                    intent.setAction("com.sina.weipan.action.SHARE_FRIEND_DELETE_ITEM_SUCCESS");
                    getActivity().sendBroadcast(intent);
                }
            }
        } else {
            showErrorToast(getActivity(), errCode);
        }
    }

    /**
     * The element and its source marker ride in the Bundle; the REQUEST_ARCHIVE_INFO branch merges
     * that Bundle into the preview intent.
     */
    public void getArchiveInfo(ShareFriendListElt info) {
        Bundle data = new Bundle();
        data.putSerializable(Constants.ARCHIVE_FILE_ELT, info);
        data.putString(Constants.ARCHIVE_FROM, Constants.ARCHIVE_FROM_FRIEND_SHARE);
        VDiskEngine.getInstance(getActivity()).getArchiveFileList(this, REQUEST_ARCHIVE_INFO,
                info.entry.archive_url, null, data);
    }

    /**
     * Checks run in this order: network; an image with a thumbnail goes to the thumbnail viewer;
     * readable online; audio or video; then any local copy; and finally a fresh download. In the
     * read and media branches, isOpenChooser set to true skips the local copy and forces the
     * online route.
     */
    public void fileOpen(ShareFriendListElt info, boolean isOpenChooser) {
        Activity context = getActivity();
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Utils.showToastString(context, getString(R.string.no_network_connection_toast),
                    Toast.LENGTH_SHORT);
            return;
        }
        if (TypeUtils.isImageFile(info.entry.name) && info.entry.thumbExists) {
            Logger.d(TAG, "entry is file and is image file and exists thumbnail");
            List<ShareFriendListElt> imageList = new ArrayList<ShareFriendListElt>();
            // Only non-directory images from the current data are passed, so the viewer can page
            // through the images listed beside the clicked one.
            for (ShareFriendListElt temp : mCurrentDataItems) {
                if (!temp.entry.isDir && TypeUtils.isImage(temp.entry.name)) {
                    imageList.add(temp);
                }
            }
            DownloadManager.openShareFriendThumbnailFile(getActivity(), info, imageList, false);
            return;
        }

        File temp = DownloadManager.getLocalFile(context, info.entry.name, info.entry.md5,
                info.entry.sha1, info.entry.bytes);
        Logger.d(TAG, "entry is file and exists: " + (temp == null ? false : true));
        if (info.entry.existsReadURL()) {
            if (!isOpenChooser && temp != null && temp.exists()) {
                UserReport.onEvent(context, "hot_share_file_read", "download");
                DownloadManager.openFile(temp, false, context, info.entry);
            } else {
                // Text after the last dot is sent as the report label. "report.pdf" gives "pdf";
                // with no dot, lastIndexOf returns -1, so "README" gives the whole name.
                String ext = info.entry.name
                        .substring(info.entry.name.lastIndexOf(".") + 1);
                UserReport.onEvent(context, "friends_share_file_reading_online", ext);
                readOnline(info);
            }
        } else if (info.entry.existsAudioMp3URL() || info.entry.existsVideoMp4URL()) {
            if (!isOpenChooser && temp != null && temp.exists()) {
                UserReport.onEvent(context, "hot_share_file_read", "download");
                DownloadManager.openFile(temp, false, context, info.entry);
            } else {
                String ext = info.entry.name
                        .substring(info.entry.name.lastIndexOf(".") + 1);
                UserReport.onEvent(context, "friends_share_file_reading_online", ext);
                // share_tag marks the entry as coming from a friend share for the player;
                // OnlineReaderActivity gets the same flag.
                Intent intent = new Intent(context, VdiskMediaPlayer.class);
                intent.putExtra("entry", (Serializable) info.entry);
                intent.putExtra("share_tag", true);
                getActivity().startActivity(intent);
            }
        } else if (temp != null && temp.exists()) {
            UserReport.onEvent(context, "hot_share_file_read", "download");
            DownloadManager.openFile(temp, false, context, info.entry);
        } else {
            startDownloadFileBegin(info, true);
        }
    }

    private void readOnline(ShareFriendListElt info) {
        Context context = getActivity();
        Intent intent = new Intent(context, OnlineReaderActivity.class);
        intent.putExtra("read_url", info.entry.read_url);
        intent.putExtra("entry", (Serializable) info.entry);
        intent.putExtra("share_tag", true);
        startActivity(intent);
    }

    /**
     * A confirm dialog comes first. On confirm the progress bar is shown only if the request is
     * actually sent, and the result returns with REQUEST_SHARE_FRIEND_DELETE_ITEM and the row
     * position.
     */
    public void delete(final ShareFriendListElt info, final int position) {
        DialogUtils.OnPositiveClickListenerInterface listener = new DialogUtils.OnPositiveClickListenerInterface() {
            @Override
            public void onClick() {
                mProgressBar.setVisibility(View.GONE);
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    Bundle data = new Bundle();
                    data.putInt("position", position);
                    VDiskEngine.getInstance(getActivity()).deleteShareFriendListItem(
                            ShareFriendBaseFragment.this, REQUEST_SHARE_FRIEND_DELETE_ITEM,
                            info.entry.copy_ref,
                            data);
                } else {
                    Utils.showToastString(getActivity(), getString(R.string.no_network_connection_toast),
                            Toast.LENGTH_SHORT);
                }
            }
        };
        String fileType = info.entry.isDir ? "文件夹" : "文件";
        int titleId = R.string.confirm_friend_del_file;

        DialogUtils.showNormalDialog(getActivity(), titleId, null, listener);
    }

    /**
     * Deletes everything from one sender, identified by data.entry.id; the result returns with
     * REQUEST_SHARE_FRIEND_DELETE_FRIEND and the row position.
     */
    public void deleteFriend(final ShareFriendFriendListElt data, final int position) {
        DialogUtils.OnPositiveClickListenerInterface listener = new DialogUtils.OnPositiveClickListenerInterface() {
            @Override
            public void onClick() {
                mProgressBar.setVisibility(View.GONE);
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    Bundle d = new Bundle();
                    d.putInt("position", position);
                    VDiskEngine.getInstance(getActivity()).friendShareDeleteSender(
                            ShareFriendBaseFragment.this,
                            REQUEST_SHARE_FRIEND_DELETE_FRIEND, data.entry.id, d);
                } else {
                    Utils.showToastString(getActivity(), getString(R.string.no_network_connection_toast),
                            Toast.LENGTH_SHORT);
                }
            }
        };
        int titleId = R.string.dialog_share_friend_delete_friend_confirm;
        DialogUtils.showNormalDialog(getActivity(), titleId, null, listener);
    }

    /**
     * prepareDownload cancels this dialog if it is showing; nothing in this class creates it.
     */
    protected ProgressDialog mProgressDialog;

    /**
     * Stops with a toast when offline or when a downloaded copy already exists. A folder cannot be
     * downloaded directly, so a dialog offers to save it first; confirming opens the save chooser
     * with downloadAfterSave set to true. A file goes straight to prepareDownload.
     */
    public void startDownloadFileBegin(ShareFriendListElt info, boolean open) {
        Logger.d(TAG, "ShareFriendListElt info: " + info.entry.name + ", info: " + info.entry.md5);
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            Utils.showToast(getActivity(), R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
            return;
        }

        // This looks up the download folder copy by name and hashes, unlike fileOpen's
        // getLocalFile, which also takes the size.
        File temp = DownloadManager.getDonwloadLocalFile(getActivity(), info.entry.name,
                info.entry.md5, info.entry.sha1);
        if (temp != null && temp.exists()) {
            Utils.showToast(getActivity(), R.string.download_file_already_exist,
                    Toast.LENGTH_SHORT);
            return;
        }

        if (info.entry.isDir) {
            DialogUtils.showNormalDialog(getActivity(), R.string.download, "请先保存到微盘后再下载", "保存",
                    "取消", new DialogUtils.OnPositiveClickListenerInterface() {
                        @Override
                        public void onClick() {
                            saveToVDisk(true);
                        }
                    });
        } else {
            prepareDownload(getActivity(), info.entry, open);
        }

    }

    /**
     * The dialog is indeterminate and cannot be cancelled, so only dissmissLoading or the
     * package-list result closes it.
     */
    public void showLoading() {
        mLoading = ProgressDialog.show(getActivity(), "", "请稍候...", true, false);
    }
    
    /**
     * A null or empty path only closes the dialog. Otherwise the user is asked whether to download
     * the saved folder. Confirming reopens the loading dialog and requests the folder's package
     * list, and handleServiceResult closes that dialog.
     */
    public void dissmissLoading(final String path)
    {
        if (mLoading != null)
        {
            mLoading.dismiss();
        }  
        if (!TextUtils.isEmpty(path))
        {
            DialogUtils.showNormalDialog(getActivity(), R.string.download, "保存成功，立即下载？",
                    "下载", "取消", new DialogUtils.OnPositiveClickListenerInterface() {
                        @Override
                        public void onClick() {
                            Logger.d(TAG, "dissmissLoading path: " + path);
                            mLoading = ProgressDialog.show(getActivity(), "", "请稍候...", true, false);
                            VDiskEngine.getInstance(getActivity()).getPackageListForPath(
                                    ShareFriendBaseFragment.this, REQUEST_PACKAGE_LIST_FOR_PATH, path, null);
                        }
                    });
        }
    }

    /**
     * Empty hook for subclasses that show popups.
     */
    public void dismissPopup() {

    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Converts the share entry into a DownloadEntry and queues it with the download manager and
     * database; the open flag is passed through so the file can be opened when done.
     */
    private void prepareDownload(Context ctx, VDiskAPI.ShareFriendFileEntry entry, boolean open) {
        UserReport.onEvent(getActivity(), "vdisk_file_download_start");
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }

        Logger.d(TAG, "prepareDownload: " + entry.path);
        DownloadEntry dEntry = DownloadEntry.valueOf(entry);
        DownloadManager.getInstance().initDownloadFile(VDiskDB.getInstance(getActivity()), ctx,
                dEntry, open);
    }

    /**
     * The chooser learns through "isForDownload" whether the saved copy should be downloaded next.
     */
    public void saveToVDisk(boolean downloadAfterSave) {
        Intent intent = new Intent(getActivity(), VDiskDirActivity.class);
        intent.putExtra("isForDownload", downloadAfterSave);
        getActivity().startActivityForResult(intent, REQUEST_SAVE_DIR);
    }

    @Override
    public void handleServiceResult(int requestCode, int errCode, Object result, Bundle data) {
        switch (requestCode) {
        case REQUEST_ARCHIVE_INFO:
            if (errCode == 0) {
                ArrayList<FileListElt> list = (ArrayList<FileListElt>) result;
                // An archive with no entries gets a toast instead of an empty preview screen.
                if (list.size() == 0) {
                    Utils.showToast(getActivity(), R.string.archive_no_file, Toast.LENGTH_SHORT);
                    return;
                }
                Intent i = new Intent(getActivity(), ArchiveFilePreviewActivity.class);
                Bundle d = new Bundle();
                d.putSerializable(Constants.ARCHIVE_FILE_LIST, list);
                i.putExtras(d);
                // The archive Bundle from getArchiveInfo is merged after the file list, so the
                // preview gets the list, the element and the source marker.
                i.putExtras(data);
                startActivity(i);
            } else {
                VDiskException.toastErrMessage(getActivity(), errCode);
            }
            break;
        case REQUEST_PACKAGE_LIST_FOR_PATH:
            if (errCode == 0) {
                VDiskAPI.Pager<VDiskAPI.PackagePathEntry> list = (VDiskAPI.Pager<VDiskAPI.PackagePathEntry>) result;

                ArrayList<VDiskAPI.PackagePathEntry> entries = list.data;
                Logger.d(TAG, "handleServiceResult REQUEST_PACKAGE_LIST_FOR_PATH entries: " + entries.size());
                ArrayList<FileListElt> selectedData = new ArrayList<FileListElt>();
                // Directories are skipped; for each file, path, size and hashes are copied into a
                // new entry for the batch download. Example: a directory, a.txt and b.jpg give two
                // downloads.
                for (VDiskAPI.PackagePathEntry entry : entries) {
                    if (entry.is_dir) {
                        continue;
                    } else {
                        VDiskAPI.VDiskEntry e = new VDiskAPI.VDiskEntry();
                        e.path = entry.path;
                        e.bytes = entry.bytes;
                        e.md5 = entry.md5;
                        e.sha1 = entry.sha1;
                        selectedData.add(new FileListElt(e));
                    }
                }
                Logger.d(TAG, "handleServiceResult this.Class: " + this.getClass().getName());
                DownloadManager.startDownloadAll(getActivity(), selectedData, false);
            } else {
                VDiskException.toastErrMessage(getActivity(), errCode);
            }
            // The loading dialog opened in dissmissLoading is closed on both success and error.
            if (mLoading != null) {
                mLoading.dismiss();
            }

            break;
        default:
            break;
        }
    }
}
