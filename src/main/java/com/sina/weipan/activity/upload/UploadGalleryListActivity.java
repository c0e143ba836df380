/*
 * Lets the user pick local pictures or videos from a grid and either queue them for upload to a
 * chosen remote folder or, in WiFi mode, return them to the caller as a send intent. onCreate
 * picks one of two layouts from the fromWiFi extra. A GalleryLoadTask fills the adapter, and when
 * scrolling stops an image or video task loads thumbnails for the range onScroll stored. Item
 * clicks and the select-all controls keep selectedData and mSelected in step, and the button-state
 * methods redraw counts from selectedData. An upload builds UploadFile entries on a worker thread
 * and passes them to UploadManager; backupHandler then opens the upload list and closes this
 * screen.
 */
package com.sina.weipan.activity.upload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sina.VDisk.R;
import com.sina.weipan.activity.BaseActivity;
import com.sina.weipan.activity.VDiskDirActivity;
import com.sina.weipan.domain.UploadObjectInfo;
import com.sina.weipan.domain.UploadTask;
import com.sina.weipan.gallery.select.FileItem;
import com.sina.weipan.gallery.select.GalleryLoadTask;
import com.sina.weipan.gallery.select.ImageLoadTask;
import com.sina.weipan.gallery.select.VideoLoadTask;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.UploadManager;
import com.sina.weipan.util.ComponentHelper;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.NetworkUtil;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VdiskAsyncTask;

import java.io.File;
import java.util.ArrayList;

public class UploadGalleryListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, ActionBar.OnNavigationListener {

	private final String TAG = UploadGalleryListActivity.class.getSimpleName();
	/**
	 * Static, so the value is shared rather than held per instance. onCreate sets it from the
	 * intent and onDestroy resets it to false.
	 */
	public static boolean mFromWiFi;
	private GridView mGridView;
	private UploadGalleryListAdapter adapter;
	private GalleryLoadTask task;
	private ImageLoadTask mImageLoadTask;
    private VideoLoadTask mVideoLoadTask;

	/**
	 * Visible range stored by onScroll. Start is the first visible position and end is one past
	 * the last, capped at the item count; the thumbnail tasks receive both once scrolling stops.
	 */
	int _start_index;
	int _end_index;
	/**
	 * Selection count taken when the upload button is pressed; zero ends the upload with a toast.
	 */
	int selectSize;
	TextView mTextView_dir;
	private RelativeLayout rlChooseDir;
	Button mBtnCancel;
	Button mBtnUpload;
	private Button mSelectAll;
	private Button mSendSelected;
	boolean mSelected;
	/**
	 * Set when the user cancels the upload progress dialog. The worker thread checks it before
	 * queueing, and backupHandler checks it before opening the upload list.
	 */
	boolean isCanceled;
    /**
     * Request code for the folder picker. onActivityResult only reads a result when this code
     * matches and the result is RESULT_OK.
     */
    int REQUEST_CODE = 0;
    ProgressDialog pd;
    MenuItem mMenuSelectAllItem;

	private static final int UPLOAD_MSG= 0;

	/**
	 * Items currently checked, in the order they were added. Both button labels show its size, and
	 * both upload and send read from it.
	 */
	ArrayList<FileItem> selectedData = new ArrayList<FileItem>();

	UploadTask tempUploadTask;

    // 上传任务加入后打开上传列表界面
    private Handler backupHandler = new Handler() {
        // Runs on the main thread, because the handler is created during activity construction. It
        // dismisses the progress dialog first. Unless the user cancelled, it then opens the upload
        // list, reports RESULT_OK and finishes this screen.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case UPLOAD_MSG:
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    if (isCanceled) {
                        break;
                    }
                    Intent i = new Intent();
                    i.setClass(UploadGalleryListActivity.this, UploadListActivity.class);
                    startActivity(i);
                    setResult(Activity.RESULT_OK);
                    UploadGalleryListActivity.this.finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Remote target folder. It starts as the application's current path when the activity is
     * built, is replaced in onActivityResult, and is read by prepareUpload on the worker thread.
     */
    private String mDesPath =VDiskApplication.getInstance().getCurrentPath();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The launching intent must carry extras, because the bundle is used without a null check
        // here and again for mDirPath further down.
        Bundle bundle = getIntent().getExtras();
        mFromWiFi = bundle.getBoolean("fromWiFi", false);
		VDiskApplication.getInstance().addActivity(this);
		// WiFi mode reuses the transfer layout and relabels its two buttons as select-all and
		// send. The title comes from mType: 0 means pictures and 1 means videos.
		if(mFromWiFi){
		    setContentView(R.layout.wifi_transfer_file_list);
		    mSelectAll = (Button) findViewById(R.id.switch_wifi);
            mSendSelected = (Button) findViewById(R.id.create_hotspot);
            mSelectAll.setText(getResources().getString(R.string.all_select_button));
            mSendSelected.setText(getResources().getString(
                    R.string.feedback_send_label));
            mSelectAll.setOnClickListener(this);
            mSendSelected.setOnClickListener(this);
            // With the home icon hidden but up enabled, the home item still reaches
            // onOptionsItemSelected, which finishes the screen.
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if(VDiskApplication.getInstance().mType==0){
                if(mFromWiFi){
                    getSupportActionBar().setTitle(R.string.upload_camera_pic);
                }
            }else if(VDiskApplication.getInstance().mType==1){
                if(mFromWiFi){
                    getSupportActionBar().setTitle(R.string.upload_camera_video);
                }
            }
		}else{
	        // Upload mode shows the target-folder row plus cancel and upload buttons. It also sets
	        // a three-entry action bar drop-down whose positions 0, 1 and 2 are handled in
	        // onNavigationItemSelected.
	        getSupportActionBar().setDisplayShowHomeEnabled(true);
	        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        getSupportActionBar().setDisplayShowTitleEnabled(false);
	        getSupportActionBar().setLogo(R.drawable.home_up_blank_icon);
	        setContentView(R.layout.file_list);
	        mTextView_dir =  (TextView)findViewById(R.id.tv_upload_choose_dir_path);
	        mTextView_dir.setText(getString(R.string.dir_before)+VDiskApplication.getInstance().getCurrentPathName(this));
	        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
	        mBtnCancel.setOnClickListener(this);
	        rlChooseDir = (RelativeLayout) findViewById(R.id.rl_upload_choose_dir);
	        rlChooseDir.setOnClickListener(this);
	        mBtnUpload = (Button) findViewById(R.id.btn_upload);
	        mBtnUpload.setOnClickListener(this);

            ArrayList<String> list  = new ArrayList<String>();
            list.add(getString(R.string.actionbar_upload_select_unupload));
            list.add(getString(R.string.actionbar_upload_select_uploaded));
            list.add(getString(R.string.actionbar_upload_select_upload_all));
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                    R.layout.upload_choose_list, android.R.id.text1,list);
            arrayAdapter.setDropDownViewResource(R.layout.upload_choose_dropdown_item);
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            ActionBar.OnNavigationListener onNavigationListener = this;
            getSupportActionBar().setListNavigationCallbacks(arrayAdapter, onNavigationListener);
	        
		}
		
        // 初始化 Adapter
        adapter = new UploadGalleryListAdapter(this);
        mGridView = (GridView) findViewById(R.id.mGridView);
        mGridView.setOnItemClickListener(this);
        mGridView.setAdapter(adapter);
        String mDirPath = bundle.getString("mDirPath");
        // A non-blank mDirPath replaces the static FileItem.ROOT_PATH, which every listFile call
        // uses. Only WiFi mode lists here; upload mode lists from onNavigationItemSelected.
        if(mDirPath != null && !mDirPath.trim().equals("")){
            FileItem.ROOT_PATH = mDirPath;
            Logger.e("mDirPath", FileItem.ROOT_PATH);
            if(mFromWiFi){
                listFile(FileItem.ROOT_PATH,0);
            }
        }
		/*
		 * 滚动停止时为可见项加载缩略图
		 */
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Thumbnails load only when scrolling is idle, for the range onScroll last stored.
                // A task still running is cancelled first so that only the newest range keeps
                // loading. mType 0 uses the image task and 1 uses the video task.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if(VDiskApplication.getInstance().mType==0){
                        if(mImageLoadTask != null
                                && mImageLoadTask.getStatus() == VdiskAsyncTask.Status.RUNNING){
                            mImageLoadTask.cancel(true);
                        }
                        mImageLoadTask = new ImageLoadTask(UploadGalleryListActivity.this,
                                adapter, _start_index, _end_index);
                        Logger.e(TAG, TAG+":INDEX"+_start_index+"==>"+_end_index);
                        mImageLoadTask.execute(new Object[][] {});
                    } else if(VDiskApplication.getInstance().mType==1){
                        if(mVideoLoadTask != null
                                && mVideoLoadTask.getStatus() == VdiskAsyncTask.Status.RUNNING){
                            mVideoLoadTask.cancel(true);
                        }
                        mVideoLoadTask = new VideoLoadTask(UploadGalleryListActivity.this,
                                adapter, _start_index, _end_index);
                       
                        mVideoLoadTask.execute(new Object[][] {});
                    }
                    
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Example: first visible 12, 9 visible and 18 in total gives end 21, which the
                // check below caps to 18.
                _start_index = firstVisibleItem;
                _end_index = firstVisibleItem + visibleItemCount;
                if (_end_index >= totalItemCount) {
                    _end_index = totalItemCount;
                }
            }
        });
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stores the select-all item so changeButtonState can retitle it. The field stays null
        // until this runs, which is why every use checks it.
        getSherlock().getMenuInflater().inflate(R.menu.upload_menu_opertion, menu);
        mMenuSelectAllItem = menu.findItem(R.id.menu_upload_select_all);
        mMenuSelectAllItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Flips the whole selection according to mSelected and then redraws the buttons. In
            // WiFi mode changeButtonState passes the redraw on to changeWiFiButtonState.
            case R.id.menu_upload_select_all: {
                UserReport.onEvent(this, "upload_select_list_all",
                        VDiskApplication.getInstance().mType == 0 ? "picture" : "video");
                changeSelectedData();
                changeButtonState();
            }
                break;
            default:
                break;
        }
        // Returns true for every item, including ids this switch does not handle.
        return true;
    }
    
    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position,
            long id) {

        // Reads the item from the parent view passed in, not from the field of the same name. The
        // field adapter is used further down through this.adapter.
        FileItem bean = (FileItem) adapter.getItemAtPosition(position);
        if (bean != null) {
            // A gallery listing still in progress is cancelled before the selection changes.
            if (task != null && task.getStatus() == VdiskAsyncTask.Status.RUNNING) {
                Logger.i(TAG, "onItemClick()0");
                task.cancel(true);
            }
            UploadGalleryListAdapter.ViewHolder holder = null;
            int fileType = bean.fileType;
            // Both file types toggle the cell's checkbox through its ViewHolder tag. isSelected is
            // set true up front and reset below if the toggle left the box unchecked.
            if (fileType == 0) {
                Logger.i(TAG, "onItemClick()1");
                bean.isSelected = true;
                holder = (UploadGalleryListAdapter.ViewHolder) v.getTag();
                holder.mCheckBox.toggle();
            } else if (fileType == 1) {
                Logger.i(TAG, "onItemClick()2");
                bean.isSelected = true;
                holder = (UploadGalleryListAdapter.ViewHolder) v.getTag();
                holder.mCheckBox.toggle();
            }
            // The checkbox state after the toggle decides membership. Checked adds the adapter
            // item at this position; unchecked removes it by equality. For example, clicking an
            // already checked cell unchecks it and removes it.
            if (holder.mCheckBox.isChecked()) {
                selectedData.add(this.adapter.items.get(position));
            } else {
                bean.isSelected = false;
                selectedData.remove(this.adapter.items.get(position));
            }
            // mSelected tells changeSelectedData which way the next toggle goes. It is false unless
            // every item is selected, so the next toggle selects every item. It is true when all
            // items are selected, so the next toggle clears.
            if (!mFromWiFi) {
                changeButtonState();
                if (selectedData.size() != this.adapter.getCount()) {
                    mSelected = false;
                } else {
                    mSelected = true;
                }
            } else {
                changeWiFiButtonState();
                if (selectedData.size() != this.adapter.getCount()) {
                    mSelected = false;
                } else {
                    mSelected = true;
                }
            }

        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An empty returned path falls back to the root "/". The path is also written back to the
		// application's current path and shown in the folder label.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mDesPath = data.getExtras().getString("path");
            if (TextUtils.isEmpty(mDesPath))
                mDesPath = "/";
            Logger.d(TAG, "mDespath:"+mDesPath);
            VDiskApplication.getInstance().setCurrentPath(mDesPath);
            mTextView_dir.setText(getString(R.string.dir_before)+VDiskApplication.getInstance().getCurrentPathName(this));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Starts a GalleryLoadTask for path with the given type, which is 0, 1 or 2 from the
	 * navigation position. Nothing happens unless external storage is mounted. The task is kept so
	 * onItemClick can cancel it.
	 */
	private void listFile(String path ,int type) {
	    Logger.i(TAG, "listFile()");
        Logger.d(TAG, "path:" + path);
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    task = new GalleryLoadTask(this, adapter, mGridView,type);
		    task.execute(new String[] { path });
		}
	}

	@Override
	public void onClick(View arg) {
		switch (arg.getId()) {
		// 上传界面取消按钮
		case R.id.btn_cancel:
			finish();
			break;
		// Opens the folder picker; the chosen path comes back through onActivityResult under
		// REQUEST_CODE.
		case R.id.rl_upload_choose_dir:
			UserReport.onEvent(this, "upload_change_dir_confirm", VDiskApplication.getInstance().mType == 0 ? "picture" : "video");
			Intent i = new Intent(this, VDiskDirActivity.class);
			i.putExtra("fromUploadOperation", true);
			startActivityForResult(i, REQUEST_CODE);
			break;
		// 上传界面上传按钮
		case R.id.btn_upload:
			UserReport.onEvent(this, "upload_confirm", VDiskApplication.getInstance().mType == 0 ? "picture" : "video");
			// Without a network the upload stops here, before any dialog is shown.
			if(!NetworkUtil.isNetworkAvailable(this)){
				Utils.showToastString(this, getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
				break;
			}
			// 自定义progressDialog的获取方式
	        if(Prefs.getThemeModePrefs(this) == Prefs.THEME_MODE_NIGHT) {
	            pd = new ProgressDialog(this,R.style.dialog);
	        } else {
	            pd = new ProgressDialog(this);
	        }
            pd.setMessage(getString(R.string.init_upload_queue));
			pd.setCancelable(true);
			// Cancelling the dialog marks the upload cancelled and closes the screen. The worker
			// thread and backupHandler both read isCanceled.
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isCanceled = true;
					finish();
				}
			});
			pd.setIndeterminate(true);
			pd.show();
			if (pd == null || !pd.isShowing()) {
                break;
            }

			// The dialog is already showing at this point. The empty-selection exit and the
			// negative button below dismiss it, while the upload path leaves that to
			// backupHandler.
			selectSize = selectedData.size();
			if(selectSize == 0){
			    pd.dismiss();
			    Utils.showToastString(this, getString(R.string.no_upload_file_toast), Toast.LENGTH_SHORT);
			    break;
			}
			// When Utils.isOnlyWifiButNoWifi returns true, the user is asked first. The positive
			// button uploads with insistTransfer true, and the negative one only dismisses the
			// progress dialog.
			if (Utils.isOnlyWifiButNoWifi(this)) {
                DialogUtils.showNormalDialog(this, R.string.network_notify_title,
                        getResources().getString(R.string.dialog_consist_transfer),
                        new DialogUtils.OnPositiveClickListenerInterface() {
                            @Override
                            public void onClick() {
                                prepareUpload(true);
                            }
                        }, new DialogUtils.OnNegativeClickListenerInterface() {
                            @Override
                            public void onClick() {
                                pd.dismiss();
                            }
                        });
                break;
            }
            prepareUpload(false);
			break;
		// wifi传输页面全选|取消按钮
		case R.id.switch_wifi:
			// mSelected is derived from the current selection. If anything is selected, the toggle
			// clears everything; if nothing is, it selects all. Example: 3 of 10 selected gives
			// true, so all 3 are cleared.
			mSelected = !selectedData.isEmpty();
			changeSelectedData();
			changeWiFiButtonState();
			break;
		// wifi传输页面发送按钮
		case R.id.create_hotspot:
		    if (selectedData == null || selectedData.isEmpty()) {
                Utils.showToastString(this, getString(R.string.no_upload_file_toast), Toast.LENGTH_SHORT);
                break;
            }
        
            // This dialog cannot be cancelled, and its show call is wrapped so a failure to show
            // does not stop the send.
            ProgressDialog mDialog = new ProgressDialog(this);
            mDialog.setMessage(getString(R.string.init_wifi_send_queue));
            mDialog.setCancelable(false);
            try {
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each selected item becomes a File from its local path, in selection order.
            // buildSendFile wraps them into the intent that is returned to the caller with
            // RESULT_OK.
            ArrayList<File> files = new ArrayList<File>();
            
            for(int j=0;j<selectedData.size();j++){
               FileItem info = selectedData.get(j);
               files.add(new File(info.path));
             }
            
            Intent intent = ComponentHelper.buildSendFile(files);
            if (intent != null) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            break;
		default:
			break;
		}
	}

    /**
     * Builds and queues the upload off the UI thread. It uses a copy of selectedData taken on the
     * calling thread and reads mDesPath at run time, then posts UPLOAD_MSG to backupHandler to
     * get back to the main thread.
     */
    private void prepareUpload(final boolean insistTransfer) {
        final ArrayList<FileItem> items = new ArrayList<FileItem>(selectedData);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every entry gets the same destination, mDesPath, and a "picture" or "video" tag
                // from mType. Any mType other than 0 counts as video.
                ArrayList<UploadFile> uploadList = new ArrayList<UploadFile>();
                for (FileItem info : items) {
                    UploadFile file = new UploadFile(info.name, info.path, mDesPath,
                            VDiskApplication.getInstance().mType == 0 ? "picture" : "video");
                    uploadList.add(file);
                }
                // The check comes after the list is built and before queueing. If the user cancels
                // after this point, the upload is still queued and backupHandler only skips
                // opening the list.
                if (isCanceled) {
                    return;
                }
                UploadManager.getInstance(UploadGalleryListActivity.this).uploadFile(
                        uploadList, insistTransfer);
                backupHandler.sendEmptyMessage(UPLOAD_MSG);
            }
        }).start();
    }

	/**
	 * Clears selectedData and then follows mSelected. When false, it selects every adapter item in
	 * order and sets mSelected true; when true, it resets each item's isSelected and leaves the
	 * list empty. Example: 4 items with mSelected false gives 4 selected and mSelected true.
	 * notifyDataSetChanged then redraws the checkboxes from isSelected.
	 */
	private void changeSelectedData() {
        if (!selectedData.isEmpty()) {
            selectedData.clear();
        }
        if (!mSelected) {
            mSelected = true;
            int mCount = adapter.getCount();
            for (int i = 0; i < mCount; i++) {
                adapter.getItem(i).isSelected = true;
                selectedData.add(adapter.items.get(i));
            }
        } else {
            mSelected = false;
            int mCount = adapter.getCount();
            for (int i = 0; i < mCount; i++) {
                adapter.getItem(i).isSelected = false;

                selectedData.remove(adapter.items.get(i));
            }
        }
        adapter.notifyDataSetChanged();
	}

	/**
	 * In upload mode, a non-empty selection shows the blue button with the count in parentheses.
	 * The menu item reads cancel only when the count equals the adapter size, and select-all
	 * otherwise. An empty selection greys the button and shows (0).
	 */
	private void changeButtonState() {
		// In WiFi mode there is no upload button: the menu's select-all updates the WiFi buttons.
		if (mFromWiFi) {
			changeWiFiButtonState();
			return;
		}
		if (!selectedData.isEmpty()) {
			mBtnUpload.setBackgroundResource(Utils.getResIdFromAttribute(this, R.attr.btn_blue));
			mBtnUpload.setTextColor(Utils.getResDataFromAttribute(this, R.attr.upload_text_color));
            mBtnUpload.setText(getString(R.string.upload)+"("+selectedData.size()+")");
            if(selectedData.size() == adapter.getCount()){
                // The menu item is null until onCreateOptionsMenu has run, so each retitle checks
                // it and also skips the item when it is hidden.
                if (mMenuSelectAllItem != null && mMenuSelectAllItem.isVisible()) {
                  mMenuSelectAllItem.setTitle(getResources().getString(R.string.cancel));  
                }
            }else{
                if (mMenuSelectAllItem != null && mMenuSelectAllItem.isVisible()) {
                  mMenuSelectAllItem.setTitle(getResources().getString(R.string.all_select_button));  
                }
            }	
		} else {
	        mBtnUpload.setBackgroundResource(Utils.getResIdFromAttribute(this, R.attr.btn_light_gray));
			mBtnUpload.setTextColor(Utils.getResDataFromAttribute(this, R.attr.upload_text_color_d));
            mBtnUpload.setText(getString(R.string.upload)+"("+0+")");
            if (mMenuSelectAllItem != null && mMenuSelectAllItem.isVisible()) {
                mMenuSelectAllItem.setTitle(getResources().getString(R.string.all_select_button));  
              }
		}
	}

	/**
	 * WiFi counterpart of changeButtonState. Send shows the count, and the select-all button reads
	 * cancel whenever anything is selected, not only when every item is.
	 */
	private void changeWiFiButtonState() {
        if (!selectedData.isEmpty()) {
            mSendSelected
                    .setBackgroundResource(Utils.getResIdFromAttribute(this, R.attr.btn_blue));
            mSendSelected.setTextColor(Utils
                    .getResDataFromAttribute(this, R.attr.upload_text_color));
            mSendSelected.setText(getString(R.string.feedback_send_label)+"("+selectedData.size()+")");
            mSelectAll.setText(getResources().getString(R.string.cancel));
        } else {
            mSendSelected.setBackgroundResource(Utils.getResIdFromAttribute(this,
                    R.attr.btn_light_gray));
            mSendSelected.setTextColor(Utils.getResDataFromAttribute(this,
                    R.attr.upload_text_color_d));
            mSendSelected.setText(getString(R.string.feedback_send_label)+"("+0+")");
            mSelectAll.setText(getResources().getString(
                    R.string.all_select_button));
        }
    }
	
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // Paired with onPause to time this screen under a picture or video key chosen from
	        // mType.
	        UserReport.onResume(this, VDiskApplication.getInstance().mType == 0
	                ? "upload_picture_select_view_duration" :
	                    "upload_video_select_view_duration");
	    }
	    
	    @Override
	    protected void onPause() {
	        super.onPause();
	        UserReport.onPause(this, VDiskApplication.getInstance().mType == 0
                    ? "upload_picture_select_view_duration" :
                        "upload_video_select_view_duration");
	    }

	    @Override
	    protected void onDestroy() {
	        // Resets the static WiFi flag and clears the selection and both UploadObjectInfo data
	        // sets before removing the activity from the application's list.
	        UploadGalleryListActivity.mFromWiFi = false;
	        if (selectedData != null && !selectedData.isEmpty()) {
                selectedData.clear();
            }
	        UploadObjectInfo.clearUploadAllData();
	        UploadObjectInfo.clearUploadedData();
	        VDiskApplication.getInstance().removeActivity(this);
	        super.onDestroy();
	    }
	    
        @Override
        public boolean onNavigationItemSelected(int itemPosition, long itemId) {
            // Switching the filter starts over. A new adapter replaces the grid's, the selection
            // and mSelected are reset, and the buttons are redrawn before listing. Each position
            // is passed on as the GalleryLoadTask type.
            adapter = new UploadGalleryListAdapter(this);
            mGridView.setAdapter(adapter);
            Logger.d(TAG, "onNavigationItemSelected-->"+itemPosition);
            if (selectedData != null ) {
                selectedData.clear();
            }
            mSelected = false;
            changeButtonState();
            switch (itemPosition) {
            case 0:
                // Only position 0 clears both UploadObjectInfo data sets before listing.
                UploadObjectInfo.clearUploadAllData();
                UploadObjectInfo.clearUploadedData();
                listFile(FileItem.ROOT_PATH,0);
                break;
            case 1:
                listFile(FileItem.ROOT_PATH,1);
                break;
            case 2:
                listFile(FileItem.ROOT_PATH,2);
                break;
            default:
                break;
            }
            return true;
        }
}
