/*
 * Hosts two tabs: uploads still in progress (UploadFileListActivity) and finished uploads
 * (UploadFileListFinishActivity). Each tab's intent copies this activity's extras, so both
 * children receive the same "type" value. On destroy it clears UploadObjectInfo's uploaded data,
 * which the finished tab's adapters read.
 */
package com.sina.weipan.activity.upload;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.sina.VDisk.R;
import com.sina.weipan.domain.UploadObjectInfo;

public class UploadFileStateTabActivity extends TabActivity {

	private TabHost tabHost;
	/**
	 * Tags passed to newTabSpec to identify each tab in the TabHost.
	 */
	private static final String UPLOAD_UNFINISH = "upload_unfinish";
	private static final String UPLOAD_FINISH = "upload_finish";
	private int index;
	private TabHost mTabHost;
	private TabWidget mTabWidget;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the window cannot take new features once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.upload_state_tabhost);
		tabHost = getTabHost();

		// Tab for uploads still in progress
		View localTabView = View.inflate(this, R.layout.localtab, null);
		TextView localTabTitleView = (TextView) localTabView
				.findViewById(R.id.top_tab_textview_title);
		localTabTitleView.setText(getString(R.string.upload_unfinish_label));
		Intent localIntent = new Intent(UploadFileStateTabActivity.this,
				UploadFileListActivity.class);
		// Copies every extra from the launching intent, so the child list receives the same "type"
		// it needs in _onCreate.
		localIntent.putExtras(getIntent());
		TabHost.TabSpec localSpec = tabHost.newTabSpec(UPLOAD_UNFINISH)
				.setIndicator(localTabView).setContent(localIntent);
		tabHost.addTab(localSpec);

		// Tab for finished uploads
		View cloudTabView = View.inflate(this, R.layout.local_tab_right, null);
		TextView cloudTabTitleView = (TextView) cloudTabView
				.findViewById(R.id.top_tab_textview_title);
		cloudTabTitleView.setText(getString(R.string.upload_finish_label));
		Intent cloudIntent = new Intent(UploadFileStateTabActivity.this,
				UploadFileListFinishActivity.class);
		cloudIntent.putExtras(getIntent());
		TabHost.TabSpec cloudSpec = tabHost.newTabSpec(UPLOAD_FINISH)
				.setIndicator(cloudTabView).setContent(cloudIntent);
		tabHost.addTab(cloudSpec);

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		

	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {

		// Empties the uploaded data shared with UploadFileListFinishActivity, whose adapters load
		// it when the tab is created.
		UploadObjectInfo.clearUploadedData();

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
