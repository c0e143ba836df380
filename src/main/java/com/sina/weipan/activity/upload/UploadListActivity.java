/*
 * Shows the upload screen: a header of six category buttons that open pickers, an in-progress
 * upload list, a recent-uploads list, and an edit mode for deleting selected entries. Lists load
 * asynchronously through VDiskEngine, and their request codes are routed back to
 * handleServiceResult, which merges new data into the adapter on the main thread while keeping
 * each entry's checked flag. Upload progress arrives two ways: UploadManager observer callbacks,
 * registered in _onCreate and removed in onDestroy, and broadcasts whose receivers follow either
 * the create/destroy or the resume/pause pair. Files shared in from other apps are resolved into
 * mShareTaskList by executeShareUpload. After a login check and a directory pick in
 * onActivityResult, they are handed to UploadManager on a worker thread, and mHandler then clears
 * the list and reloads the uploading rows.
 */
package com.sina.weipan.activity.upload;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.activity.BackUpSettingActivity;
import com.sina.weipan.activity.BaseActivity;
import com.sina.weipan.activity.SplashActivity;
import com.sina.weipan.activity.VDiskDirActivity;
import com.sina.weipan.contact.ContactBackupActivity;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.UploadObjectInfo;
import com.sina.weipan.domain.UploadTask;
import com.sina.weipan.domain.User;
import com.sina.weipan.gallery.GalleryExploerActivity;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.UploadManager;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

/**
 * This class is for uploading files list manage
 * 
 * @category 上传文件列表
 */
public class UploadListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        StickyListHeadersListView.OnHeaderClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener,
        UploadListAdapter.UpdateUploadViewCallback, VDFetchDataEventHandler, UploadManager.UploadStatusListener {
    
    /**
     * Request code passed to VDiskEngine.getUploadList; handleServiceResult routes results with
     * this code to the uploading-list merge. It has the same value as UPLOAD_SHARE_DIR, but that
     * one is an activity request code, so the two never meet in the same handler.
     */
    private static final int REQUEST_UPLOADING_LIST = 1;

    /**
     * Request code for the recent-uploaded query; handleServiceResult records each returned entry
     * in the uploaded map before merging the list into the adapter.
     */
    private static final int REQUEST_RECENT_UPLOADED_LIST = 2;

    /**
     * Activity request code for the directory picker started by userValidate; it is the only
     * request code onActivityResult acts on.
     */
    public static final int UPLOAD_SHARE_DIR = 1;

    /**
     * Message what sent to mHandler by the worker thread in prepareUpload once
     * UploadManager.uploadFile has returned.
     */
    public static final int UPLOAD_SHARE_PREPARE = 0x02;

    private View rootView;

    private LayoutInflater inflater;

    private LinearLayout llUploadPicture;

    private ImageView ivUploadPicture;

    private LinearLayout llUploadVideo;

    private ImageView ivUploadVideo;

    private LinearLayout llUploadDocument;

    private ImageView ivUploadDocument;

    private LinearLayout llUploadMusic;

    private ImageView ivUploadMusic;

    private LinearLayout llUploadContact;

    private ImageView ivUploadContact;

    private LinearLayout llUploadOther;

    private ImageView ivUploadOther;

    /**
     * Non-null exactly while edit mode is on: startActionMode sets it and onDestroyActionMode
     * nulls it. The click, long-press, back-key and reload code all test this field instead of a
     * separate flag.
     */
    private ActionModeCallback mActionMode;

    private UploadListAdapter mAdapter;

    /**
     * Both menu items are looked up in onCreateOptionsMenu; the edit-mode code toggles their
     * visibility and relies on the menu having been created first.
     */
    private MenuItem mMenuEdit;

    private MenuItem mMenuEditSelectAll;

    /**
     * Marker view that is made visible when edit mode starts and hidden again when it ends.
     */
    private View viewTag;
    
    private ProgressDialog mProgressDialog;
    
    private final String TAG = "UploadListActivity";

    /**
     * Request code for every category picker started from onClick; onActivityResult ignores it, so
     * those results only reach super.
     */
    private final int REQUEST_CODE_UPLOADED = 0;
    
    /**
     * Fetched again from the system service each time the upload notification is cancelled, rather
     * than cached once.
     */
    private NotificationManager notificationManager;
    
    /**
     * 用于接收第三方分享上来的文件列表
     */
    private ArrayList<UploadFile> mShareTaskList;

    /**
     * Scratch fields reused by the two merge runnables to hold the entry currently being compared.
     */
    private UploadedEntry mDispatchUploadedEntry = null;

    private UploadTask mDispatchUploadTask = null;
    
    /**
     * Created as a field during construction on the main thread, so handleMessage runs there and
     * may touch the dialog, views and adapter.
     */
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // This message is only sent after UploadManager.uploadFile has returned on the
                // worker thread. Clearing mShareTaskList here therefore happens after that call
                // has finished with the list. The uploading rows are then reloaded.
                case UPLOAD_SHARE_PREPARE:
                    dismissProgressDialog();
                    mShareTaskList.clear();
                    initUploadingList(false);
                    break;
                default:
                    break;
            }
        };
        
    };
    
    /**
     * Registered in onResume and unregistered in onPause, so network changes only reach the
     * adapter while the screen is in the foreground.
     */
    private BroadcastReceiver mNetworkConnectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAdapter != null) {
                mAdapter.updateNetworkStateView();
            }
        }
    };
    
    /**
     * Auto-backup progress receiver, registered in onResume and removed in onPause. START and
     * PROGRESS broadcasts both pass the remaining-file count to the adapter. Only START also
     * redraws the whole list.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.sina.weipan.action.UPLOAD_START".equals(action)) {
                // START broadcasts must carry extras, since b is used without a null check; a
                // missing left key reads as 0 and a missing path as null.
                Bundle b = intent.getExtras();
                String path = b.getString("path");
                int left = b.getInt("left");
                Logger.d(TAG, "current path-->" + path + "; file left-->" + left); 
                mAdapter.updateAutoBackup(left);
                mAdapter.notifyDataSetChanged();
            } else if ("com.sina.weipan.action.UPLOAD_PROGRESS".equals(action)) {
                // A PROGRESS broadcast without the left extra reports 0 remaining files.
                int left = intent.getIntExtra("left", 0);
                mAdapter.updateAutoBackupProgress(left);
            }
        }
    };
    
    /**
     * Registered from _onCreate to onDestroy, unlike the other two receivers, so mode-change and
     * finish broadcasts reset the auto-backup row even while the screen is paused.
     */
    private BroadcastReceiver mModeChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions do the same thing: they reset the auto-backup pending count to 0 and
            // redraw the list.
            if ("com.sina.weipan.action.UPLOAD_MODE_CHANGED".equals(action)) {
                    mAdapter.updateAutoBackup(0);
                    mAdapter.notifyDataSetChanged();
            }  else if ("com.sina.weipan.action.UPLOAD_FINISH".equals(action)) {
                mAdapter.updateAutoBackup(0);
                mAdapter.notifyDataSetChanged();
            }
        }

    };
    
    /**
     * 校验用户时候登录<br>
     * 已登录跳转到云空间页面<br>
     * 未登录跳转到登录页面
     */
    public void userValidate() {
        // When no user is logged in, the splash screen opens and this activity finishes, taking
        // any collected share list with it. Otherwise the directory picker opens with
        // fromUploadOperation set, and its choice returns through onActivityResult under
        // UPLOAD_SHARE_DIR.
        if (!User.isUserLogined(UploadListActivity.this)) {
            Intent i = new Intent(UploadListActivity.this, SplashActivity.class);
            startActivity(i);
            finish();
        } else {
            Intent intent = new Intent(UploadListActivity.this, VDiskDirActivity.class);
            intent.putExtra("fromUploadOperation", true);
            startActivityForResult(intent, UPLOAD_SHARE_DIR);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        Logger.d(TAG, "on activity result: requestCode-->" + requestCode + "; resultCode-->" + resultCode);
        // Acts only when the picker returned OK and shared files are waiting. Every other result,
        // including the category pickers' code 0, just falls through to super.
        if (requestCode == UPLOAD_SHARE_DIR && resultCode == Activity.RESULT_OK && mShareTaskList != null && !mShareTaskList.isEmpty()) {
            Logger.d(TAG, "UPLOAD_SHARE_DIR");
            // 上传目录
            Bundle b = data.getExtras();
            // The chosen destination comes from the result extras, so an OK result must carry data
            // with a path.
            final String path = b.getString("path");
            
            // 存储起来，进行上传文件
            VDiskApplication.getInstance().setCurrentPath(path);
            
            // The dialog stays up until mHandler handles UPLOAD_SHARE_PREPARE, or until the user
            // declines the network warning.
            showProgressDialog(getString(R.string.upload_task_adding));
            
            // If settings allow Wi-Fi only and there is no Wi-Fi, the user is asked first.
            // Confirming calls prepareUpload with insistTransfer true. Declining only closes the
            // dialog and leaves mShareTaskList filled.
            if (Utils.isOnlyWifiButNoWifi(this)) {
                 // true弹出警告
                 DialogUtils.showNormalDialog(UploadListActivity.this, R.string.network_notify_title,
                                 getResources().getString(R.string.dialog_consist_transfer),
                                 new DialogUtils.OnPositiveClickListenerInterface() {
    
                                     @Override
                                     public void onClick() {
                                        prepareUpload(true, path);
                                     }

                                 }, new DialogUtils.OnNegativeClickListenerInterface() {

                                     @Override
                                     public void onClick() {
                                         dismissProgressDialog();
                                     }

                                 });
             } else {
                 // false 不弹窗口，直接上传
                 prepareUpload(false, path);
             }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * 离线上传分享来的文件-准备上传<br>
     */
    private void prepareUpload(final boolean insistTransfer, final String path) {

         // Runs on a new thread so the upload manager call does not block the main thread;
         // completion is reported through mHandler instead of touching views from here.
         new Thread() {
             @Override
             public void run() {
                 // 更新地址，为上传准备
                 for (UploadFile uploadFile : mShareTaskList) {
                     // Every shared file gets the same destination, replacing the "/" that was set
                     // when the file was collected.
                     uploadFile.desPath = path;
                 }
                 // 调用上传管理器的上传方法 
                 UploadManager.getInstance(UploadListActivity.this).uploadFile(mShareTaskList, insistTransfer);
                 
                 mHandler.sendEmptyMessage(UPLOAD_SHARE_PREPARE);
             }
         }.start();
    }
    
    private void showProgressDialog(String msg) {
        // Any earlier dialog is dismissed first, so mProgressDialog tracks at most one dialog at a
        // time.
        dismissProgressDialog();
        
        // Night theme mode selects the custom dialog style; otherwise the default style is used.
        if (Prefs.getThemeModePrefs(this) == Prefs.THEME_MODE_NIGHT) {
            mProgressDialog = new ProgressDialog(this, R.style.dialog);
        } else {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // The dialog can be closed with Back but not by touching outside it.
        mProgressDialog.setCancelable(true);
        
        // Exceptions from show() are printed and swallowed, so a failed display never stops the
        // caller.
        try {
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void dismissProgressDialog() {
        // Does nothing when no dialog exists or it is not showing; dismiss errors are printed and
        // ignored.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 离线上传分享来的文件-准备上传<br>
     */
    private void prepareUpload(String fileName, String filePath, long fileSize) {
        // The list is created lazily on the first shared file. Every entry starts with destination
        // "/" and the tag third_part_share; the threaded prepareUpload later replaces the
        // destination. Name and path are stored as given, including null.
        if (mShareTaskList == null) {
            mShareTaskList = new ArrayList<UploadFile>();
        }
        
        mShareTaskList.add(new UploadFile(fileName, filePath, "/", "third_part_share"));
    }
    
    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.upload_list_activity);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.upload_title_label));
        
        // Registers this activity for upload status callbacks (onProgress, onSuccess and the
        // rest); onDestroy removes the registration.
        UploadManager.getInstance(UploadListActivity.this).regiserObserver(UploadListActivity.this);
        
        rootView = findViewById(R.id.ll_upload_root);
        viewTag = findViewById(R.id.view_upload_tag);
        StickyListHeadersListView stickyList = (StickyListHeadersListView) findViewById(R.id.lv_upload_sticky_list);
        stickyList.setOnItemClickListener(this);
        stickyList.setOnHeaderClickListener(this);
        stickyList.setOnItemLongClickListener(this);

        inflater = getLayoutInflater();
        // The header holds six categories. Both each layout and its icon listen for clicks, and
        // onClick handles each pair in one shared case.
        View headerView = inflater.inflate(R.layout.upload_list_header, null);
        llUploadPicture = (LinearLayout) headerView.findViewById(R.id.ll_upload_picture);
        ivUploadPicture = (ImageView) headerView.findViewById(R.id.iv_upload_picture);
        llUploadVideo = (LinearLayout) headerView.findViewById(R.id.ll_upload_video);
        ivUploadVideo = (ImageView) headerView.findViewById(R.id.iv_upload_video);
        llUploadDocument = (LinearLayout) headerView.findViewById(R.id.ll_upload_document);
        ivUploadDocument = (ImageView) headerView.findViewById(R.id.iv_upload_document);
        llUploadMusic = (LinearLayout) headerView.findViewById(R.id.ll_upload_music);
        ivUploadMusic = (ImageView) headerView.findViewById(R.id.iv_upload_music);
        llUploadContact = (LinearLayout) headerView.findViewById(R.id.ll_upload_contact);
        ivUploadContact = (ImageView) headerView.findViewById(R.id.iv_upload_contact);
        llUploadOther = (LinearLayout) headerView.findViewById(R.id.ll_upload_other);
        ivUploadOther = (ImageView) headerView.findViewById(R.id.iv_upload_other);

        llUploadPicture.setOnClickListener(this);
        ivUploadPicture.setOnClickListener(this);
        llUploadVideo.setOnClickListener(this);
        ivUploadVideo.setOnClickListener(this);
        llUploadDocument.setOnClickListener(this);
        ivUploadDocument.setOnClickListener(this);
        llUploadMusic.setOnClickListener(this);
        ivUploadMusic.setOnClickListener(this);
        llUploadContact.setOnClickListener(this);
        ivUploadContact.setOnClickListener(this);
        llUploadOther.setOnClickListener(this);
        ivUploadOther.setOnClickListener(this);

        // The header is added before setAdapter, so it takes list position 0 and adapter rows
        // start at position 1. onItemClick and onItemLongClick rely on this offset of one.
        stickyList.addHeaderView(headerView);
        mAdapter = new UploadListAdapter(this, this);
        stickyList.setAdapter(mAdapter);
        
        // Three loads start here: the full uploaded map (request 0), the uploading list and the
        // recent uploads. All three results arrive in handleServiceResult.
        initAllUploadedList();
        initUploadingList(false);
        initRecentUploadedList();
        
        // Shared content is only read from the launch intent, and only when fromAppShare is set.
        if (getIntent().getBooleanExtra("fromAppShare", false)) {
            Logger.d(TAG, "fromAppShare!!!");
            executeShareUpload(UploadListActivity.this, getIntent());
        }
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sina.weipan.action.UPLOAD_MODE_CHANGED");
        filter.addAction("com.sina.weipan.action.UPLOAD_FINISH");
        
        // This receiver stays registered until onDestroy, unlike those registered in onResume.
        registerReceiver(mModeChangedReceiver, filter);
        return super._onCreate(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        // Re-registers the foreground receivers, refreshes the network view and reloads both
        // lists. Reloading recent uploads also ends edit mode if it was on.
        mAdapter.notifyDataSetChanged();
        // 注册网络变化广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        intentFilter.addAction(Constants.NETWORK_CONNECTION_ACTION);
        registerReceiver(mNetworkConnectionReceiver, intentFilter);
        
        // 进度广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sina.weipan.action.UPLOAD_START");
        filter.addAction("com.sina.weipan.action.UPLOAD_PROGRESS");
        registerReceiver(mReceiver, filter);
        
        mAdapter.updateNetworkStateView();
        initUploadingList(false);
        initRecentUploadedList();
        
        UserReport.onResume(UploadListActivity.this, "upload_view_duration");
        
        super.onResume();
    }

    
    @Override
    protected void onNewIntent(Intent intent) {
        Logger.d(TAG, "on new intent!");
        // Only logs; it reads the launch intent from getIntent() rather than the intent passed in.
        if (getIntent().getBooleanExtra("fromAppShare", false)) {
            Logger.d(TAG, "new intent fromAppShare!!!");
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.upload, menu);
        mMenuEdit = menu.findItem(R.id.menu_upload_edit);
        mMenuEditSelectAll = menu.findItem(R.id.menu_upload_edit_select_all);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Home leaves edit mode when it is on, otherwise it closes the screen.
        case android.R.id.home:
            if (mActionMode != null) {
                mActionMode.onDestroyActionMode(null);
            } else {
                finish();
            }
            break;
        case R.id.menu_upload_edit:
            // Edit mode is refused with a toast when both the uploaded and uploading lists are
            // empty.
            if (mAdapter.getUploadedList().isEmpty() && mAdapter.getUploadingList().isEmpty()) {
                Toast.makeText(UploadListActivity.this, R.string.actionbar_title_global_no_file_for_edit,
                        Toast.LENGTH_SHORT).show();
                return true;
            }
            startActionMode();
            break;
        case R.id.menu_upload_edit_select_all:
            // All are selected
            if (mAdapter.isAllChecked()) {
                // Clear selection
                mAdapter.removeSelection();
            } else {
                // Select All
                mAdapter.checkAll();
            }
            break;
        default:
            break;
        }
        return true;
    }

    private void startActionMode() {
        // The guard makes repeated calls, such as a long press while already editing, do nothing.
        // The callback is invoked directly with null arguments instead of through the action bar.
        if (mActionMode == null) {
            mActionMode = new ActionModeCallback();
            mActionMode.onCreateActionMode(null, null);
            mAdapter.setEditMode(true);
            mAdapter.notifyDataSetChanged();
            viewTag.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.d(TAG, "Item " + position + " clicked!");
        // With one header view, position 1 is adapter row 0, which opens the backup settings.
        // Positions from 2 map to adapter index position - 1; for example, position 4 toggles
        // index 3.
        if (position == 1) {
            startActivityForResult(new Intent(UploadListActivity.this, BackUpSettingActivity.class), REQUEST_CODE_UPLOADED);
        }
        // Rows are toggled only while edit mode is on; outside it, clicks on data rows do nothing.
        if (mActionMode != null && position > 1) {
            mAdapter.toggleChecked(position - 1, view);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each click is first reported under its own event name. Photo and video use the gallery
        // picker with mType 0 and 1, music and documents use the file list with type 4 and 3, and
        // contacts and others open their own screens.
        switch (v.getId()) {
        case R.id.ll_upload_picture:
        case R.id.iv_upload_picture:
            // 照片
        	UserReport.onEvent(UploadListActivity.this, "upload_photo");
            intent = new Intent(UploadListActivity.this, GalleryExploerActivity.class);
            intent.putExtra("mType", 0);
            startActivityForResult(intent, REQUEST_CODE_UPLOADED);
            break;
        case R.id.ll_upload_video:
        case R.id.iv_upload_video:
            // 视频
        	UserReport.onEvent(UploadListActivity.this, "upload_video");
            intent = new Intent(UploadListActivity.this, GalleryExploerActivity.class);
            intent.putExtra("mType", 1);
            startActivityForResult(intent, REQUEST_CODE_UPLOADED);
            break;
        case R.id.ll_upload_music:
        case R.id.iv_upload_music:
            // 音乐
        	UserReport.onEvent(UploadListActivity.this, "upload_music");
            intent = new Intent(UploadListActivity.this, UploadFileListActivity.class);
            intent.putExtra("type", 4);
            startActivityForResult(intent, REQUEST_CODE_UPLOADED);
            break;
        case R.id.ll_upload_document:
        case R.id.iv_upload_document:
            // 文档
        	UserReport.onEvent(UploadListActivity.this, "upload_document");
            intent = new Intent(UploadListActivity.this, UploadFileListActivity.class);
            intent.putExtra("type", 3);
            startActivityForResult(intent, REQUEST_CODE_UPLOADED);
            break;
        case R.id.ll_upload_contact:
        case R.id.iv_upload_contact:
            // 通讯录
        	UserReport.onEvent(UploadListActivity.this, "upload_addresslist");
            intent = new Intent(UploadListActivity.this, ContactBackupActivity.class);
            startActivityForResult(intent, REQUEST_CODE_UPLOADED);
            break;
        case R.id.ll_upload_other:
        case R.id.iv_upload_other:
            // 其他
        	UserReport.onEvent(UploadListActivity.this, "upload_others");
            intent = new Intent(UploadListActivity.this, UploadFileExploerActivity.class);
            startActivityForResult(intent, REQUEST_CODE_UPLOADED);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press on a data row enters edit mode if needed and toggles that row at position -
        // 1. Returning true consumes the event so no item click follows.
        if (position > 1) {
            startActionMode();
            mAdapter.toggleChecked(position - 1, view);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves edit mode and is consumed; only outside edit mode does it reach the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mActionMode != null) {
            mActionMode.onDestroyActionMode(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void updateCheckedCountShow(int count) {
        // Adapter callback that writes the current checked count into the title through the
        // selected-count format string.
        getSupportActionBar().setTitle(
                String.format(getString(R.string.actionbar_title_global_selected_num), count));
    }

    @Override
    public void updateActionMenuSelectAllTitle(boolean selectAll) {
        // Adapter callback: true shows the select-all label and false shows the cancel label.
        mMenuEditSelectAll.setTitle(selectAll ? getString(R.string.all_select_button) : getString(R.string.cancel));
    }

    /**
     * 加载所有上传文件表DB，存取如HashMap
     */
    private void initAllUploadedList() {
        // The flag is lowered before the query and raised only when request 0 succeeds, so the
        // shared uploaded map can be read as complete only after this load has finished.
        UploadObjectInfo.isLoadUploadedDataFinish = false;
        VDiskEngine.getInstance(UploadListActivity.this).getUploadedList(this, 0, null);
    }

    @Override
    public void handleServiceResult(int requestCode, int errCode, Object data, Bundle session) {
        switch (requestCode) {
        // Request 0 is the full uploaded-table load started by initAllUploadedList; a non-zero
        // errCode is ignored here and in the other branches.
        case 0:
            if (errCode == 0) {
                Cursor mCursor = (Cursor) data;
                Logger.d(TAG, "initUploadedDataFinish mCursor.getCount(): " + mCursor.getCount());
                try {
                    // The map is cleared before filling, so afterwards it mirrors the cursor rows,
                    // keyed by file path and holding file names.
                    UploadObjectInfo.clearUploadedMap();
                    // On an empty cursor moveToFirst leaves it after the last row, so the loop
                    // does not run and the map just stays cleared.
                    mCursor.moveToFirst();
                    while (!mCursor.isAfterLast()) {
                        String filePath = mCursor.getString(mCursor.getColumnIndexOrThrow("filepath"));
                        String fileName = mCursor.getString(mCursor.getColumnIndexOrThrow("filename"));
                        UploadObjectInfo.setUploadedMap(filePath, fileName);
                        mCursor.moveToNext();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } finally {
                    if (mCursor != null) {
                        mCursor.close();
                    }
                }
                UploadObjectInfo.isLoadUploadedDataFinish = true;
                Logger.e(TAG, "UploadListActivity" + "initUploadedDataFinish :"
                        + UploadObjectInfo.getUploadedMap().size());
            }
            break;
        case REQUEST_UPLOADING_LIST:
            if (errCode == 0) {
                final ArrayList<UploadTask> uploadingList = mAdapter.getUploadingList();
                // Unchecked cast: for this request, data must be an ArrayList of UploadTask.
                ArrayList<UploadTask> newUploadingList = (ArrayList<UploadTask>) data;

                dispatchProcessUploadList(uploadingList, newUploadingList);
            }
            break;
        case REQUEST_RECENT_UPLOADED_LIST:
            if (errCode == 0) {
                final ArrayList<UploadedEntry> uploadedList = mAdapter.getUploadedList();
                // Unchecked cast: for this request, data must be an ArrayList of UploadedEntry.
                ArrayList<UploadedEntry> newUploadedList = (ArrayList<UploadedEntry>) data;
                // Recent entries are also written into the uploaded map, keyed by source path,
                // before the merge.
                for (UploadedEntry dbEntry : newUploadedList) {
                    UploadObjectInfo.setUploadedMap(dbEntry.srcPath, dbEntry.fileName);
                }
                dispatchProcessUploadedList(uploadedList, newUploadedList);
            }
            break;
        default:
            break;
    }
    }

    /**
     * Any message, whatever its what value, just redraws the list.
     */
    Handler internalHandler = new Handler() {
        public void handleMessage(Message msg) {
            updateListView();
        };
    };

    private void updateListView(){
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Edit mode driven by hand: the activity calls these methods directly with null arguments, so
     * the mode and menu parameters are not used. Its popup is built once and reused across edit
     * sessions.
     */
    private class ActionModeCallback implements ActionMode.Callback, View.OnClickListener {

        private PopupWindow mEditPopupWindow;

        private LinearLayout mEditDeleteButton;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The title restarts at 0 selected. The edit item is hidden and select-all is shown.
            getSupportActionBar().setTitle(
                    String.format(getString(R.string.actionbar_title_global_selected_num), 0));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mMenuEdit.setVisible(false);
            mMenuEditSelectAll.setVisible(true);

            // The popup and its delete button are inflated only on the first entry into edit mode;
            // later sessions reuse them.
            if (mEditPopupWindow == null) {
                View editCabView = getLayoutInflater().inflate(R.layout.upload_list_edit_pop, null);

                mEditPopupWindow = new PopupWindow(editCabView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                mEditDeleteButton = (LinearLayout) editCabView.findViewById(R.id.ll_upload_edit_delete);
                mEditDeleteButton.setOnClickListener(this);
            }

            // The delete bar stays pinned to the bottom of rootView for the whole edit session.
            mEditPopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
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
            // Checks are cleared before leaving edit mode so they do not carry into the next
            // session. Nulling mActionMode makes every check in the activity see edit mode as off.
            mAdapter.removeSelection();
            mActionMode = null;
            mAdapter.setEditMode(false);
            getSupportActionBar().setTitle(getString(R.string.upload_title_label));
            mMenuEdit.setVisible(true);
            mMenuEditSelectAll.setVisible(false);
            viewTag.setVisibility(View.GONE);

            // This relies on onCreateActionMode having run at least once, because the popup is
            // only built there.
            mEditPopupWindow.dismiss();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.ll_upload_edit_delete:
                Logger.d(TAG, "action mode delete button pressed");
                final ArrayList<UploadedEntry> uploadedList = mAdapter.getUploadedList();
                final ArrayList<UploadTask> uploadingList = mAdapter.getUploadingList();

                // Both lists are scanned, and a checked entry in either one is enough to ask for
                // confirmation.
                boolean isExists = false;
                for (UploadTask entry : uploadingList) {
                    if (entry.isChecked) {
                        isExists = true;
                        break;
                    }
                }
                for (UploadedEntry uploadedEntry : uploadedList) {
                    if (uploadedEntry.isChecked) {
                        isExists = true;
                        break;
                    }
                }
                if (isExists) {
                    // Deletion runs only from the dialog's positive button.
                    DialogUtils.showNormalDialog(UploadListActivity.this, R.string.alert_title_delete_selected,
                            getString(R.string.alert_message_delete_selected),
                            new DialogUtils.OnPositiveClickListenerInterface() {

                                @Override
                                public void onClick() {
                                    executeDelete();
                                }

                            });

                } else {
                    Toast.makeText(UploadListActivity.this, "你还没有选择文件", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
            }
        }

        private void executeDelete() {
            // Deletes every checked entry: uploading tasks according to their state, then recent
            // uploads from the database. It then reloads the lists and leaves edit mode.
            final ArrayList<UploadedEntry> uploadedList = mAdapter.getUploadedList();
            final ArrayList<UploadTask> uploadingList = mAdapter.getUploadingList();
            VDiskDB db = VDiskDB.getInstance(UploadListActivity.this);
            if (!uploadingList.isEmpty()) {
                for (UploadTask uploadTask : uploadingList) {
                    if (uploadTask.isChecked) {

                        // state is parsed as an int in each test, so it must hold digits; a
                        // NumberFormatException would end the whole delete.
                        LinkedList<UploadTask> queue = UploadManager.getInstance(UploadListActivity.this).getUploadQueue();
                        // States 1, 5, 6, 7 and 8 count as working. State 2 is removed the same
                        // way but without a cancel; 4 and 9 only lose their database records; any
                        // other state is left in place.
                        boolean isWorking = Integer.parseInt(uploadTask.state) == 1 
                                || Integer.parseInt(uploadTask.state) == 7
                                || Integer.parseInt(uploadTask.state) == 8
                                || Integer.parseInt(uploadTask.state) == 6
                                || Integer.parseInt(uploadTask.state) == 5;

                        if (isWorking) {
                        	// Cancels whichever task is at index 0 of the queue before the checked
                        	// task's records are removed.
                        	if (queue != null && !queue.isEmpty()) {
                    			// 取消上传
                    			UploadTask curTask = queue.get(0);
                    			curTask.cancel();
                    		}
                            deleteRecode(uploadTask, true, queue, db);
                        } else if (Integer.parseInt(uploadTask.state) == 2) {
                            deleteRecode(uploadTask, false, queue, db);                            
                        } else if (Integer.parseInt(uploadTask.state) == 4
                                || Integer.parseInt(uploadTask.state) == 9) {
                            db.deleteRecordById(Integer.parseInt(uploadTask.taskid));
                            db.deleteUploadFileInfo(uploadTask.taskid);
                        }
                    }
                }
                // Passing true puts needSearchDb into the session for this reload.
                initUploadingList(true);
            }

            if (!uploadedList.isEmpty()) {
                for (UploadedEntry uploadedEntry : uploadedList) {
                    if (uploadedEntry.isChecked) {
                        db.deleteUploadedEntry(uploadedEntry);
                    }
                }
                // Reloading recent uploads also ends edit mode, and the explicit call after it
                // repeats the same reset.
                initRecentUploadedList();
            }
            onDestroyActionMode(null);
        }
        
        private void deleteRecode(UploadTask info, boolean isWorking, LinkedList<UploadTask> queue, VDiskDB db) {
            // Removes the task from the live queue by equals, cancels the upload notification,
            // then deletes both database records keyed by taskid.
            if (queue != null && !queue.isEmpty()) {
            	queue.remove(info);
            }
            
           notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            
            if (notificationManager != null) {
                 notificationManager.cancel(UploadManager.UPLOAD_NOTIFY_ID);
             }
            db.deleteRecordById(Integer.parseInt(info.taskid));
            db.deleteUploadFileInfo(info.taskid);     
        }

    }

    @Override
    public void initUploadingList(boolean needSearchDb) {
        // session stays null unless needSearchDb is true, so the data layer receives either no
        // session or one that holds that single flag.
        Bundle session = null;
        if (needSearchDb) {
            session = new Bundle();
            session.putBoolean("needSearchDb", true);
        }
        VDiskEngine.getInstance(UploadListActivity.this).getUploadList(this, REQUEST_UPLOADING_LIST, session);
    }

    @Override
    public void initRecentUploadedList() {
        Logger.d(TAG, "init recent uploaded list...");
        VDiskEngine.getInstance(UploadListActivity.this).getRecentUploadedList(this, REQUEST_RECENT_UPLOADED_LIST, null);
        // Every reload of recent uploads ends edit mode, including the reloads triggered by
        // onResume, onSuccess and executeDelete.
        if (mActionMode != null) {
            mActionMode.onDestroyActionMode(null);
        }
    }

    /**
     * Merges a fresh uploading list into the adapter while keeping selections. Each new task that
     * equals an old one takes the old isChecked. For example, old [A checked, B] and new [B, A, C]
     * give A checked, and B and C unchecked.
     */
    private void dispatchProcessUploadList(final ArrayList<UploadTask> uploadingList,
            final ArrayList<UploadTask> newUploadingList) {
        final int size = newUploadingList.size();
        // Runs through runOnUiThread, so the list change and redraw happen on the main thread
        // whichever thread delivered the result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < size; i++) {
                    mDispatchUploadTask = newUploadingList.get(i);
                    if (mDispatchUploadTask != null && uploadingList.contains(mDispatchUploadTask)) {
                        int index = uploadingList.indexOf(mDispatchUploadTask);
                        if (index != -1) {
                            mDispatchUploadTask.isChecked = uploadingList.get(index).isChecked;
                        }
                    }
                }
                // Flags are copied before the adapter's list is cleared, because uploadingList
                // came from the same getter. The new tasks then replace the old contents.
                mAdapter.getUploadingList().clear();
                mAdapter.getUploadingList().addAll(newUploadingList);
                Logger.i(TAG, "mList size-->" + mAdapter.getUploadingList().size());
                updateListView();
            }
        });
    }

    /**
     * Same merge for recent uploads, matching entries by UploadedEntry equals and carrying over
     * isChecked before the adapter list is replaced.
     */
    private void dispatchProcessUploadedList(final ArrayList<UploadedEntry> uploadedList,
            final ArrayList<UploadedEntry> newUploadedList) {
        final int size = newUploadedList.size();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < size; i++) {
                    mDispatchUploadedEntry = newUploadedList.get(i);
                    if (mDispatchUploadedEntry != null && uploadedList.contains(mDispatchUploadedEntry)) {
                        int index = uploadedList.indexOf(mDispatchUploadedEntry);
                        if (index != -1) {
                            mDispatchUploadedEntry.isChecked = uploadedList.get(index).isChecked;
                        }
                    }
                }
                mAdapter.getUploadedList().clear();
                mAdapter.getUploadedList().addAll(newUploadedList);
                Logger.i(TAG, "recent uploaed size-->" + mAdapter.getUploadedList().size());
                updateListView();
            }
        });
    }

    @Override
    protected void onPause() {
        // Unregisters the two receivers added in onResume; the mode receiver stays registered
        // until onDestroy.
        unregisterReceiver(mNetworkConnectionReceiver);
        unregisterReceiver(mReceiver);
        
        UserReport.onPause(UploadListActivity.this, "upload_view_duration");
        
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        // Pairs with the registration and observer setup in _onCreate.
        unregisterReceiver(mModeChangedReceiver);
        UploadManager.getInstance(UploadListActivity.this).unregiserObserver(this);

        super.onDestroy();
    }
    
    @Override
    public void onProgress(UploadTask task, long speed) {
        // Only the first uploading row is updated, and it takes the reporting task's progress;
        // nothing happens while the list is empty.
        if (!mAdapter.mUploadingList.isEmpty()) {
            // speed goes from long to String to float for formatSize, so 2048 becomes 2048.0f, and
            // the speed unit string is appended.
            mAdapter.updateSpeedView(new StringBuilder().append(
                    Utils.formatSize(Float.parseFloat(String.valueOf(speed)))).append(
                    getResources().getString(R.string.speed_unit)).toString());
            mAdapter.mUploadingList.get(0).fileprogress = task.fileprogress;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCancel(UploadTask task) {
        // Cancel, failure and pause-all all reset the speed text to its default, cancel the upload
        // notification and reload the uploading list.
        mAdapter.updateSpeedView(getResources().getString(R.string.current_speed));
        
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        if (notificationManager != null) {
             notificationManager.cancel(UploadManager.UPLOAD_NOTIFY_ID);
        }
        initUploadingList(false);
    }

    @Override
    public void onSuccess(VDiskAPI.VDiskEntry entry, UploadTask uploadTask) {
    	// The finished file enters the uploaded map at once. Both lists then reload, which also
    	// ends edit mode.
    	UploadObjectInfo.setUploadedMap(uploadTask.srcPath, uploadTask.filename);
        mAdapter.updateSpeedView(getResources().getString(R.string.current_speed));
        initUploadingList(false);
        initRecentUploadedList();
    }

    @Override
    public void onFailed(UploadTask task) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(UploadManager.UPLOAD_NOTIFY_ID);
        }
        mAdapter.updateSpeedView(getResources().getString(R.string.current_speed));
        initUploadingList(false);
    }

    @Override
    public void onPauseAll() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
        	notificationManager.cancel(UploadManager.UPLOAD_NOTIFY_ID);
        }
        mAdapter.updateSpeedView(getResources().getString(R.string.current_speed));
        initUploadingList(false);
    }
    
    private boolean isInsideAppDataDir(File file) {
        try {
            // Compares canonical paths, so ".." segments and links are resolved before the test.
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            // The separator keeps a sibling directory whose name merely starts with dataDir from
            // matching as a prefix.
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // If either path cannot be resolved, the file counts as inside and is not queued.
            return true;
        }
    }
    
    /**
     * 执行分享上传
     * 
     */
    private void executeShareUpload(final Context context, Intent intent) {
        Logger.i(TAG, "uploadShareReceiver------------->onReceive");
        // Nothing happens when the intent has no extras. Otherwise shared Uris come from
        // EXTRA_STREAM as a single Uri or a list; if it is neither, a non-empty EXTRA_TEXT is
        // saved as a text file instead.
        Bundle sendBundle = intent.getExtras();
        
        Logger.d(TAG, "DATA string: " + intent.getDataString());
        
        if (sendBundle != null) {
            Logger.i(TAG, "sendBundle------------->sendBundle");
            
            Object object = sendBundle.get(Intent.EXTRA_STREAM);
            Logger.d(TAG, "sendBundle object: " + object);
            
            String text = sendBundle.getString(Intent.EXTRA_TEXT);
            Logger.d(TAG, "sendBundle text: " + text);
            
            ArrayList<Uri> list = new ArrayList<Uri>();
            if (object instanceof Uri) {
                list.add((Uri)object);
            } else if (object instanceof ArrayList) {
                // Unchecked cast: an ArrayList extra is assumed to hold Uris.
                list = (ArrayList<Uri>) object;
            } else {
                //只有一条文本信息存在
                if (TextUtils.isEmpty(text)) {
                } else {
                    //生成文本文档 储存的主要目录
                    String path;
                    
                    // From API 8 the context's cache directories are used, external first. Older
                    // versions build the external cache path by hand and fall back to the internal
                    // cache if it cannot be created.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        if (context.getExternalCacheDir() != null && context.getExternalCacheDir().exists()) {
                            path = context.getExternalCacheDir().getPath();
                        } else {
                            path = context.getCacheDir().getPath();
                        }
                    } else {
                        File fhand = new File(Environment.getExternalStorageDirectory(), "/Android/data/" + getApplicationInfo().packageName + "/cache/");
                        fhand.mkdirs();
                        if (fhand!= null && fhand.exists()) {
                            path = fhand.getPath();
                        } else {
                            path = getCacheDir().getPath();
                        }
                    }
                    //情况一 文档分享
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
                    
                    // The file is named from the current time, with dots in place of colons in the
                    // time part, plus .txt.
                    final File file = new File(path + "/" +formatter.format(new Date()) + ".txt");
                    Logger.d(TAG, "sendBundle share upload file: " + file.getPath());
                    
                    // Writes the text off the main thread. onPostExecute runs on the main thread
                    // after this method has returned, and adds the file to mShareTaskList only if
                    // doInBackground returned it, meaning the write succeeded.
                    new AsyncTask<Void, Void, Object>() {

                        @Override
                        protected void onPostExecute(Object result) {
                            if (result != null) {
                                Logger.d(TAG, "sendBundle share upload file: " + file.getPath());
                                // The file name is URL-decoded before it is stored as the upload
                                // name.
                                String fileName = URLDecoder.decode(file.getName());

                                prepareUpload(fileName, file.getPath(), file.length());
                            }
                        }

                        @Override
                        protected Object doInBackground(Void... params) {
                            FileOutputStream fout = null;
                            try {
                                fout = new FileOutputStream(file);
                                // getBytes() encodes the text with the platform default charset.
                                fout.write(text.getBytes());
                                fout.flush();
                                
                                return file;
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (fout != null) {
                                    try {
                                        fout.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            return null;
                        }
                        
                    } .execute();
                }
            }
            Logger.i(TAG, "sendBundle------------->" + list);
            
            showProgressDialog(getString(R.string.vdisk_task_title_loading));
            
            // Entries left from any earlier share are dropped before this batch is collected.
            if (mShareTaskList != null) {
                mShareTaskList.clear();
            }
            // 遍历分享来的文件列表
            for (Uri u : list) {
                try {
                    // 判断文件场景
                    String scheme = u.getScheme();
                    File f;
                    String path = u.toString();
                    Logger.i(TAG, "sendBundle------------->scheme:" + scheme
                            + ":path:" + path);
                    
                    long length = 0;
                    if (scheme != null) {
                        // 场景一 分享的是媒体文件
                        if (scheme.equals("content")) {
                            // 场景一 图片/视频/音乐
                            ContentResolver cr = getContentResolver();
                            String _id = path.substring(
                                    path.lastIndexOf("/") + 1, path.length());
                            String fileName = null;
                            String filePath = null;
                            Cursor cursor = null;
                            // Six branches match the external and internal image, video and audio
                            // collections; each queries the display name, file path and size for
                            // that id.
                            if (path.contains("content://media/external/images/media")) {
                                
                                Uri mediaUri = Uri.parse("content://media/external/images/media"); 

                                cursor = cr.query(mediaUri, new String[] {  

                                "_id", "_data", "_size", "_display_name"  

                                }, "_id=" + _id, null, null); 
                                if (cursor != null) {  

                                    // On an empty cursor moveToFirst fails and the getString below
                                    // throws; the per-Uri catch absorbs that, so the Uri is
                                    // skipped.
                                    cursor.moveToFirst(); 

                                    // startManagingCursor leaves the cursor's lifecycle to the
                                    // activity instead of closing it here.
                                    startManagingCursor(cursor);

                                    fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME));  

                                    filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));

                                    length = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE));
                                    
                                } 
                            } else if (path.contains("content://media/internal/images/media")) {
                                Uri mediaUri = Uri.parse("content://media/internal/images/media"); 

                                cursor = cr.query(mediaUri, new String[] {  

                                "_id", "_data", "_size", "_display_name"  

                                }, "_id=" + _id, null, null); 
                                if (cursor != null) {  

                                    cursor.moveToFirst(); 

                                    startManagingCursor(cursor);

                                    fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME));  

                                    filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));

                                    length = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE));
                                    
                                } 
                            } else if (path.contains("content://media/external/video/media")) {
                                Uri mediaUri = Uri.parse("content://media/external/video/media"); 

                                cursor = cr.query(mediaUri, new String[] {  

                                "_id", "_data", "_size", "_display_name"  

                                }, "_id=" + _id, null, null); 
                                if (cursor != null) {  

                                    cursor.moveToFirst(); 

                                    startManagingCursor(cursor);

                                    fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME));  

                                    filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));

                                    length = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
                                    
                                } 
                            } else if (path.contains("content://media/internal/video/media")) {
                                Uri mediaUri = Uri.parse("content://media/internal/video/media"); 

                                cursor = cr.query(mediaUri, new String[] {  

                                "_id", "_data", "_size", "_display_name"  

                                }, "_id=" + _id, null, null); 
                                if (cursor != null) {  

                                    cursor.moveToFirst(); 

                                    startManagingCursor(cursor);

                                    fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME));  

                                    filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));

                                    length = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
                                    
                                } 
                            } else if (path.contains("content://media/external/audio/media")) {
                                Uri mediaUri = Uri.parse("content://media/external/audio/media"); 

                                cursor = cr.query(mediaUri, new String[] {  

                                "_id", "_data", "_size", "_display_name"  

                                }, "_id=" + _id, null, null); 
                                if (cursor != null) {  

                                    cursor.moveToFirst(); 

                                    startManagingCursor(cursor);

                                    fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME));  

                                    filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));

                                    length = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE));
                                    
                                } 
                            } else if (path.contains("content://media/internal/audio/media")) {
                                Uri mediaUri = Uri.parse("content://media/internal/audio/media"); 

                                cursor = cr.query(mediaUri, new String[] {  

                                "_id", "_data", "_size", "_display_name"  

                                }, "_id=" + _id, null, null); 
                                if (cursor != null) {  

                                    cursor.moveToFirst(); 

                                    startManagingCursor(cursor);

                                    fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME));  

                                    filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));

                                    length = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE));
                                    
                                } 
                            }
                            
                            // If no branch matched, fileName and filePath stay null and length
                            // stays 0, and they are passed on unchanged.
                            prepareUpload(fileName, filePath, length);
                        } else if (scheme.equals("file")) {
                            // 一般文档文件场景
                            path = path.substring(7, path.length());
                            f = new File(URLDecoder.decode(path));
                            // Files inside the app's own data directory are logged and not queued.
                            if (isInsideAppDataDir(f)) {
                                Logger.e(TAG, "sendBundle------------->skip app data file:" + f.getPath());
                            } else {
                                String fileName = URLDecoder.decode(f.getName());
                                
                                prepareUpload(fileName, f.getPath(), f.length());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The dialog closes before userValidate runs. userValidate either leaves for login or
            // opens the directory picker, whose result starts the upload in onActivityResult.
            dismissProgressDialog();
            // 对数据进行缓存，供Dir选择完成时进行处理
            userValidate();
        }
    }

}
