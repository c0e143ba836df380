/*
 * Shows the upload queue as a list and keeps it in step with the upload service and UploadManager.
 * Each refresh goes through initUploadList, which asks mFDService for the task list. The answer
 * comes back in handleServiceResult, which replaces mList, rebuilds mErrorList and updates which
 * bars are visible. UploadManager callbacks reset the speed label and request a fresh list. Shared
 * content arrives as a broadcast while the screen is resumed and is resolved to file paths; after
 * a login check the user picks a target folder, and onTabActivityResult stores each task in
 * VDiskDB and starts it on a worker thread, reporting back through mHandler.
 */
package com.sina.weipan.activity.upload;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Video.VideoColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.activity.BaseActivity;
import com.sina.weipan.activity.MainActivity;
import com.sina.weipan.activity.SplashActivity;
import com.sina.weipan.activity.VDiskDirActivity;
import com.sina.weipan.dao.VDiskDB;
import com.sina.weipan.domain.UploadTask;
import com.sina.weipan.domain.User;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.UploadManager;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.NetworkUtil;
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
import java.util.List;

/**
 * Serves as the handler for service results, an observer of UploadManager, the click listener for
 * both bottom buttons, and the receiver of activity results that the parent tab forwards.
 */
public class TransferUploadActivity extends BaseActivity implements VDFetchDataEventHandler,
		UploadManager.UploadStatusListener, View.OnClickListener, UploadTabActivity.OnTabActivityResultListener {
	private static String TAG = TransferUploadActivity.class.getSimpleName();
	/**
	 * Request code used when the folder chooser is started from the parent activity;
	 * onTabActivityResult matches on it.
	 */
	public static final int UPLOAD_SHARE_DIR = 1;
	/**
	 * Message code sent to mHandler once the share worker thread has queued every task.
	 */
	public static final int UPLOAD_SHARE_PREPARE = 2;
	/**
	 * Message code sent to mHandler once the retry-all worker thread has gone through the whole
	 * copied error list.
	 */
	public static final int REUPLOAD_ALL_ERROR_PREPARE = 3;
	boolean isChecked;
	/**
	 * Flag passed to getUploadList so that handleServiceResult can tell this reply apart from
	 * others.
	 */
	private static final int REQUEST_TRANSFER_UPLOAD_LIST_SUCCESS = 0;
	private static final int MENU_CLEAR = Menu.FIRST;
	private Button mUploadAllButton;
	private Button mCancelAllButton;
	private LinearLayout mSpeedBarLayout;
	private LinearLayout mBottomLayout;
	private TextView mTextViewCurrentSpeed;
	private TextView mNetworkStateTextView;
	private TextView mEmptyView;
	private ListView mUploadListView;
	private UploadAdapter uploadAdapter;
	/**
	 * Tasks shown by the adapter; handleServiceResult replaces the reference with the service
	 * output on each successful reply.
	 */
	private ArrayList<UploadTask> mList = null;
    /**
     * Tasks from mList whose state is 4, rebuilt on every list reply; it drives the retry-all
     * action and the bottom bar.
     */
    private ArrayList<UploadTask> mErrorList = null;
    private NotificationManager notificationManager;
    private ProgressDialog mProgressDialog;
	/**
	 * A queue of files to upload.
	 */
	private ArrayList<UploadTask> queue;
	
	/**
	 * Tasks gathered from a share broadcast and waiting for a target folder; created lazily by
	 * prepareUpload and cleared once they have been queued.
	 */
	private ArrayList<UploadTask> mShareTaskList;
	
	/**
	 * Runs on the main thread, so worker threads post here to dismiss the progress dialog and
	 * refresh the list.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_SHARE_PREPARE:
				dismissProgressDialog();
				// The share tasks are already in the database and UploadManager, so the list is
				// emptied to keep a later folder result from queuing them again.
				mShareTaskList.clear();
				if (mFDService != null) {
					mFDService.getUploadList(TransferUploadActivity.this,
		                    REQUEST_TRANSFER_UPLOAD_LIST_SUCCESS, null);
				}
				break;
			case REUPLOAD_ALL_ERROR_PREPARE:
				dismissProgressDialog();
				break;
			default:
				break;
			}
		}
	};
	
	/**
     * 分享上传监听
     */
    private BroadcastReceiver uploadShareReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
			Logger.i(TAG, "uploadShareReceiver------------->onReceive");
			// Extras may carry a single Uri, a list of Uris, or plain text, and the branches below
			// are tried in that order.
			Bundle sendBundle = intent.getExtras();
			
			Logger.d(TAG, "DATA string: " + intent.getDataString());

			if (sendBundle != null) {
				Logger.i(TAG, "sendBundle------------->sendBundle");
				Object object = sendBundle.get(Intent.EXTRA_STREAM);
				Logger.d(TAG, "sendBundle object: "+object);
				String text = sendBundle.getString(Intent.EXTRA_TEXT);
				Logger.d(TAG, "sendBundle text: "+text);
				ArrayList<Uri> uris = new ArrayList<Uri>();
				// Stream extras take priority, so text is only saved to a file when there is no
				// stream.
				if (object instanceof Uri) {
					uris.add((Uri) object);
				} else if (object instanceof ArrayList) {
					uris = (ArrayList<Uri>) object;
				} else if (!TextUtils.isEmpty(text)) {
				    String dir;
				    // On API 8 and later the context's external cache directory is used if it
				    // exists, falling back to internal cache; older versions build the equivalent
				    // external path by hand and fall back the same way.
				    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				        if (context.getExternalCacheDir() != null && context.getExternalCacheDir().exists()) {
				            dir = context.getExternalCacheDir().getPath();
				        } else {
				            dir = context.getCacheDir().getPath();
				        }
				    } else {
    				    File externalCacheDir = new File(Environment.getExternalStorageDirectory(),
    				            "/Android/data/" + getApplicationInfo().packageName + "/cache/");
    				    externalCacheDir.mkdirs();
    				    if (externalCacheDir == null || !externalCacheDir.exists()) {
    				    	dir = getCacheDir().getPath();
    				    } else {
    				    	dir = externalCacheDir.getPath();
    				    }
				    }
				    
				    // The file is named from the current time with dots instead of colons,
				    // matching yyyy-MM-dd HH.mm.ss plus ".txt", so two shares within the same
				    // second write to the same file.
				    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
				    final String fileName = sdf.format(new Date());
				    final File file = new File(dir + "/" + fileName + ".txt");
				    
				    Logger.d(TAG, "sendBundle share upload file: "+file.getPath());
				    
				    // The text is written off the main thread; onPostExecute only registers the
				    // file when doInBackground returned it, so a failed write queues nothing.
				    new AsyncTask<Void, Void, Object>() {
                        
                        @Override
                        protected void onPostExecute(Object data) {
                            if (data != null) {
                                Logger.d(TAG, "sendBundle share upload file: "+file.getPath());
                                String name = URLDecoder.decode(file.getName());

                                prepareUpload(name, file.getPath(), file.length());
                            }
                        }
                        
                        @Override
                        protected Object doInBackground(Void... params) {
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(file);
                                // The text is encoded with the platform default charset.
                                fos.write(text.getBytes());
                                fos.flush();
                                return file;
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            return null;
                        }
                    }.execute();					
				} 
				Logger.i(TAG, "sendBundle------------->" + uris);
				// The dialog covers the Uri loop below and is dismissed as soon as it ends.
				showProgressDialog(getString(R.string.vdisk_task_title_loading));
				if (mShareTaskList != null) {
					mShareTaskList.clear();
				}
				for (Uri uri : uris) {
				    String scheme = uri.getScheme();
				    String data = uri.toString();
				    Logger.i(TAG, "sendBundle------------->scheme:" + scheme + ":path:" + data);
				    if (scheme != null) {
				        // For a media content Uri the last path segment is the row id, e.g.
				        // ".../images/media/42" gives "42", and the matching collection is queried
				        // with _ID=42 to read display name, file path and size.
				        if (scheme.equals("content")) {
				            ContentResolver cr = getContentResolver();
				            String path = data;
				            path = path.substring(path.lastIndexOf("/") + 1,
				                    path.length());
				            Cursor c = null;
				            String photoName = null;
				            String photoPath = null;
				            long photoSize = 0;
				            // Each branch matches the Uri text against one MediaStore collection
				            // (images, video or audio, on external or internal volume); if none
				            // matches, name, path and size stay null, null and 0 when passed to
				            // prepareUpload.
				            if (data.contains("content://media/external/images/media")) {
				                uri = Uri.parse("content://media/external/images/media");
				                c = cr.query(uri,
				                        new String[] { MediaStore.Images.ImageColumns._ID,
				                                MediaStore.Images.ImageColumns.DATA,
				                                MediaStore.Images.ImageColumns.SIZE,
				                                MediaStore.Images.ImageColumns.DISPLAY_NAME },
				                        MediaStore.Images.ImageColumns._ID + "=?", new String[] { path },
				                        null);
				                if (c != null) {
				                    // startManagingCursor ties the cursor to this activity's
				                    // lifecycle, so it is not closed here.
				                    startManagingCursor(c);
				                }
				                if (c != null && c.moveToFirst()) {
				                    photoName = c
				                            .getString(c
				                                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME));
				                    photoPath = c
				                            .getString(c
				                                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
				                    photoSize = c
				                            .getLong(c
				                                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE));
				                }
				            } else if (data.contains("content://media/internal/images/media")) {
				                uri = Uri.parse("content://media/internal/images/media");
				                c = cr.query(uri,
				                        new String[] { MediaStore.Images.ImageColumns._ID,
				                                MediaStore.Images.ImageColumns.DATA,
				                                MediaStore.Images.ImageColumns.SIZE,
				                                MediaStore.Images.ImageColumns.DISPLAY_NAME },
				                        MediaStore.Images.ImageColumns._ID + "=?", new String[] { path },
				                        null);
				                if (c != null) {
				                    c.moveToFirst();
				                    startManagingCursor(c);
				                    photoName = c
				                            .getString(c
				                                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME));
				                    photoPath = c
				                            .getString(c
				                                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
				                    photoSize = c
				                            .getLong(c
				                                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE));
				                }
				            } else if (data.contains("content://media/external/video/media")) {
				                uri = Uri.parse("content://media/external/video/media");
				                c = cr.query(uri,
				                        new String[] { VideoColumns._ID,
				                                VideoColumns.DATA, VideoColumns.SIZE,
				                                VideoColumns.DISPLAY_NAME },
				                        VideoColumns._ID + "=?", new String[] { path }, null);
				                if (c != null) {
				                    c.moveToFirst();
				                    startManagingCursor(c);
				                    photoName = c
				                            .getString(c
				                                    .getColumnIndexOrThrow(VideoColumns.DISPLAY_NAME));
				                    photoPath = c.getString(c
				                            .getColumnIndexOrThrow(VideoColumns.DATA));
				                    photoSize = c.getLong(c
				                            .getColumnIndexOrThrow(VideoColumns.SIZE));
				                }
				            } else if (data.contains("content://media/internal/video/media")) {
				                uri = Uri.parse("content://media/internal/video/media");
				                c = cr.query(uri,
				                        new String[] { VideoColumns._ID,
				                                VideoColumns.DATA, VideoColumns.SIZE,
				                                VideoColumns.DISPLAY_NAME },
				                        VideoColumns._ID + "=?", new String[] { path }, null);
				                if (c != null) {
				                    c.moveToFirst();
				                    startManagingCursor(c);
				                    photoName = c
				                            .getString(c
				                                    .getColumnIndexOrThrow(VideoColumns.DISPLAY_NAME));
				                    photoPath = c.getString(c
				                            .getColumnIndexOrThrow(VideoColumns.DATA));
				                    photoSize = c.getLong(c
				                            .getColumnIndexOrThrow(VideoColumns.SIZE));
				                }
				            } else if (data.contains("content://media/external/audio/media")) {
				                uri = Uri.parse("content://media/external/audio/media");
				                c = cr.query(uri,
				                        new String[] { AudioColumns._ID,
				                                AudioColumns.DATA, AudioColumns.SIZE,
				                                AudioColumns.DISPLAY_NAME },
				                        AudioColumns._ID + "=?", new String[] { path }, null);
				                if (c != null) {
				                    c.moveToFirst();
				                    startManagingCursor(c);
				                    photoName = c
				                            .getString(c
				                                    .getColumnIndexOrThrow(AudioColumns.DISPLAY_NAME));
				                    photoPath = c.getString(c
				                            .getColumnIndexOrThrow(AudioColumns.DATA));
				                    photoSize = c.getLong(c
				                            .getColumnIndexOrThrow(AudioColumns.SIZE));
				                }
				            } else if (data.contains("content://media/internal/audio/media")) {
				                uri = Uri.parse("content://media/internal/audio/media");
				                c = cr.query(uri,
				                        new String[] { AudioColumns._ID,
				                                AudioColumns.DATA, AudioColumns.SIZE,
				                                AudioColumns.DISPLAY_NAME },
				                        AudioColumns._ID + "=?", new String[] { path }, null);
				                if (c != null) {
				                    c.moveToFirst();
				                    startManagingCursor(c);
				                    photoName = c
				                            .getString(c
				                                    .getColumnIndexOrThrow(AudioColumns.DISPLAY_NAME));
				                    photoPath = c.getString(c
				                            .getColumnIndexOrThrow(AudioColumns.DATA));
				                    photoSize = c.getLong(c
				                            .getColumnIndexOrThrow(AudioColumns.SIZE));
				                }
				            }
				            prepareUpload(photoName, photoPath, photoSize);
				        } else if (scheme.equals("file")) {
				            data = data.substring(7, data.length());
				            File file = new File(URLDecoder.decode(data));
				            // Files inside this app's own data directory are skipped.
				            if (!isInAppDataDir(file)) {
				                String name = URLDecoder.decode(file.getName());
				                prepareUpload(name, file.getPath(), file.length());
				            }
				        }
				    }

				}
				dismissProgressDialog();
				// After the Uris are processed the flow continues with the login check and the
				// folder chooser.
				userValidate();
			}
        }

    };
    
	/**
	 * 网络连接变化监听
	 */
	private BroadcastReceiver networkConnectionReceiver = new BroadcastReceiver() {

		// Only updates the network label; it does not start or stop any uploads.
		@Override
		public void onReceive(Context context, Intent intent) {
		    changeNetworkStateVisible();
		}
	};
	
	/**
	 * Compares canonical paths so that symlinks and ".." segments resolve first; with dataDir D,
	 * "D" and "D/files/x" count as inside while "Dx/y" does not, because a separator is required
	 * after D. If either path cannot be resolved the file is treated as inside and so is never
	 * uploaded.
	 */
	private boolean isInAppDataDir(File file) {
	    try {
	        String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
	        String path = file.getCanonicalPath();
	        return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
	    } catch (IOException e) {
	        return true;
	    }
	}
	
	/**
	 * Makes sure mShareTaskList exists before any share result is handled.
	 */
	private void prepareUpload (String fileName, String filePath, long fileSize) {
	    if (mShareTaskList == null) {
            mShareTaskList = new ArrayList<UploadTask>();
        }
	}

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.upload_file_list);
		VDiskApplication.getInstance().addActivity(this);
		// The observer stays registered until onDestroy, so progress and status callbacks keep
		// arriving while the activity is paused.
		UploadManager.getInstance(this).regiserObserver(this);
		mList = new ArrayList<UploadTask>();
		mErrorList = new ArrayList<UploadTask>();
		initViews();
		// The empty-state view is added to the list's parent so that updateListView can hand it to
		// setEmptyView, which toggles it against the list.
		mEmptyView = new TextView(this);
        mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setTextColor(getResources().getColor(R.color.black));
        mEmptyView.setText(R.string.uploading_file_empty);
        mEmptyView.setVisibility(View.GONE);
        ((ViewGroup) mUploadListView.getParent()).addView(mEmptyView);
        IntentFilter filter = new IntentFilter(Constants.NETWORK_CONNECTION_ACTION);
		// Network changes are tracked from creation until onDestroy, unlike the share receiver,
		// which only listens while resumed.
		registerReceiver(networkConnectionReceiver, filter);
		return super._onCreate(savedInstanceState);
	}
	
	
	@Override
	protected void onResume() {
	    Logger.e(TAG, "onResume");
		// Registers this screen as the current child of the upload tab, which is the role implied
		// by the OnTabActivityResultListener callback.
		UploadTabActivity.currentChild = this;
		// Before the service is bound, the list loads through afterServiceConnected instead.
		if (mFDService != null) {
			initUploadList();
		}
		changeNetworkStateVisible();
		
		IntentFilter intentFilter = new IntentFilter(Constants.SHARE_UPLOAD_START_ACTION);
		// Paired with the unregister call in onPause, so share broadcasts are only handled while
		// this screen is in the foreground.
		registerReceiver(uploadShareReceiver, intentFilter);
		super.onResume();
		UserReport.onResume(this, "upload_process_list_view_duration");
	}
	
	
	private void initViews() {
		
		mSpeedBarLayout = (LinearLayout) findViewById(R.id.ll_speed_bar);
		mTextViewCurrentSpeed = (TextView) findViewById(R.id.tv_current_speed);
		mNetworkStateTextView = (TextView) findViewById(R.id.tv_time_left);
		mBottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		mUploadAllButton = (Button) findViewById(R.id.button_upload_all);
		mCancelAllButton = (Button) findViewById(R.id.button_upload_all_cancel);
		mUploadAllButton.setOnClickListener(this);
		mCancelAllButton.setOnClickListener(this);
		
		mUploadListView = (ListView) findViewById(R.id.uploadlist);
		uploadAdapter = new UploadAdapter();
		mUploadListView.setAdapter(uploadAdapter);
		mUploadListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			    // A long press opens the same menu as a tap by calling the click listener
			    // directly, and returns true so no further handling follows.
			    mUploadListView.getOnItemClickListener().onItemClick(parent, view, position, id);
			    return true;
			}
		});
		mUploadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				final UploadTask uploadTask = mList.get(position);
				List<String> lst = new ArrayList<String>();
				// state 4: the upload failed
				if (Integer.parseInt(uploadTask.state) == 4) {
                    lst.add(getString(R.string.menu_upload_restart));
                }
				lst.add(getString(R.string.menu_cancel));
				showItemMenu(lst, uploadTask, position);
			}
		});
	}
	
	private void changeNetworkStateVisible() {
	    // Maps the numeric type from NetworkUtil.checkNetworkType to a label string; values not
	    // listed leave the label unchanged, and 0 also resets the speed text.
	    int netType = NetworkUtil.checkNetworkType(this);
	    switch (netType) {
	    case 4:
	    	Log.i("NetType", "================wifi");
            mNetworkStateTextView.setText(getResources().getString(R.string.wifi_state_label));
            break;
        case 9:
        case 10:
            mNetworkStateTextView.setText(getResources().getString(R.string.china_mobile_3g));
            break;
        case 13:
        case 14:
            mNetworkStateTextView.setText(getResources().getString(R.string.china_unicom_3g));
            break;
        case 15:
        case 16:
            mNetworkStateTextView.setText(getResources().getString(R.string.network_2g));
            break;
        case 5:
        case 6:
            mNetworkStateTextView.setText(getResources().getString(R.string.china_telecom_3g));
            break;
        case 11:
        case 12:
            mNetworkStateTextView.setText(getResources().getString(R.string.china_moblie_2g));
            break;
        case 7:
        case 8:
            mNetworkStateTextView.setText(getResources().getString(R.string.china_telecom_2g));
            break;
        case 0:
        	Log.i("NetType", "================no network");
        	 mNetworkStateTextView.setText(getResources().getString(R.string.no_network_state_label));
        	 mTextViewCurrentSpeed.setText(getResources().getString(R.string.current_speed));
        	 break;
        case 17:
            mNetworkStateTextView.setText(getResources().getString(R.string.other_network));
            break;
        default:
            break;
        }
	}
	
	/**
	 * Without a login the user is sent to SplashActivity and this screen finishes. Otherwise the
	 * folder chooser is started through the parent activity with UPLOAD_SHARE_DIR, and its result
	 * reaches onTabActivityResult.
	 */
	public void userValidate() {

        //如果未登陆
        if (!User.isUserLogined(this)){
            Intent i = new Intent(this, SplashActivity.class);
            startActivity(i);
            finish();
        }
		else {// 去上传
		    
            Intent intent = new Intent(this, VDiskDirActivity.class);
            // getParent is used because this activity is embedded in a tab, and the parent is the
            // activity that starts the chooser.
            getParent().startActivityForResult(intent, UPLOAD_SHARE_DIR);
        }
    }
	
	@Override
	protected void onPause() {
		
		super.onPause();
		Logger.d(TAG, "onPause");
		// Must stay balanced with the register call in onResume; unregistering a receiver that is
		// not registered throws.
		unregisterReceiver(uploadShareReceiver);
		UserReport.onPause(this, "upload_process_list_view_duration");
	}
	
	
	@Override
	protected void onDestroy() {
	    // Undoes the observer and receiver registrations made in _onCreate.
	    UploadManager.getInstance(this).unregiserObserver(this);
	    unregisterReceiver(networkConnectionReceiver);
		super.onDestroy();
	}
	
	
	private void showItemMenu(List<String> lst, final UploadTask info,
            final int pos) {
		// The item index is read against the menu built in onItemClick, so a failed task treats 0
		// as restart and 1 as delete, and any other task treats 0 as cancel.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
            	dialog.dismiss();
            	VDiskDB db = VDiskDB.getInstance(TransferUploadActivity.this);
                if (Integer.parseInt(info.state) == 4) {
                	switch (item) {
	                case 0:
	                    execReUploadErrorUploadTask(info);
	                    break;
	                case 1:
		                // Removes the task row and its file info from the database, then reloads
		                // so the list drops the entry.
		                db.deleteRecordById(Integer.parseInt(info.taskid));
		            	db.deleteUploadFileInfo(info.taskid);
		            	initUploadList();
	                default:
	                    break;
	                }
	            } else {
	                switch (item) {
	                case 0:
	            		// For a task that has not failed, cancel only removes it when its state is
	            		// exactly 2; any other state closes the dialog without change.
	            		if (Integer.parseInt(info.state) != 1 && Integer.parseInt(info.state) == 2) {
	                        deleteRecode(pos, info, false);
	                    }
	                    break;
	                default:
	                    break;
	                }
	            }
            }
        };
        DialogUtils.showMenuDialog(parentCtx, lst, listener);
    }

	/**
	 * Cancels the upload notification, deletes both the task row and its file info by taskid, and
	 * reloads the list; pos and isWorking do not affect the result.
	 */
	private void deleteRecode(int pos, final UploadTask info, boolean isWorking) {
		Logger.d(TAG,"deleteRecode");
   	   VDiskDB db = VDiskDB.getInstance(this);
   	   notificationManager = (NotificationManager) 
   	                                getSystemService(Context.NOTIFICATION_SERVICE);  
   	   if (notificationManager != null) {
   		notificationManager.cancel(UploadManager.UPLOAD_NOTIFY_ID);  
   	   }
   	   db.deleteRecordById(Integer.parseInt(info.taskid));
   	   db.deleteUploadFileInfo(info.taskid);
   	   initUploadList();
   	}
	
	
	/**
	 * Row views come from UploadTaskItemView and are reused through convertView; each row is bound
	 * to the task at the same index in mList.
	 */
	private class UploadAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// Reports 0 when mList is null, so the ListView can be attached before the first
			// service reply.
			return ((mList != null && !mList.isEmpty()) ? mList.size() : 0);
		}

		@Override
		public Object getItem(int item) {

			// Returns the position rather than the task; callers read mList directly.
			return item;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			UploadTaskItemView view = null;
			if (!mList.isEmpty()) {
			    Logger.d("Test", "upload state: "+mList.get(position).state);
				if (convertView == null) {

					view = new UploadTaskItemView(TransferUploadActivity.this, null);
				} else {
					view = (UploadTaskItemView) convertView;
				}
				// The false argument is passed through to the item view's update on every bind.
				view.update(mList.get(position), false);
			}
			return view;
		}

	}
	
	/**
	 * Called once the service binding exists, which makes it the first point at which mFDService
	 * can load the list.
	 */
	@Override
	protected void afterServiceConnected() {
	    
		initUploadList();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
	    boolean res;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back is consumed here and handed to MainActivity.exit, so the default finish of this
			// tab activity never runs.
			MainActivity.exit(this, false);
			res = true;
		} else {
		    res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
	
	
	 public void showClearDialog() {
	        AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
	        builder.setTitle(R.string.upload_clear_all_title);
	        builder.setMessage(getString(R.string.upload_clear_all_message));
	        builder.setPositiveButton(getString(R.string.ok),
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        // Deletes the file info of every failed task found by
	                        // selectUploadErrorObject, then removes all unfinished tasks, trims
	                        // mList to its first entry, broadcasts UPLOAD_WAITING_DELETE and
	                        // reloads the list from the service.
	                        Cursor cursor = null;
	                        try {
	                            VDiskDB db = VDiskDB.getInstance(TransferUploadActivity.this);
	                            cursor = db.selectUploadErrorObject();
	                            cursor.moveToFirst();
	    	                    while (!cursor.isAfterLast()) {
	    	                        String id = cursor.getString(cursor
	    	                                .getColumnIndexOrThrow("_id"));
	    	                        db.deleteUploadFileInfo(id);
	    	                        cursor.moveToNext();
	    	                    }
	    	                    db.deleteUploadUnfinishedObject();
	    	                    
					            UploadManager.getInstance(TransferUploadActivity.this).queueSize();
				            	int size = mList.size();
				            	// Keeps only index 0, e.g. a list of 5 tasks is left with 1 until
				            	// the reload replaces it.
				            	mList.subList(1, size).clear();
				            	Logger.e(TAG,TAG + ":" +mList.size());
				            	
				                uploadAdapter.notifyDataSetChanged();
				                Intent intent = new Intent(Constants.UPLOAD_WAITING_DELETE);
				                sendBroadcast(intent);
				            	initUploadList();
				            	if (queue!= null && queue.isEmpty()){
					            	notificationManager = (NotificationManager) 
									                                getSystemService(Context.NOTIFICATION_SERVICE);  
					            	if (notificationManager != null) {
					            	notificationManager.cancel(UploadManager.UPLOAD_NOTIFY_ID);  
					            	}
				            	}
	                    } catch (Exception e1) {
	                        e1.printStackTrace();
	                    } finally {
	                    	cursor.close();
	                    }
	                       
	                    }
	                });
	        builder.setNegativeButton(getString(R.string.cancel),
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                });
	        builder.show();

	    }

	@Override
	public void handleServiceResult(int flag, int resultCode, Object output, Bundle paramBundle) {

		switch (flag) {
		case REQUEST_TRANSFER_UPLOAD_LIST_SUCCESS:
		    // Only result code 0 replaces the lists; other codes leave the current rows on screen.
		    if (resultCode == 0) {
		        // The previous list object is emptied before the reference is replaced by the
		        // service output.
		        if (mList != null && !mList.isEmpty()) {
	                mList.clear();
	            }
                if (mErrorList != null && !mErrorList.isEmpty()) {
                    mErrorList.clear();
                }
			    mList = (ArrayList<UploadTask>) output;
                Logger.i(TAG, "mList size-->" + mList.size());
                // Parses each task's state string as an integer, so a non-numeric state throws
                // here.
                for (UploadTask task : mList) {
                    if (Integer.parseInt(task.state) == 4) {
                        mErrorList.add(task);
                    }
                }
                updateListView();
            }
			break;
		default:
			break;
		}
	}
	
	private void updateListView() {
	    try {
            // The empty state is shown only when this list, the UploadManager queue and the
            // adapter are all empty; otherwise the speed bar is shown.
            if (mList.isEmpty() && UploadManager.getInstance(TransferUploadActivity.this).isEmpty()
                    && uploadAdapter.isEmpty()) {
                mSpeedBarLayout.setVisibility(View.GONE);
                mBottomLayout.setVisibility(View.GONE);
                uploadAdapter.notifyDataSetChanged();
                mUploadListView.setEmptyView(mEmptyView);
            } else {
                Logger.i(TAG, "start notifyDataSetChanged");
                mSpeedBarLayout.setVisibility(View.VISIBLE);
                uploadAdapter.notifyDataSetChanged();
                Logger.i(TAG, "start notifyDataSetChanged--finished");
                // The retry and cancel bar needs at least two failed tasks: with 1 it stays
                // hidden, with 2 it appears.
                if (mErrorList != null && mErrorList.size() > 1) {
                    mBottomLayout.setVisibility(View.VISIBLE);
                } else {
                    mBottomLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Asynchronous: the list arrives later through handleServiceResult, and nothing happens while
	 * the service is unbound.
	 */
	private void initUploadList() {
	    if (mFDService != null) {
            mFDService.getUploadList(this, REQUEST_TRANSFER_UPLOAD_LIST_SUCCESS, null);
        }
	}

	@Override
	public void onProgress(UploadTask task, long speed) {
		Logger.d(TAG, "speed: " + speed);
		    // Speed is shown only while a network is available; formatSize receives the byte count
		    // as a float and the unit string is appended. The adapter refresh redraws the progress
		    // in each row.
		    if (NetworkUtil.isNetworkAvailable(this)) {
		        mTextViewCurrentSpeed
		                .setText(Utils.formatSize(Float.parseFloat(String.valueOf(speed)))
		                        + getResources().getString(R.string.speed_unit));
		        uploadAdapter.notifyDataSetChanged();
		    }
	}

	/**
	 * Cancel, success, pause-all and failure all reset the speed label and reload the list; cancel
	 * and failure also remove the upload notification.
	 */
	@Override
	public void onCancel(UploadTask task) {
		Logger.d(TAG, "onCancel");
		mTextViewCurrentSpeed.setText(getResources().getString(R.string.current_speed));
		notificationManager = (NotificationManager) 
                                getSystemService(Context.NOTIFICATION_SERVICE);  
		if (notificationManager != null) {
			notificationManager.cancel(UploadManager.UPLOAD_NOTIFY_ID);  
		}
		initUploadList();
	}

	@Override
	public void onSuccess (VDiskAPI.VDiskEntry response, UploadTask uploadTak) {
		Logger.d(TAG, "upload success");
		mTextViewCurrentSpeed.setText(getResources().getString(R.string.current_speed));
		initUploadList();
	}

	@Override
	public void onPauseAll() {
		mTextViewCurrentSpeed.setText(getResources().getString(R.string.current_speed));
		initUploadList();
	}

	@Override
	public void onFailed(UploadTask task) {
	    notificationManager = (NotificationManager) 
                                        getSystemService(Context.NOTIFICATION_SERVICE);
	    if (notificationManager != null) {
	        notificationManager.cancel(UploadManager.UPLOAD_NOTIFY_ID);
	    }
	    mTextViewCurrentSpeed.setText(getResources().getString(R.string.current_speed));
		initUploadList();
	}
	
	/**
	 * Queues the shared files for upload into the chosen directory.
	 */
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent intent) {
	    // Acts only on the folder-chooser request when it succeeded and share tasks are waiting;
	    // the chosen path defaults to "/" and also becomes the app's current path.
	    if (requestCode == UPLOAD_SHARE_DIR && resultCode == RESULT_OK 
                && mShareTaskList != null && !mShareTaskList.isEmpty()) {
    	    Logger.d(TAG, "UPLOAD_SHARE_DIR");
            Bundle extras = intent.getExtras();
            final String despath = extras.getString("path", "/");
            Logger.d(TAG, "mDespath:" + despath);
            VDiskApplication.getInstance().setCurrentPath(despath);

            showProgressDialog(getString(R.string.upload_task_adding));
            // Database inserts and queueing run off the main thread; mHandler then dismisses the
            // dialog and reloads the list.
            new Thread() {
                @Override
                public void run() {
                    for (UploadTask task : mShareTaskList) {
                        task.desPath = despath;
                        VDiskDB db = VDiskDB.getInstance(TransferUploadActivity.this);
                        // Tasks the database rejects are skipped and never passed to
                        // UploadManager.
                        if (db.insertUploadTask(task)) {
                            int templastId = 0;
                            Cursor templastCursor = null;
                            try {
                                templastCursor = db.selectLastRecord();
                                // Reads the id of the row just inserted; if selectLastRecord
                                // throws, the id stays 0 and the task is still queued under it.
                                templastId = templastCursor.getInt(templastCursor.getPosition());
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (templastCursor != null) {
                                    templastCursor.close();
                                }
                            }
                            task.taskid = String.valueOf(templastId);
                            UploadManager.getInstance(TransferUploadActivity.this).uploadFile(task);
                        }
                    }
                    mHandler.sendEmptyMessage(UPLOAD_SHARE_PREPARE);
                };
            }.start();
        }
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_upload_all:
		    UserReport.onEvent(this, "upload_list_all_upload");
		    // Retrying needs a network connection, and without one only a toast is shown.
		    if (NetworkUtil.isNetworkAvailable(this)) {
		        execReUploadAction();
		    } else {
		        Utils.showToast(this, R.string.no_network_connection_toast, Toast.LENGTH_SHORT);
		    }
			break;
		case R.id.button_upload_all_cancel:
		    UserReport.onEvent(this, "upload_list_all_cancel");
			showClearDialog();
			break;
		}
	}
	
	
	private void execReUploadAction() {
	    
	    if (mErrorList != null && !mErrorList.isEmpty()) {
	        showProgressDialog(getString(R.string.upload_task_adding));
	        // Works on a copy, so a list reply that replaces mErrorList during the loop does not
	        // change which tasks are retried.
	        final ArrayList<UploadTask> errorList = new ArrayList<UploadTask>(mErrorList);
	        new Thread() {
                @Override
                public void run() {
                    for (int i = 0; i < errorList.size(); i++) {
                        execReUploadErrorUploadTask(errorList.get(i));
                    }
                    mHandler.sendEmptyMessage(REUPLOAD_ALL_ERROR_PREPARE);
                };
            }.start();
	    }
	}
	
	
	/**
	 * Resets the task through updateRecordById and reloads the list on success; a toast reports a
	 * failed update or a missing connection.
	 */
	private void execReUploadErrorUploadTask(UploadTask info) {
	    if (NetworkUtil.isNetworkAvailable(this)) {
            VDiskDB db = VDiskDB.getInstance(TransferUploadActivity.this);
            if (db.updateRecordById(info.taskid)) {
                initUploadList();
            } else {
                Utils.showToast(this, R.string.transfer_retransfer_failed, Toast.LENGTH_SHORT);
            }
        } else {
            Utils.showToast(this, R.string.transfer_retransfer_failed_connection,
                    Toast.LENGTH_SHORT);
        }
	}
	
	/**
	 * Any dialog already shown is closed first, so mProgressDialog refers to only one dialog; it
	 * uses the parent activity as its window because this screen is inside a tab.
	 */
	private void showProgressDialog(String msg) {
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(getParent());
        mProgressDialog.setMessage(msg);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
        try {
            // show can throw when the parent window is no longer valid, and that failure is only
            // logged.
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void dismissProgressDialog() {
        // Safe to call when no dialog was ever created or it is already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
