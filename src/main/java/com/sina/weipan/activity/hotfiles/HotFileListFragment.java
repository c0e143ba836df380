/*
 * Shows a pull-to-refresh list of shared hot files, fetched ten at a time through VDiskEngine, and
 * opens a viewer or detail screen for a tapped row. refreshList and loadNextPage send requests,
 * and results come back asynchronously through handleServiceResult, routed by request code. Paging
 * state is shared across those three paths: mPageIndex, mHasMoreData, mRefreshing and
 * mFooterViewRemoved. refreshList resets it, handleRequestHotList advances it, and loadNextPage
 * reads it. Row clicks branch on the "hasLogin" argument set in newInstance: logged-in users get a
 * detail screen or ad handling, while others get a direct preview chosen by the entry's available
 * URLs.
 */
package com.sina.weipan.activity.hotfiles;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.activity.ArchiveFilePreviewActivity;
import com.sina.weipan.activity.ImagePagerActivity;
import com.sina.weipan.activity.MainActivity;
import com.sina.weipan.activity.OnlineReaderActivity;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.domain.ImageClientRequest;
import com.sina.weipan.mediaplayer.VdiskMediaPlayer;
import com.sina.weipan.pay.VIPManager;
import com.sina.weipan.server.DownloadManager;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.server.async.SinaAdDownloadAsyncTask;
import com.sina.weipan.sinaeye.SinaAdBrowser;
import com.sina.weipan.util.TypeUtils;
import com.sina.weipan.util.Utils;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.VDiskAPI.ShareEntry;
import com.ixsalix.net.exception.VDiskException;

import java.io.Serializable;
import java.util.ArrayList;

public class HotFileListFragment extends HotFileBaseFragment implements
        VDFetchDataEventHandler {
    private static final String TAG = HotFileListFragment.class.getSimpleName();

    /**
     * Number of entries asked for per page; it is passed with mPageIndex to every getHotFileList
     * call.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Request code for hot-list pages; handleServiceResult routes results with this code to
     * handleRequestHotList.
     */
    private static final int REQUSET_HOT_LIST = 2;
    /**
     * Request code for archive listings started by getArchiveInfo.
     */
    private static final int REQUEST_ARCHIVE_INFO = 3;

    private static final int REQUSET_SINA_NATIVE_AD = 4;
    private static final int REQUEST_GET_IS_SHOW_AD = 1001;

    /**
     * Passed as-is to getHotFileList on both the refresh and the next-page request.
     */
    public static final int TABLE_NUM = 5;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Loading footer view, added to and removed from mActualListView as paging state changes.
     */
    private View mFootView;
    private ListView mActualListView;
    private HotFileAdapter mAdapter;
    /**
     * Backing list shared with mAdapter. Appending to it and then calling notifyDataSetChanged is
     * how new pages reach the screen.
     */
    private ArrayList<ShareEntry> mListItems;

    private VDiskEngine mFDService;
    /**
     * True once the footer has been taken off after a later page came back empty. loadNextPage
     * checks it to re-add the footer before showing loading again.
     */
    private boolean mFooterViewRemoved;
    /**
     * One-based number of the next page to request. It is reset to 1 by refreshList and
     * incremented only after a non-empty successful page.
     */
    private int mPageIndex = 1;
    /**
     * Cleared when a page returns no entries; loadNextPage then stops requesting until refreshList
     * sets it again.
     */
    private boolean mHasMoreData = true;
    /**
     * Set while a full refresh is pending so that loadNextPage does not request pages during it;
     * handleRequestHotList clears it.
     */
    private boolean mRefreshing = false;

    private View mEmptyView;

    public static HotFileListFragment newInstance() {
        return newInstance(true);
    }

    /**
     * The flag is stored in the arguments and read later by both the adapter and the row-click
     * handler. The no-argument overload passes true.
     */
    public static HotFileListFragment newInstance(boolean hasLogin) {
        HotFileListFragment fragment = new HotFileListFragment();

        Bundle args = new Bundle();
        args.putBoolean("hasLogin", hasLogin);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d(TAG, "onCreate");

        // Engine used for hot-list requests; this fragment passes itself as the result handler.
        mFDService = VDiskEngine.getInstance(getActivity());

        isCreated = true;

        // Registered here and removed in onDestroy, so the listener's lifetime matches the
        // fragment's.
        VIPManager.getInstance().addMemberStatusListener(
                mMemberStatusListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VIPManager.getInstance().removeMemberStatusListener(
                mMemberStatusListener);
    }

    VIPManager.MemberStatusListener mMemberStatusListener = new VIPManager.MemberStatusListener() {

        @Override
        public void onChange(String member_status) {
            member_status.equals("1");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recommend_hotfile_list,
                container, false);
        mPullRefreshListView = (PullToRefreshListView) rootView
                .findViewById(R.id.lv_recommend_hotfile_list);

        // A pull gesture restarts from page 1 instead of appending.
        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        // Reaching the last visible row triggers the next page; loadNextPage ignores the call
        // during a refresh or after the data has run out.
        mPullRefreshListView
                .setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                        Logger.d(TAG, "onLastItemVisible footerViewRemoved: "
                                + mFooterViewRemoved);
                        loadNextPage();
                    }
                });

        // Error view shown in place of the list when the first page is empty or fails. It is given
        // to the list only at that point, through setEmptyView in handleRequestHotList.
        mEmptyView = getActivity().getLayoutInflater().inflate(
                R.layout.vdisk_error_info_view, null);
        mEmptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        mEmptyView.setVisibility(View.GONE);
        // Tapping the error view retries the whole list from page 1.
        mEmptyView.findViewById(R.id.ll_vdisk_error_info).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Logger.d(TAG, "EmptyView onClick");
                        refreshList();
                    }

                });

        ImageView no_network = (ImageView) mEmptyView
                .findViewById(R.id.iv_vdisk_error_info_icon);
        no_network.setImageResource(Utils.getResIdFromAttribute(getActivity(),
                R.attr.super_man_no_network));

        TextView errosubtile = (TextView) mEmptyView
                .findViewById(R.id.iv_vdisk_error_info_subtitle1);
        errosubtile.setVisibility(View.GONE);

        TextView errorinfo = (TextView) mEmptyView
                .findViewById(R.id.iv_vdisk_error_info_title);
        errorinfo.setText(R.string.tv_vdisk_error_info_title_no_network);

        mListItems = new ArrayList<VDiskAPI.ShareEntry>();
        // The adapter wraps the same mListItems instance, so it needs no separate update beyond
        // notifyDataSetChanged.
        mAdapter = new HotFileAdapter(getActivity(), mListItems,
                1, getArguments().getBoolean("hasLogin"), false,
                false);

        mActualListView = mPullRefreshListView.getRefreshableView();
        mActualListView.setFastScrollEnabled(false);

        // Footer is inflated once and reused; handleRequestHotList adds it after each non-empty
        // page.
        mFootView = getActivity().getLayoutInflater().inflate(
                R.layout.recommend_hotfile_list_foot, null);
        mActualListView.setAdapter(mAdapter);
        mActualListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Every branch runs inside this try, so an exception while building an intent is
                // printed rather than thrown out of the click callback.
                try {
                    final boolean hasLogin = getArguments().getBoolean(
                            "hasLogin");
                    if (hasLogin) {
                        UserReport.onEvent(getActivity(),
                                "hot_share_all_click", "hot");
                        // List position 0 is treated as outside the data, so position p maps to
                        // adapter item p-1. For example, position 3 opens the third entry, and
                        // positions past the list size are ignored.
                        if (position > 0 && position <= mListItems.size()) {
                            VDiskAPI.ShareEntry item = mAdapter
                                    .getItem(position - 1);

                            // Rows without an adEntry are ordinary shared files and open the
                            // detail screen. Ad rows are handled by template id, and ids other
                            // than the two checked do nothing.
                            if (null == item.adEntry) {
                                clickHotFile(item);
                                Intent intent = new Intent();

                                intent.putExtra("HotFileInfo", (Serializable) item);
                                intent.setClass(getActivity(),
                                        HotFileActivity.class);
                                intent.putExtra("class-name",
                                        MainActivity.class.getName());
                                startActivity(intent);
                            } else if ("61".equals(item.adEntry.templateid)) {
                                Logger.d(TAG, "start SinaAdBrowser");
                                Intent intent = new Intent(
                                        getSherlockActivity(),
                                        SinaAdBrowser.class);
                                intent.putExtra("SINAMOB_URL", item.adEntry.url);
                                startActivity(intent);
                            } else if ("65".equals(item.adEntry.templateid)) {
                                SinaAdDownloadAsyncTask.start(
                                        getSherlockActivity(), item.adEntry);
                            }
                        }
                    } else {
                        // Branch for users who are not logged in. The entry is opened directly
                        // according to which preview URL it carries, checked in order: media,
                        // reader, image thumbnail, then archive.
                        ShareEntry entry = mAdapter.getItem(position - 1);
                        if (entry.existsPreviewURL()) {
                            if (entry.existsAudioMp3URL()
                                    || entry.existsVideoMp4URL()) {
                                Intent intent = new Intent(getActivity(),
                                        VdiskMediaPlayer.class);
                                intent.putExtra("entry", (Serializable) entry);
                                getActivity().startActivity(intent);
                            } else if (entry.existsReadURL()) {
                                Intent intent = new Intent(getActivity(),
                                        OnlineReaderActivity.class);
                                intent.putExtra("read_url",
                                        entry.read_url);
                                intent.putExtra("entry",
                                        (Serializable) entry);
                                startActivity(intent);
                            } else if (entry.existsThumbnail()) {
                                String copyRef = "copy_ref://"
                                        + entry.copy_ref;
                                String thumbnail = entry.thumbnail.replace(
                                        "maxsize.60", "frame.640x480");
                                HotFileAdapter.sCopyRefUrlMap.put(copyRef,
                                        thumbnail);
                                ArrayList<ImageClientRequest> clientRequests = new ArrayList<ImageClientRequest>();
                                ImageClientRequest imageClientRequest = new ImageClientRequest();
                                imageClientRequest.path = copyRef;
                                imageClientRequest.exists = false;
                                imageClientRequest.uri = Uri.parse(thumbnail);
                                imageClientRequest.name = entry.getFileName();
                                imageClientRequest.publicCopyRef = entry.copy_ref;
                                imageClientRequest.md5 = entry.md5;
                                imageClientRequest.sha1 = entry.sha1;
                                imageClientRequest.size = entry.size;
                                imageClientRequest.bytes = entry.bytes;
                                Logger.d(TAG,
                                        "uri:" + imageClientRequest.uri.toString());
                                clientRequests.add(imageClientRequest);
                                // The pager receives a one-image list, so index 0 selects that
                                // single image.
                                int position_id = 0;
                                Intent intent = new Intent(getActivity(),
                                        ImagePagerActivity.class);
                                intent.putExtra(
                                        Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_POSITION,
                                        position_id);
                                intent.putExtra(
                                        Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_DOWNLOAD_LOCAL_SOURCE,
                                        false);
                                intent.putExtra(
                                        Constants.INTENT_EXTRA_NAME_IMAGES_PREFIX_SHARE_PUBLIC_SOURCE,
                                        true);
                                // Requests are handed to ImagePagerActivity through this static
                                // list, so it is cleared first to drop any images left from an
                                // earlier launch.
                                DownloadManager.sClientRequests.clear();
                                DownloadManager.sClientRequests
                                        .addAll(clientRequests);
                                startActivity(intent);
                            } else if (entry.existsArchiveURL()) {
                                // Archives are not opened at once: their file list is requested,
                                // and handleServiceResult starts the preview when it arrives.
                                getArchiveInfo(entry);
                            }
                        } else {
                            // Entries with no preview URL fall through to the login prompt.
                            Utils.showLoginWhenSaveOrDownload(getActivity(),
                                    false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return rootView;
    }

    /**
     * Logs one category event for the tapped entry after the general click event. Folders get
     * their own event. For files, the first matching name test wins, so the order of these checks
     * decides the category.
     */
    private void clickHotFile(ShareEntry entry) {
        UserReport
                .onEvent(getActivity(), "hot_share_recommend_file");
        if (!entry.isDir) {
            String name = entry.name;
            if (TypeUtils.isDocument(name)) {
                UserReport.onEvent(getActivity(),
                        "hot_share_recommend_file_document");
            } else if (TypeUtils.isImageFile(name)) {
                UserReport.onEvent(getActivity(),
                        "hot_share_category_file_picture");
            } else if (TypeUtils.isVideo(name)) {
                UserReport.onEvent(getActivity(),
                        "hot_share_recommend_file_video");
            } else if (TypeUtils.isMusic(name)) {
                UserReport.onEvent(getActivity(),
                        "hot_share_recommend_file_music");
            } else if (TypeUtils.isOthers(name)) {
                UserReport.onEvent(getActivity(),
                        "hot_share_recommend_file_others");
            } else if (TypeUtils.isZipFile(name)) {
                UserReport.onEvent(getActivity(),
                        "hot_share_recommend_file_archive");
            }
        } else {
            UserReport.onEvent(getActivity(),
                    "hot_share_recommend_file_folder");
        }
    }

    /**
     * The entry is stored in the session bundle under ARCHIVE_FILE_ELT. The engine passes that
     * bundle back to handleServiceResult, which adds it to the preview intent.
     */
    public void getArchiveInfo(ShareEntry ele) {
        Bundle session = new Bundle();
        session.putSerializable(Constants.ARCHIVE_FILE_ELT, ele);
        VDiskEngine.getInstance(getActivity()).getArchiveFileList(this,
                REQUEST_ARCHIVE_INFO, ele.archive_url, null, session);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.d(TAG, "onActivityCreated");
        // Loads the first page as soon as the views exist, since onCreateView has already created
        // mPullRefreshListView.
        refreshList();
    }

    /**
     * Resets paging so the next hot-list result clears the list before adding to it. mRefreshing
     * blocks next-page loads until that result is handled.
     */
    private void refreshList() {
        mRefreshing = true;
        mPageIndex = 1;
        mHasMoreData = true;
        mPullRefreshListView.setRefreshing();
        mFDService.getHotFileList(this, REQUSET_HOT_LIST, null, mPageIndex,
                PAGE_SIZE, TABLE_NUM, true, null);
    }

    /**
     * Requests page mPageIndex without the refresh flag. If a previous empty page had removed the
     * footer, it is added back so loading is shown again.
     */
    private void loadNextPage() {
        if (mRefreshing || !mHasMoreData)
            return;
        mFDService.getHotFileList(this, REQUSET_HOT_LIST, null, mPageIndex,
                PAGE_SIZE, TABLE_NUM, false, null);
        if (mFooterViewRemoved) {
            mActualListView.addFooterView(mFootView);
            mFooterViewRemoved = false;
        }
    }

    /**
     * Applies one page result to the paging state. Example: a first page with 10 entries clears
     * the list, adds 10 and moves mPageIndex to 2. If page 2 then returns empty, mHasMoreData
     * becomes false and the footer is removed with mFooterViewRemoved set.
     */
    @SuppressWarnings("unchecked")
    private void handleRequestHotList(int errCode, Object data) {
        if (errCode == 0) {
            // Page 1 means a refresh, so old rows are dropped only once a successful result
            // arrives.
            if (mPageIndex == 1) {
                mListItems.clear();
            }
            ArrayList<ShareEntry> entries = (ArrayList<ShareEntry>) data;

            if (!entries.isEmpty()) {
                // Removing before adding keeps exactly one footer attached, even when a footer is
                // already present from an earlier page.
                mActualListView.removeFooterView(mFootView);
                mActualListView.addFooterView(mFootView);
                mFooterViewRemoved = false;
                mListItems.addAll(entries);
                mAdapter.notifyDataSetChanged();
                mPageIndex++;
                Logger.d(TAG, "entries.size: " + entries.size());
            } else {
                mHasMoreData = false;
                // An empty first page means there is nothing to show, so the error view replaces
                // the list. An empty later page only hides the footer.
                if (mPageIndex == 1) {
                    mActualListView.removeFooterView(mFootView);
                    mEmptyView.setVisibility(View.VISIBLE);
                    mPullRefreshListView.setEmptyView(mEmptyView);
                } else {
                    mActualListView.removeFooterView(mFootView);
                    mFooterViewRemoved = true;
                }
            }
        } else {
            // On failure the page index is not advanced, so the next load retries the same page.
            // The error view appears only if page 1 failed.
            VDiskException.toastErrMessage(getActivity(), errCode);
            mActualListView.removeFooterView(mFootView);
            if (mPageIndex == 1) {
                mEmptyView.setVisibility(View.VISIBLE);
                mPullRefreshListView.setEmptyView(mEmptyView);
            }
        }

        // Runs on every outcome, so the pull indicator stops and next-page loads are unblocked
        // after any response.
        mPullRefreshListView.onRefreshComplete();
        mRefreshing = false;
    }

    @Override
    public void handleServiceResult(int requestCode, int errCode, Object data,
            Bundle session) {
        // Results are routed by the request code given when the call was made. Unknown codes are
        // ignored.
        switch (requestCode) {
        case REQUSET_HOT_LIST:
            handleRequestHotList(errCode, data);

            break;
        case REQUEST_ARCHIVE_INFO:
            if (errCode == 0) {

                @SuppressWarnings("unchecked")
                ArrayList<FileListElt> list = (ArrayList<FileListElt>) data;
                // An empty archive listing shows a toast and opens nothing.
                if (list.size() == 0) {
                    Utils.showToast(getActivity(), R.string.archive_no_file,
                            Toast.LENGTH_SHORT);
                    break;
                }

                Intent intent = new Intent(getActivity(),
                        ArchiveFilePreviewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(Constants.ARCHIVE_FILE_LIST, list);
                bundle.putString(Constants.ARCHIVE_FROM,
                        Constants.ARCHIVE_FROM_SHARE);
                intent.putExtras(bundle);
                // Adds the session from getArchiveInfo, which carries the original ShareEntry,
                // next to the file list.
                intent.putExtras(session);
                startActivity(intent);
            } else {
                VDiskException.toastErrMessage(getActivity(), errCode);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        Logger.d(TAG, "onHiddenChanged: " + this.getClass().getName());
        // Starts or stops the view-duration timer as the fragment is shown or hidden, so each
        // onResume call is paired with an onPause call.
        if (!hidden) {
            UserReport.onResume(getActivity(), "hot_share_view_duration");
        } else {
            UserReport.onPause(getActivity(), "hot_share_view_duration");
        }
    }

    @Override
    public void setSubSelectionListener() {
        super.setSubSelectionListener();
        // Scrolls the list back to its first row when the base fragment's selection hook runs.
        mActualListView.setSelection(0);
    }
}
