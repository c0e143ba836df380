/*
 * Shows the installed version name and, when a network is available, asks VDiskEngine for the
 * latest version info; the reply comes back through handleServiceResult, which hands it to
 * checkVersion. checkVersion compares the installed version code with the server's code. If the
 * server is newer it shows an update dialog whose positive button starts an APK download;
 * otherwise it toasts that the app is current. The agreement button opens the agreement screen,
 * and the action bar's up arrow finishes the activity.
 */
package com.sina.weipan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.sina.VDisk.R;
import com.sina.weipan.domain.DownloadEntry;
import com.sina.weipan.domain.VersionInfo;
import com.sina.weipan.server.DownloadManager;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.NetworkUtil;
import com.ixsalix.net.Version;
import com.ixsalix.net.exception.VDiskException;

public class VDiskVersionActivity extends BaseActivity implements
		VDFetchDataEventHandler, View.OnClickListener {
	/**
	 * Request code passed to getLatestVersionInfo and matched in handleServiceResult to route the
	 * reply.
	 */
	private static final int REQUEST_GET_LATEST_VERSION_INFO = 1;
	private TextView mTvVersion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_vdisk_version);
		
		// The home icon is hidden and the up arrow shown; a tap on it arrives in
		// onOptionsItemSelected as android.R.id.home.
		ActionBar actionBar = getSupportActionBar();         
        actionBar.setDisplayShowHomeEnabled(false);        
        actionBar.setDisplayHomeAsUpEnabled(true);        
        actionBar.setTitle("版本升级");  
        
        findViewById(R.id.btn_agreement).setOnClickListener(this);
        mTvVersion = (TextView)findViewById(R.id.tv_version);
        mTvVersion.setText(String.format(getString(R.string.version_no), Version.getVerName(this)));
        // Without a network no request is sent, so this screen only shows the installed version.
        if(NetworkUtil.isNetworkAvailable(this)){
			Utils.showToastString(this, getString(R.string.start_check_version),Toast.LENGTH_SHORT);
			// The activity itself receives the result as the VDFetchDataEventHandler; null is
			// passed as the session.
			VDiskEngine.getInstance(this).getLatestVersionInfo(this, REQUEST_GET_LATEST_VERSION_INFO, null);
		}else{
			Utils.showToastString(this, getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Returns true for every item, so each selection counts as handled, though only home does
	 * anything.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {   
            switch (item.getItemId()) {   
            case android.R.id.home:              
                finish();   
            }  
            return true;   
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_agreement:
			Intent intent = new Intent(this, VDiskAgreementActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void handleServiceResult(int requestCode, int errCode, Object data,
			Bundle session) {
		switch (requestCode) {
		case REQUEST_GET_LATEST_VERSION_INFO:
			// The reply can arrive after the user has left, so a finishing activity shows no toast
			// or dialog.
			if(!VDiskVersionActivity.this.isFinishing()){
				// errCode 0 means success, and data is then cast to VersionInfo; any other code is
				// shown as an error toast.
				if (errCode == 0) {
					VersionInfo versionInfo = (VersionInfo) data;
					checkVersion(VDiskVersionActivity.this,versionInfo);
				} else {
					VDiskException.toastErrMessage(VDiskVersionActivity.this, errCode);
				}
			}
			break;
		}
	}

	/**
	 * 版本检测
	 */
	private void checkVersion(final Context ctx, final VersionInfo versionInfo) {
		// 当前本地版本
		int versionCode = Version.getVerCode(ctx);
		final String versionName = versionInfo.verName;
		final String versionUrl = versionInfo.downloadUrl;
		final String md5 = versionInfo.md5;
		// verCode arrives as a string and is parsed here, so a non-numeric value throws
		// NumberFormatException. Example: installed code 30 and server "31" opens the dialog,
		// while server "30" gives the up-to-date toast.
		if (versionCode < Integer.parseInt(versionInfo.verCode)) {
			DialogUtils.showNormalDialog(ctx, R.string.version_update_title,
					versionInfo.addition, ctx.getString(R.string.version_update),
					ctx.getString(R.string.version_after_update),
					new DialogUtils.OnPositiveClickListenerInterface() {

						@Override
						public void onClick() {
							Utils.showToastString(VDiskVersionActivity.this, 
									getString(R.string.download_new_version), Toast.LENGTH_SHORT);
							
							// The file name is built from the server's version name, so verName
							// "2.5" gives a name ending in v2.5.apk. The size string is parsed
							// with Long.valueOf, and the md5 is passed along with the URL.
							DownloadEntry downloadEntry = DownloadEntry.valueOf(String.format("微盘v%s.apk", versionName),versionUrl,md5, Long.valueOf(versionInfo.size));
							DownloadManager.getInstance().downloadApk(VDiskVersionActivity.this,downloadEntry);
						}
					});
		} else {
			Utils.showToastString(ctx, getString(R.string.the_lastest_version_label),Toast.LENGTH_SHORT);
		}
	}
}
