/*
 * Shows the entries inside an archive file as a folder tree the user can walk into and back out
 * of. The ARCHIVE_FROM tag picks the source: the user's own disk, a share or a friend share. The
 * top-level listing comes in the fragment arguments, and each subfolder is fetched from
 * VDiskEngine and delivered to handleServiceResult. One adapter over mCurrentDataItems feeds both
 * the list and the grid. mDirStack keeps a snapshot of each parent level, so going back needs no
 * new request. Menu actions save the archive through a directory picker or queue it with
 * DownloadManager.
 */
package com.sina.weipan.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.sina.VDisk.wxapi.VDiskExtendObject;
import com.sina.VDisk.wxapi.VDiskMessageEnum;
import com.sina.utils.Constants;
import com.sina.weipan.activity.MainActivity;
import com.sina.weipan.activity.VDiskDirActivity;
import com.sina.weipan.activity.hotfiles.HotFileActivity;
import com.sina.weipan.activity.hotfiles.HotFileCategoryListActivity;
import com.sina.weipan.activity.hotfiles.HotFileSearchActivity;
import com.sina.weipan.adapter.ArchiveFileListAdapter;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.domain.FileListElt;
import com.sina.weipan.domain.LocalFileInfo;
import com.sina.weipan.domain.ShareFriendListElt;
import com.sina.weipan.domain.User;
import com.sina.weipan.server.DownloadManager;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.NetworkUtil;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.VdiskAsyncTask;
import com.ixsalix.net.exception.VDiskException;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

/**
 * ArchiveFilePreviewFragment：归档文件列表显示
 * 逻辑比较复杂，主要是MyvDisk, Share, FriendShare三个来源的文件列表。
 * <p>
 * 其中来自MyvDisk，传入的是FileListElt。
 * share传入的是ShareEntry，friendshare传入的是ShareFriendListElt。
 *
 */
@SuppressLint("ResourceAsColor")
public class ArchiveFilePreviewFragment extends BaseFragment implements VDFetchDataEventHandler {
    private static final String TAG = ArchiveFilePreviewFragment.class.getSimpleName();
    /**
     * These request codes serve both VDiskEngine callbacks and startActivityForResult. Codes 1 and
     * 3 share one success branch in handleServiceResult, 4 is the directory picker result in
     * onActivityResult, and 5 is a subfolder listing.
     */
    private static final int REQUEST_SAVE_TO_VDISK = 1;      // 保存到vdisk，与广播和下载页传回结果

    private static final int REQUEST_SAVE_TO_VDISK_ITEM = 2; //保存整个归档文件，目前没用到
    private static final int REQUEST_DIRECT_SAVE_TO_VDISK = 3;//正对分享文件保存到sina vdisk时使用
    private static final int REQUEST_SAVE_DIR = 4;// 保存目录
    private static final int REQUEST_GET_ARCHIVE_FILE_LIST = 5;// 获取归档文件中的文件列表

    protected View mContentView;
    private LinearLayout mGridViewLinearLayout;
    protected PullToRefreshListView mPullToRefreshListView;
    protected ListView mListView;
    protected PullToRefreshGridView mPullToRefreshGridView;
    protected GridView mGridView;
    protected View mFootView;
    protected ProgressBar mProgressBar;
    /**
     * The root of the archive is "/". isRootDirectory tests this value, and enterFolder replaces
     * it with the clicked entry's full path.
     */
    protected String mCurrentPath = "/";
    private TextView mEmptyView;
    /**
     * The adapter keeps a reference to this list instance. After onViewCreated builds the adapter,
     * code only clears and refills it in place, so the list and grid always show its contents.
     */
    private ArrayList<FileListElt> mCurrentDataItems = new ArrayList<FileListElt>();
    private ArchiveFileListAdapter mFileAdapter;
    /**
     * Holds the first visible list row at the last list click. A Recorder copies it when it is
     * built in enterFolder.
     */
    protected int mCurrentSelectPosition;
    /**
     * Holds one Recorder per level above the folder being shown. An empty stack means the archive
     * root is shown.
     */
    private Stack<Recorder> mDirStack = new Stack<Recorder>();
    Menu mMenu;
    SubMenu mMoreSubMenu;
    MenuItem mMenuMoreItem;
    MenuItem mMenuDisplayItem;
    /**
     * False at start, so the list is shown first. Only changeDisplayMode flips it.
     */
    protected boolean mGridModeDisplay;
    /**
     * First read from the host activity's intent in onCreate, then overwritten from the arguments
     * in afterActivityCreated. Later code compares it with equals().
     */
    private String archive_from;
    private FileListElt archive;
    private VDiskAPI.ShareEntry shareArchive; //来源于share，友情共享
    private ShareFriendListElt shareFriendArchive; // 来自好友共享
    /**
     * Passed with every subfolder request in getFileList. It stays null when the source object in
     * the arguments is absent.
     */
    private String archive_url;
    /**
     * Used as the action bar title whenever back() returns to the root.
     */
    private String archive_name;
    protected ProgressDialog mProgressDialog;
    private VDiskDB vDiskDB;

    //以下字段是为了在浏览器分享中能保存和下载之用。
    private String mSharemessage;

    /**
     * Reads the source tag from the activity intent before anything else. This lets
     * onCreateOptionsMenu decide whether to add the save item even if it runs before
     * afterActivityCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate");
        vDiskDB = VDiskDB.getInstance(getActivity());
        Bundle data = getActivity().getIntent().getExtras();
        archive_from = data.getString(Constants.ARCHIVE_FROM); // 包含进入来源.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the returned view becomes the fragment's root.
        mContentView = inflater.inflate(R.layout.archive_file_list_fragment, null);
        Logger.d(TAG, "onCreateView");
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d(TAG, "onViewCreated");

        // Both widgets must exist before the adapter is bound below. The same adapter instance is
        // set on both, so one notifyDataSetChanged refreshes whichever view is visible.
        initViews();
        initGridViews();
        // Replaces the initial list before the adapter is made. From here on the adapter holds
        // this instance, and afterActivityCreated adds the argument items to it.
        mCurrentDataItems = new ArrayList<FileListElt>();
        mFileAdapter = new ArchiveFileListAdapter(getActivity(), this, mCurrentDataItems);
        mListView.setAdapter(mFileAdapter);
        mGridView.setAdapter(mFileAdapter);
    }

    /**
     * Starts a timed report under one key; onFragmentHide ends it under the same key.
     */
    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        UserReport.onResume(getActivity(), "friends_share_detail_view_duration");
    }

    @Override
    public void onFragmentHide() {
        super.onFragmentHide();
        UserReport.onPause(getActivity(), "friends_share_detail_view_duration");
    }

    /**
     * Wires the pull-to-refresh list. A pull only calls refresh(), which stops the spinner without
     * reloading anything.
     */
    protected void initViews() {
        mPullToRefreshListView = (PullToRefreshListView) mContentView
                .findViewById(R.id.list);
        mListView = mPullToRefreshListView.getRefreshableView();
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }
                });
        mListView.setFastScrollEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code skips position 0 and reads position - 1, so list positions are one past
                // the data index. For example, tapping position 3 opens mCurrentDataItems[2].
                if (position > 0) {
                    // Only list clicks record this; each Recorder keeps a copy that back() hands
                    // to mListView.setSelection to restore the scroll offset of the parent folder.
                    mCurrentSelectPosition = mListView.getFirstVisiblePosition();
                    FileListElt ele = mCurrentDataItems.get(position - 1);
                    if (ele.entry.isDir) {
                        enterFolder(ele);
                    } else
                    {
                        // The toast is built once and reused, so repeated taps on files show the
                        // same toast again rather than creating new ones.
                        if(toast == null)
                            toast = Toast.makeText(getActivity(),R.string.archive_file_click_toast,
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }
        });
        mFootView = getActivity().getLayoutInflater().inflate(
                R.layout.recommend_hotfile_list_foot, null);
        mProgressBar = (ProgressBar) mContentView.findViewById(R.id.progressBar);
    }
    /**
     * Shared by the list and grid click listeners.
     */
    private Toast toast;


    /**
     * Wires the grid the same way as the list. Grid positions map straight to data indices with no
     * offset, and grid clicks leave mCurrentSelectPosition unchanged.
     */
    public void initGridViews() {
        mGridViewLinearLayout = (LinearLayout) mContentView.findViewById(R.id.ll_gridview);
        mPullToRefreshGridView = (PullToRefreshGridView) mContentView
                .findViewById(R.id.grid);
        mGridView = mPullToRefreshGridView.getRefreshableView();
        mPullToRefreshGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }
                });
        mGridView.setFastScrollEnabled(false);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileListElt ele = mCurrentDataItems.get(position);

                if (ele.entry.isDir) {
                    enterFolder(ele);
                } else
                {
                    if(toast == null)
                        toast = Toast.makeText(getActivity(),R.string.archive_file_click_toast,
                                Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
    }

    /**
     * 进入文件夹
     *
     * @param ele
     */
    protected void enterFolder(FileListElt ele) {
        /*设置下拉视图，为了实现归档文件中下级目录内容仍能有下拉刷新视图*/
        mPullToRefreshListView.setRefreshing();
        // Both views show the refreshing state while the subfolder loads.
        mPullToRefreshGridView.setRefreshing();
        // Unbinding the empty views keeps the "empty" text hidden while the list is cleared for
        // loading. setEmptyView binds it again if the result is empty.
        mListView.setEmptyView(null);
        mGridView.setEmptyView(null);

        // The copy is needed because mCurrentDataItems is cleared a few lines below. The Recorder
        // also takes mCurrentSelectPosition at this moment.
        mDirStack.push(new Recorder(mCurrentPath, new ArrayList<FileListElt>(mCurrentDataItems)));
        mCurrentPath = ele.entry.path;
        ActionBar actionBar = getActionBar();
        // Inside a subfolder the home icon is hidden and the up arrow is shown.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The title is the last path segment. For example, "/docs/img" gives "img".
        actionBar.setTitle(mCurrentPath.substring(mCurrentPath.lastIndexOf("/") + 1, mCurrentPath.length()));

        // 没有在本地维护文件树，因为数据量很大，需要每次都从服务器请求.
        mCurrentDataItems.clear();
        // Shows an empty list until the response for the new path arrives.
        notifyFileListChanged();
        // The answer comes back in handleServiceResult under REQUEST_GET_ARCHIVE_FILE_LIST.
        getFileList(ele.entry.path);
    }

    /**
     * Cancels a listing fetch that is still running, then restores the parent level from the
     * stack. onBackPressed calls this only when isRootDirectory is false, and that requires a
     * non-empty stack.
     */
    protected void back() {
        resetListAsyncTask();
        Recorder recorder = mDirStack.pop();
        Logger.d(TAG, "recorder.list: " + recorder.list.size() + ", path: " + recorder.path);
        mCurrentPath = recorder.path;
        ActionBar actionBar = getActionBar();
        // Back at the root the path "/" yields an empty title, which the block below replaces with
        // archive_name.
        actionBar.setTitle(mCurrentPath.substring(mCurrentPath.lastIndexOf("/") + 1, mCurrentPath.length()));

        if (isRootDirectory()) {
            actionBar.setTitle(archive_name);
            // At the root the logo is replaced with a fully transparent drawable.
            actionBar.setLogo(new ColorDrawable(0));
        }

        // Refills the same list instance the adapter holds instead of swapping in the saved list.
        mCurrentDataItems.clear();
        mCurrentDataItems.addAll(recorder.list);

        // Stops the spinners started by enterFolder, since the cancelled fetch may never report
        // back.
        mPullToRefreshListView.onRefreshComplete();
        mPullToRefreshGridView.onRefreshComplete();

        notifyFileListChanged();
        // Restores the scroll position saved when the folder was entered. Only the list view gets
        // it.
        mListView.setSelection(recorder.selectPosition);
    }

    /**
     * True when no parent level is stacked or the current path is "/".
     */
    private boolean isRootDirectory() {
        return mDirStack.isEmpty() || getCurrentPath().equals("/");
    }

    /**
     * The running listing task lives in a static field of VDiskEngine. It is cancelled only in the
     * RUNNING state, and other states are left alone.
     */
    protected void resetListAsyncTask() {
        if (VDiskEngine.getArchiveFileListTask != null && VDiskEngine.getArchiveFileListTask.getStatus() == VdiskAsyncTask.Status.RUNNING) {
            VDiskEngine.getArchiveFileListTask.cancel(true);
        }
    }

    private void getFileList(String path) {
        Logger.d(TAG, "path" + path);
        Bundle session = new Bundle();
        // The current path is echoed back with the result. enterFolder has already set it to the
        // requested path, so handleServiceResult can match the response against what is shown.
        session.putString("parentPath", getCurrentPath());
        VDiskEngine.getInstance(getActivity()).getArchiveFileList(this, REQUEST_GET_ARCHIVE_FILE_LIST, archive_url, path, session);
    }

    protected String getCurrentPath() {
        Logger.d(TAG, "getCurrentPath: " + mCurrentPath);
        return mCurrentPath;
    }

    protected ActionBar getActionBar() {
        return getSherlockActivity().getSupportActionBar();
    }

    protected void notifyFileListChanged() {
        mFileAdapter.notifyDataSetChanged();
    }

    /**
     * The pull gesture reloads nothing: both spinners are simply stopped.
     */
    private void refresh() {
        mPullToRefreshListView.onRefreshComplete();
        mPullToRefreshGridView.onRefreshComplete();

    }


    private Bundle getArgumentsBundle() {
        return getArguments();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Takes the top-level listing and the archive object from the arguments. It then sets
     * archive_url and archive_name according to the source tag. If the tag matches none of the
     * three sources, both fields stay unset.
     */
    @Override
    protected void afterActivityCreated() {
        Logger.d(TAG, "afterActivityCreated");

        Bundle args = getArgumentsBundle();
        if (args != null) {
            //归档文件列表的内容
            ArrayList<FileListElt> items = (ArrayList<FileListElt>) (args.getSerializable(Constants.ARCHIVE_FILE_LIST));
            // Fills the adapter's list directly; no notify call follows here.
            mCurrentDataItems.addAll(items);
            archive_from = args.getString(Constants.ARCHIVE_FROM);
            //myvdisk的归档文件
            if (archive_from.equals(Constants.ARCHIVE_FROM_MYVDISK)) {
                // remove save to vdisk menu
                if (mMoreSubMenu != null)
                    mMoreSubMenu.removeItem(R.id.menu_save_archive_to_vdisk);

                // The same ARCHIVE_FILE_ELT key holds a different type for each source, so the
                // cast must match archive_from. Here it is a FileListElt.
                archive = (FileListElt) args.getSerializable(Constants.ARCHIVE_FILE_ELT);//归档文件对象
                if (archive != null) {
                    archive_url = archive.entry.archive_url;
                    archive_name = archive.entry.fileName();
                    getSherlockActivity().getSupportActionBar().setTitle(archive.entry.fileName());
                }
            } else if (archive_from.equals(Constants.ARCHIVE_FROM_SHARE)) {
                // Kept only for the share source. checkShareMessage compares it to decide how
                // saving and downloading use the access code.
                mSharemessage = args.getString("message");//添加判断分享来用于浏览器分享中判断
                shareArchive = (VDiskAPI.ShareEntry) args.getSerializable(Constants.ARCHIVE_FILE_ELT);
                if (shareArchive != null) {
                    getSherlockActivity().getSupportActionBar().setTitle(shareArchive.name);
                    archive_name = shareArchive.name;
                    archive_url = shareArchive.archive_url;
                }
            } else if (archive_from.equals(Constants.ARCHIVE_FROM_FRIEND_SHARE)) {
                shareFriendArchive = (ShareFriendListElt) args.getSerializable(Constants.ARCHIVE_FILE_ELT);
                if (shareFriendArchive != null) {
                    getSherlockActivity().getSupportActionBar().setTitle(shareFriendArchive.entry.name);
                    archive_url = shareFriendArchive.entry.archive_url;
                    archive_name = shareFriendArchive.entry.name;
                }
            }
        }
        // Runs after all archive fields are set.
        super.afterActivityCreated();
    }

    /**
     * Always consumes the back key. At the root it closes the activity; otherwise it climbs one
     * level.
     */
    @Override
    public boolean onBackPressed() {
        if (isRootDirectory()) {
            getActivity().finish();
        } else {
            back();
        }
        return true;
    }

    @Override
    public void handleServiceResult(int requestCode, int errCode, Object data, Bundle session) {
        switch (requestCode) {
            case REQUEST_DIRECT_SAVE_TO_VDISK://分享保存
            case REQUEST_SAVE_TO_VDISK:   // 保存到VDisk


                // On success a broadcast carries the target directory and the new entry to any
                // listening screens. The entry is cast to Parcelable for the extra. Failures
                // become an error toast.
                if (errCode == 0) {
                    VDiskAPI.VDiskEntry entry = (VDiskAPI.VDiskEntry) data;
                    // This is the directory the user picked, stored in the session by
                    // onActivityResult, not the full new file path.
                    String path = session.getString("path");

                    Intent intent = new Intent("com.sina.weipan.action.SAVE_TO_VDISK_SUCCESS_ACTION");
                    intent.putExtra("path", path);
                    intent.putExtra("entry", (Parcelable) entry);
                    getActivity().sendBroadcast(intent);
                    Toast.makeText(getActivity(), R.string.save_to_vdisk_success, Toast.LENGTH_SHORT).show();
                } else {
                    VDiskException.toastErrMessage(getActivity(), errCode);
                }
                break;


            case REQUEST_GET_ARCHIVE_FILE_LIST://获取归档文件内容
                if (errCode == 0) {
                    String parentPath = session.getString("parentPath");
                    ArrayList<FileListElt> items = (ArrayList<FileListElt>) data;
                    // Drops a listing for a folder the user is no longer in. For example, a reply
                    // tagged "/a" that arrives while "/" is shown is ignored.
                    if (!getCurrentPath().equals(parentPath)) {
                        // 同一时间只能显示一个目录下的文件.
                        return;
                    }
                    mCurrentDataItems.clear();
                    mCurrentDataItems.addAll(items);
                    notifyFileListChanged();
                    // The list is never null here, so the empty text is bound only when the reply
                    // has no entries.
                    if (mCurrentDataItems == null || mCurrentDataItems.isEmpty())
                        setEmptyView();
                } else {
                    // Any exception from showing the error is printed and swallowed, so the
                    // spinners below are still stopped.
                    try {
                        VDiskException.toastErrMessage(getActivity(), errCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs for success and failure alike, ending the refresh started by enterFolder.
                mPullToRefreshListView.onRefreshComplete();
                mPullToRefreshGridView.onRefreshComplete();
                break;

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult()");
        switch (requestCode) {
            case REQUEST_SAVE_DIR: {
                if (resultCode == Activity.RESULT_OK) {
                    String name = null;
                    String path = data.getStringExtra("path");//获取的是返回的路径。如：/12/
                    Bundle session = new Bundle();
                    session.putString("path", path);

                    /**
                     * 因为对于分享出来的文件，请求vdisk api的接口是通过copy_ref,这里在
                     * 进行下载或者保存，都是通过copy_ref和新的地址处理。新的地址是包括/12/  filename
                     * 分享保存也就是对分享文件进行保存
                     */
                    if (archive_from.equals(Constants.ARCHIVE_FROM_SHARE)) {
                        // The name comes from the share entry if there is one, otherwise from the
                        // extend object in the activity intent.
                        if (shareArchive != null) {
                            name = shareArchive.name;
                        } else {
                            if (getVDiskExtendObject() != null)
                                name = getVDiskExtendObject().filename;
                        }
                        /*拼接地址:/12/ filename*/
                        String newPath = new StringBuilder(path).append((path.endsWith("/") ? "" : "/")).append(name).toString();

                        // newPath joins the folder and the name with exactly one slash. The
                        // folders "/12/" and "/12" both give "/12/a.zip" for the name "a.zip".
                        Logger.d(TAG, "request save dir result ok, dir: " + path + ", path: " + newPath);
                        // For the WEIXIN message key the extend object's copy reference and access
                        // code are used, with request code 3. Otherwise the share entry's copy_ref
                        // is used with no access code and code 1. Both end in the same success
                        // branch.
                        if (checkShareMessage()) {
                            VDiskExtendObject obj = getVDiskExtendObject();
                            //分享到微信的文件保存到管理器中针对新的access_code进行处理
                            VDiskEngine.getInstance(getActivity()).copyPublicOrDirectFileToVDisk(this, REQUEST_DIRECT_SAVE_TO_VDISK,
                                    obj.file_copy_ref, newPath,
                                    obj.access_code,
                                    session);
                        } else {
                            VDiskEngine.getInstance(getActivity()).copyPublicOrDirectFileToVDisk(this, REQUEST_SAVE_TO_VDISK,
                                    shareArchive.copy_ref, newPath,
                                    null,
                                    session);
                        }
                    } else {
                        // Reached for every source except share. The save item is never offered
                        // for the MYVDISK source, so in practice this is the friend-share save,
                        // which also passes the entry's own path.
                        String newPath = new StringBuilder(path).append((path.endsWith("/") ? "" : "/")).append(shareFriendArchive.entry.name).toString();
                        VDiskEngine.getInstance(getActivity()).saveShareFriendItem(this, REQUEST_SAVE_TO_VDISK,
                                shareFriendArchive.entry.copy_ref, newPath,
                                shareFriendArchive.entry.path, session);
                    }
                }
                break;
            }

        }
        // Forwards every result to the base class, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.d(TAG, "onCreateOptionsMenu");
        inflater.inflate(R.menu.weipan_menu_opertion, menu);
        mMenu = menu;
        mMoreSubMenu = menu.addSubMenu(0, R.id.submenu_more, 0, "更多操作");
        //myvdisk文件，不能保存myvdisk
        if (archive_from != null && archive_from.equals(Constants.ARCHIVE_FROM_MYVDISK)) {

        } else //其它情况可以保存到myvdisk
            mMoreSubMenu.
                    add(0, R.id.menu_save_archive_to_vdisk, 0, getString(R.string.label_save_archive_file)).setIcon(Utils
                    .getResIdFromAttribute(getActivity(), R.attr.save_archive_icon_vdisk));
        mMoreSubMenu.add(0, R.id.menu_download_archive, 0, getString(R.string.label_download_archive_file)).
                setIcon(Utils.getResIdFromAttribute(getActivity(), R.attr.download_archive_icon));
        mMenuDisplayItem = mMoreSubMenu.add(0, R.id.menu_display_mode, 0, getString(R.string.label_weipan_category_grid_mode)).
                setIcon(Utils.getResIdFromAttribute(getActivity(), R.attr.icon_action_weipan_category_grid_mode));
        // The submenu's own item is the button shown in the action bar, so it gets the category
        // icon.
        mMenuMoreItem = mMoreSubMenu.getItem();
        mMenuMoreItem.setIcon(Utils.getResIdFromAttribute(getActivity(), R.attr.icon_action_home_category));
        mMenuMoreItem.setShowAsAction(0x00000002);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Logger.d(TAG, "onPrepareOptionsMenu");

        if (isGridModeDisplay()) {
            mMenuDisplayItem.setTitle(getString(R.string.label_weipan_category_list_mode)).setIcon
                    (Utils.getResIdFromAttribute(getActivity(), R.attr.icon_action_weipan_category_list_mode));
        } else {
            mMenuDisplayItem.setTitle(getString(R.string.label_weipan_category_grid_mode)).setIcon
                    (Utils.getResIdFromAttribute(getActivity(), R.attr.icon_action_weipan_category_grid_mode));
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_display_mode:
                // The mode is toggled first, so the check below reads the new state.
                changeDisplayMode();
                // 根据切换成的结果可以无脑设置图标和标题
                if (isGridModeDisplay()) {
                    mMenuDisplayItem.setTitle(getString(R.string.label_weipan_category_list_mode)).setIcon
                            (Utils.getResIdFromAttribute(getActivity(), R.attr.icon_action_weipan_category_list_mode));
                } else {
                    mMenuDisplayItem.setTitle(getString(R.string.label_weipan_category_grid_mode)).setIcon
                            (Utils.getResIdFromAttribute(getActivity(), R.attr.icon_action_weipan_category_grid_mode));
                }
                break;
            case R.id.menu_download_archive:
                //如果没有登录，跳转到登录页面.
                if (!User.isUserLogined(getActivity())) {
                    Utils.showLoginWhenSaveOrDownload(getActivity(), true);
                } else {
                    if (archive_from.equals(Constants.ARCHIVE_FROM_SHARE)) {
                        startDownloadShareFile();
                    } else {
                        startDownloadFileBegin();
                    }
                }
                break;
            case R.id.menu_save_archive_to_vdisk: {
                //如果没有登录，跳转到登录页面.
                if (!User.isUserLogined(getActivity())) {
                    Utils.showLoginWhenSaveOrDownload(getActivity(), true);

                } else {
                    saveToVdisk();
                }
                break;
            }
            default:
                break;
        }

        // The base class is called for every item, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    private boolean isGridModeDisplay() {
        return mGridModeDisplay;
    }


    /**
     * Swaps the grid container and the list. The adapter is told the mode so it can render cells
     * or rows, then it rebinds. setEmptyView later moves the empty text to whichever view is
     * shown.
     */
    private void changeDisplayMode() {
        Logger.d(TAG, "changeDisplayMode:" + isGridModeDisplay());
        if (!isGridModeDisplay()) {
            mGridModeDisplay = true;
            mGridViewLinearLayout.setVisibility(View.VISIBLE);
            mPullToRefreshListView.setVisibility(View.GONE);
            mFileAdapter.setGridModeDisplay(true);
        } else {
            mGridModeDisplay = false;
            mGridViewLinearLayout.setVisibility(View.GONE);
            mPullToRefreshListView.setVisibility(View.VISIBLE);
            mFileAdapter.setGridModeDisplay(false);
        }
        mFileAdapter.notifyDataSetChanged();
    }

    /**
     * Reports the save events, then opens the directory picker. The chosen folder comes back in
     * onActivityResult under REQUEST_SAVE_DIR.
     */
    public void saveToVdisk() {
        UserReport.onEvent(getActivity(), "hot_share_file_save", getFileExtension());
        UserReport.onEvent(getActivity(), "hot_share_file_save_source", getLogSource());
        if (NetworkUtil.isNetworkAvailable(getActivity())) {

            Intent i = new Intent(getActivity(), VDiskDirActivity.class);
            startActivityForResult(i, REQUEST_SAVE_DIR);
        } else {
            Utils.showToast(getActivity(), R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 下载与分享文件
     */
    public void startDownloadShareFile() {
        // Does nothing more when shareArchive is null. Otherwise it checks for a local copy by
        // name, md5, sha1 and size, then for an equal entry already queued, and only then starts a
        // download.
        UserReport.onEvent(getActivity(), "hot_share_file_download", getFileExtension());
        UserReport.onEvent(getActivity(), "hot_share_file_download_source", getLogSource());
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            if (shareArchive != null) {
                File file = DownloadManager.getLocalFile(getActivity(), shareArchive.name, shareArchive.md5, shareArchive.sha1, shareArchive.bytes);
                if (null != file && file.exists()) {
                    Toast.makeText(getActivity(), "文件已经下载到本地", Toast.LENGTH_SHORT).show();
                } else {
                    DownloadEntry entry;

                    if (checkShareMessage()) {
                        // This joins the access code to shareArchive.copy_ref with "&@&" while
                        // the entry is built, then puts the original value back. The entry
                        // is then tagged "2", while plain shares use "1".
                        String copyRef = shareArchive.copy_ref;
                        shareArchive.copy_ref = new StringBuilder(String.valueOf(copyRef)).append("&@&").append(getVDiskExtendObject().access_code).toString();
                        entry = DownloadEntry.valueOf(shareArchive, "2");
                        shareArchive.copy_ref = copyRef;
                    } else
                        entry = DownloadEntry.valueOf(shareArchive, "1");

                    // Membership uses the DownloadEntry's own equality, so an entry built the same
                    // way counts as already queued.
                    if (DownloadManager.getInstance().getDownloadQueue().contains(entry)) {
                        Toast.makeText(getActivity(), "已在下载队列中", Toast.LENGTH_SHORT).show();
                    } else {
                        DownloadManager.getInstance().initDownloadFile(vDiskDB, getActivity(), entry, false);
                    }
                }
            }

        } else {
            Utils.showToast(getActivity(), R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Returns the text after the last dot of the share name. For example, "a.tar.gz" gives "gz",
     * while "readme" or "file." give "". It is "" whenever there is no share entry.
     */
    private String getFileExtension() {
        String ext = "";
        if (shareArchive == null) {

        } else if (shareArchive.name == null) {

        } else {
            int dotLastIndex = shareArchive.name.lastIndexOf(".");
            if (dotLastIndex != -1 && dotLastIndex != shareArchive.name.length() - 1) {
                ext = shareArchive.name.substring(dotLastIndex + 1);
                Logger.d(TAG, "ext: " + ext);
            }
        }
        return ext;
    }



    /**
     * 检查是否为微信分享
     */
    private boolean checkShareMessage() {
        // True only when the "message" argument equals the WEIXIN message key. Only the share
        // branch of afterActivityCreated sets that argument.
        return mSharemessage != null && mSharemessage.equals(VDiskMessageEnum.WEIXIN.messageKey);
    }

    /**
     * get weixin shared message
     */
    private VDiskExtendObject getVDiskExtendObject() {
        // Read from the activity intent on every call; the result may be null.
        return (VDiskExtendObject) getActivity().getIntent().getSerializableExtra(
                "mVDiskExtendObject");
    }

    /**
     * get log source
     */
    private String getLogSource() {
        // Maps the caller class name in the intent to a report tag, and unknown callers give "". A
        // "log-class-name" extra equal to "related" overrides any other match.
        String source = "";
        String classname = getActivity().getIntent().getStringExtra("class-name");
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

        if ("related".equals(getActivity().getIntent().getStringExtra("log-class-name"))) {
            source = "related";
        }

        return source;
    }

    /**
     * 开始下载文件，判断本地是否已经存在。不存在则走下载流程
     */
    public void startDownloadFileBegin() {
        // Without a network connection only a toast is shown.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            Utils.showToast(getActivity(), R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
        } else {
            // For the user's own file a download starts only after three checks pass. An empty
            // name is an error. Then the file must be neither already flagged local with an
            // existing file, nor recorded in the database with an existing file.
            if (archive_from.equals(Constants.ARCHIVE_FROM_MYVDISK)) {
                Logger.d(TAG, "ShareFriendListElt info: " + archive.entry.fileName() + ", info: " + archive.entry.md5);
                if (TextUtils.isEmpty(archive.name)) {
                    Toast.makeText(getActivity(), "文件信息错误，操作失败", Toast.LENGTH_SHORT).show();
                } else if (archive.isLocalExits && !TextUtils.isEmpty(archive.localPath) && new File(archive.localPath).exists()) {
                    Toast.makeText(getActivity(), R.string.local_file_exits, Toast.LENGTH_SHORT).show();
                } else {
                    // Looks up a "download" record by name, md5 and sha1.
                    LocalFileInfo info = VDiskDB.getInstance(getActivity()).getLocalFile(archive.name, "download", archive.md5, archive.sha1);
                    if (info != null && !TextUtils.isEmpty(info.path) && new File(info.path).exists()) {
                        Toast.makeText(getActivity(), R.string.local_file_exits, Toast.LENGTH_SHORT).show();
                    } else {
                        prepareDownload(getActivity(), archive.entry, false);
                    }
                }
            } else {
                // All sources other than MYVDISK take the friend-share entry here, and the local
                // file is looked up by name, md5 and sha1.
                Logger.d(TAG, "ShareFriendListElt info: " + shareFriendArchive.entry.name + ", info: " + shareFriendArchive.entry.md5);
                if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    Utils.showToast(getActivity(), R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
                } else {
                    //下载预处理
                    File localFile = DownloadManager.getDonwloadLocalFile(getActivity(), shareFriendArchive.entry.name,
                            shareFriendArchive.entry.md5, shareFriendArchive.entry.sha1);

                    if (null != localFile && localFile.exists()) {
                        //文件已经存在
                        Utils.showToast(getActivity(), R.string.local_file_exits, Toast.LENGTH_SHORT);
                    } else {
                        prepareDownload(getActivity(), shareFriendArchive.entry, false);
                    }
                }

            }
        }
    }

    /**
     * prepare to download the file.
     */
    private void prepareDownload(Context ctx, VDiskAPI.VDiskEntry entry, boolean isOpen) {
        // Closes a showing progress dialog, then builds a DownloadEntry. If an equal entry is
        // already queued it shows a notice, and initDownloadFile is called either way with isOpen
        // passed through.
        UserReport.onEvent(getActivity(), "vdisk_file_download_start");

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }

        Logger.d(TAG, "prepareDownload: " + entry.path);
        DownloadEntry en = DownloadEntry.valueOf(entry);
        if (DownloadManager.getInstance().getDownloadQueue().contains(en)) {
            Utils.showToast(getActivity(), R.string.file_is_downloading, Toast.LENGTH_SHORT);
        }
        DownloadManager.getInstance().initDownloadFile(VDiskDB.getInstance(getActivity()), ctx, en, isOpen);
    }

    /**
     * for the friend share file download
     */
    private void prepareDownload(Context ctx, VDiskAPI.ShareFriendFileEntry entry, boolean isOpen) {
        // Same steps as the overload above, for a friend-share entry.
        UserReport.onEvent(getActivity(), "vdisk_file_download_start");

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }

        Logger.d(TAG, "prepareDownload: " + entry.path);
        DownloadEntry en = DownloadEntry.valueOf(entry);
        if (DownloadManager.getInstance().getDownloadQueue().contains(en)) {
            Utils.showToast(getActivity(), R.string.file_is_downloading, Toast.LENGTH_SHORT);
        }
        DownloadManager.getInstance().initDownloadFile(VDiskDB.getInstance(getActivity()), ctx, en, isOpen);
    }

    /**
     * 设置空的显示视图
     */
    private void setEmptyView() {
        // Skipped when the fragment has no activity, since this runs from an asynchronous result.
        if (getActivity() != null) {
            // The empty text view is built once and attached to the parent of whichever view is
            // shown at that moment. Later calls move it to the shown view's parent if needed and
            // bind it again.
            if (mEmptyView == null) {
                mEmptyView = new TextView(getActivity());
                mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(
                        android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
                mEmptyView.setText(R.string.tv_vdisk_error_info_dir_is_empty);
                mEmptyView.setTextSize(18);
                mEmptyView.setTextColor(getResources().getColor(R.color.black));
                mEmptyView.setGravity(Gravity.CENTER);
                // Starts hidden. Once bound with setEmptyView, the AdapterView shows or hides it
                // according to whether the adapter is empty.
                mEmptyView.setVisibility(View.GONE);
                if (isGridModeDisplay()) {
                    ((ViewGroup) mGridView.getParent())
                            .addView(mEmptyView);
                } else {
                    ((ViewGroup) mListView.getParent()).addView(mEmptyView);
                }
            }
            // Handles a mode switch since creation. For example, if it was built in list mode and
            // grid mode is now shown, it moves to the grid's parent.
            ViewGroup shownParent = (ViewGroup) (isGridModeDisplay() ? mGridView.getParent() : mListView.getParent());
            if (mEmptyView.getParent() != shownParent) {
                ((ViewGroup) mEmptyView.getParent()).removeView(mEmptyView);
                shownParent.addView(mEmptyView);
            }
            if (isGridModeDisplay()) {
                mGridView.setEmptyView(mEmptyView);
            } else {
                mListView.setEmptyView(mEmptyView);
            }
        }
    }


    /**
     * A snapshot of one folder level: its path, a copy of its entries, and the list scroll
     * position.
     */
    private class Recorder {
        public String path;
        public ArrayList<FileListElt> list;
        /**
         * As an inner class, this initializer reads the fragment's mCurrentSelectPosition at the
         * moment the Recorder is built in enterFolder.
         */
        public int selectPosition = mCurrentSelectPosition;

        public Recorder(String path, ArrayList<FileListElt> list) {
            super();
            this.path = path;
            this.list = list;
        }
    }

}
