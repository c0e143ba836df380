/*
 * Settings screen for the download folder, wifi-only transfers and push notifications, with
 * helpers that clear cached file lists and thumbnails. initViews reads the current values into
 * both check boxes before attaching their change listeners. Tapping a row toggles its box, and the
 * toggle then runs onCheckedChanged, which saves the value and pauses transfers or starts and
 * stops the push service. Choosing a folder goes through ChooseDownloadDirActivity and comes back
 * in onActivityResult, which stores and shows the path. onResume and onPause bracket a
 * usage-duration report.
 */
package com.sina.weipan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.VDisk.R;
import com.sina.push.PushManager;
import com.sina.utils.Constants;
import com.sina.weipan.adapter.FileExploerAdapter;
import com.sina.weipan.database.VDiskDB;
import com.sina.weipan.domain.VersionInfo;
import com.sina.weipan.push.PushHelper;
import com.sina.weipan.server.DownloadManager;
import com.sina.weipan.server.UploadManager;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.image.ImageCache;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;

public class SettingActivity extends BaseActivity implements
		VDFetchDataEventHandler, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Request code that onActivityResult matches to recognise the folder chooser's reply.
	 */
	private static final int REQUEST_SELECT_DIR = 101;
	protected static final String TAG = SettingActivity.class.getSimpleName();

	private TextView mTvDownloadLocation;

    private RelativeLayout mPushLayout;
	private RelativeLayout mWifiRelativeLayout;
    
	private CheckBox mWifiToogleButton;
    
    private CheckBox mPushToogleButton;
    
    private EditText mEditUserId;
	private LinearLayout mSwitchUserLayout;
    /**
     * Inflated root view. Every view lookup in initViews goes through it.
     */
    private View mContentView;

	private VersionInfo mReaderVersionInfo = null;

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle(getString(R.string.setting_title));
		mContentView = LayoutInflater.from(this).inflate(
				R.layout.setting_activity, null);
		setContentView(mContentView);
		initViews();
		return super._onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.d(TAG, "onResume()");
		UserReport.onResume(this, "more_view_duration");
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.d(TAG, "onPause()");
		UserReport.onPause(this, "more_view_duration");
	}

	private void initViews() {
        mPushLayout = (RelativeLayout) mContentView.findViewById(R.id.pushLayout);
        mPushToogleButton = (CheckBox) mContentView.findViewById(R.id.pushToogleButton);
        
        mWifiRelativeLayout = (RelativeLayout) mContentView.findViewById(R.id.wifiLayout);
        mWifiToogleButton = (CheckBox) mContentView.findViewById(R.id.wifiToogleButton);
        
        mContentView.findViewById(R.id.downloadLocationLayout).setOnClickListener(this);
        mTvDownloadLocation = (TextView) mContentView.findViewById(R.id.tv_download_location);
        // Shows the stored download folder when the screen opens. onActivityResult updates the
        // same text after a new folder is chosen.
        mTvDownloadLocation.setText("当前位置: "+Utils.getUserDownloadDirV3(SettingActivity.this));

        mPushLayout.setOnClickListener(this);
		mWifiRelativeLayout.setOnClickListener(this);
		

		
		SharedPreferences sp = getSharedPreferences(Constants.READER_PREFS, Context.MODE_PRIVATE);
		sp.getBoolean("reader_tip_show", true);

        // The values are set before the listeners are attached, so restoring them does not re-run
        // the save and pause logic in onCheckedChanged.
        mPushToogleButton.setChecked(PushHelper.getPushSetting(this));
		mWifiToogleButton.setChecked(Utils.isWifiOnly(this));
		mWifiToogleButton.setOnCheckedChangeListener(this);
		mPushToogleButton.setOnCheckedChangeListener(this);
	}

	@Override
	protected void afterServiceConnected() {
		super.afterServiceConnected();
	}

	@Override
	public void handleServiceResult(int requestCode, int errCode, Object data,
			Bundle session) {
	}

	/**
	 * Clears the cached file-list rows in the database and the filelist_cache_info_v2 preferences
	 * together. commit() writes the cleared preferences synchronously.
	 */
	public void clearVdiskListCache() {
		VDiskDB.getInstance(this).clearVdiskEntry();

		SharedPreferences sp = getSharedPreferences("filelist_cache_info_v2", Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	/**
	 * Clears three image caches by name: thumbnails, images cached under the adapter's class name,
	 * and the cache named http. An exception stops at the first cache that fails and is only
	 * printed, so the caches after it stay untouched.
	 */
	public void clearThumbnailCache() {
		try {
			ImageCache c = new ImageCache(this,
					"vdisk_thumnail");
			c.clearCaches();
			ImageCache c1 = new ImageCache(this, FileExploerAdapter.class.getSimpleName());
			c1.clearCaches();
			ImageCache c2 = new ImageCache(this, "http");
			c2.clearCaches();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

            case R.id.downloadLocationLayout:
                UserReport.onEvent(SettingActivity.this, "more_download_exchange");
                // Without a mounted SD card the chooser is not opened, and the toast tells the
                // user why.
                if(!Utils.isMountSdCard(SettingActivity.this)){
                    Toast.makeText(SettingActivity.this, R.string.please_insert_sdcard, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(SettingActivity.this, ChooseDownloadDirActivity.class);
                // Passes selectDir as true. The chosen folder comes back in the path extra under
                // REQUEST_SELECT_DIR.
                intent.putExtra("selectDir", true);
                startActivityForResult(intent, REQUEST_SELECT_DIR);
                break;
            case R.id.wifiLayout:
                // toggle() fires onCheckedChanged, which saves the setting. The event below
                // reports the new state.
                mWifiToogleButton.toggle();
                UserReport.onEvent(SettingActivity.this, "more_push_switcher", UserReport.EVENTS_ON_OFF.valueOf(mWifiToogleButton.isChecked()));
                break;
                
            case R.id.pushLayout:
                mPushToogleButton.toggle();
                UserReport.onEvent(SettingActivity.this, "more_push_switcher", UserReport.EVENTS_ON_OFF.valueOf(mPushToogleButton.isChecked()));
                break;

			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.i(TAG, "requestCode:" + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_SELECT_DIR:
				// A cancelled choice leaves both the stored folder and the label unchanged.
				if (resultCode == Activity.RESULT_OK) {
					String path = data.getStringExtra("path");
					Logger.i(TAG, "REQUEST_SELECT_DIR path: " + path);
					Utils.setUserDownloadDirV3(this, path);
					mTvDownloadLocation.setText("当前位置: "+path);
				}
                break;
		}
	}
	
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Logger.d(TAG, "onCheckedChanged, isChecked: "+isChecked);
        switch (buttonView.getId()) {
            case R.id.wifiToogleButton:
                // Turning the option off only saves the value. Nothing that was paused earlier is
                // resumed here.
                Utils.updateWifiOnlySettings(this, isChecked);
                UserReport.onEvent(this, "more_more_wifi_only", isChecked ? "on" : "off");
                // When wifi-only is switched on while on a mobile connection, a non-empty download
                // queue is paused and the download list is flagged to reload. An empty queue
                // produces no toast.
                if (isChecked&& Utils.isOnlyWifiAndIsMobile(SettingActivity.this)) {
                    if (DownloadManager.getInstance().getDownloadQueue().size()>0) {
                        DownloadManager.pauseAllDownloadQueueEntry(this);
                        DownloadFragment.sDownloadListDataNeedReload = true;
                        Toast.makeText(this, "下载任务已全部暂停", Toast.LENGTH_LONG).show();
                    }
                }
                
                // Uploads are checked separately and paused on their own, without a toast.
                if (isChecked&& Utils.isOnlyWifiButNoWifi(this)) {
                    UploadManager.getInstance(this).pauseAll();
                }
                
                break;

            case R.id.pushToogleButton:
                PushHelper.updatePushSetting(this, isChecked);
                Logger.d(TAG, "onCheckedChanged: "+isChecked);
                // Off stops the push service and closes the push manager. On starts the service
                // again and re-initialises the push channel. setPackage keeps the service intent
                // inside this app.
                if (!isChecked) {
                    stopService(new Intent("com.sina.pushservice.action.PUSH_SERVICE_ACTION").setPackage(getPackageName()));
                    PushManager.getInstance(getApplicationContext()).close();
                }else{
                    startService(new Intent("com.sina.pushservice.action.PUSH_SERVICE_ACTION").setPackage(getPackageName()));
                    PushManager.getInstance(getApplicationContext()).initPushChannel("YOUR_PUSH_APP_ID", "YOUR_PUSH_APP_ID", "YOUR_PUSH_CHANNEL_ID", "YOUR_PUSH_CHANNEL_ID");
                }
                break;
        }
    }


}
