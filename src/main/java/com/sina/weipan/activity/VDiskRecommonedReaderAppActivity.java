/*
 * Lists recommended reader apps fetched from the server, with pull-to-refresh. initData runs once
 * the service connects and on each pull, and the reply replaces the contents of a list the adapter
 * shares. A package receiver marks the adapter's selected row installed or removed whenever any
 * package is added or removed. A failed load shows a no-network view whose tap loads again.
 */
package com.sina.weipan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.VDisk.R;
import com.sina.weipan.adapter.RecommonedReaderAdapter;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.Utils;
import com.ixsalix.log.Logger;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.exception.VDiskException;

import java.util.ArrayList;

public class VDiskRecommonedReaderAppActivity extends BaseActivity implements
		VDFetchDataEventHandler, View.OnClickListener {

	private static final String TAG = VDiskRecommonedReaderAppActivity.class
			.getSimpleName();
	private static final int REQUEST_RECOMMONED_READER_APP_LIST = 0;

	private View mEmptyView;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private RecommonedReaderAdapter mReaderAdapter;

	/**
	 * Shared with the adapter and never reassigned, so updates must change this list in place for
	 * notifyDataSetChanged to show them.
	 */
	private ArrayList<VDiskAPI.RecommonedReaderAppEntry> mCurrentDataItems = new ArrayList<VDiskAPI.RecommonedReaderAppEntry>();

	@Override
	protected boolean _onCreate(Bundle savedInstanceState) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle(getString(R.string.reader_app_text));
		setContentView(R.layout.recommoned_reader_app);
		initViews();
		mReaderAdapter = new RecommonedReaderAdapter(this, mCurrentDataItems);
		mListView.setAdapter(mReaderAdapter);
		registerPackageReceiver();
		// The base class is called last, after the views, adapter and receiver are ready.
		return super._onCreate(savedInstanceState);
	}

	private void initViews() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initData();
			}
		});
	}

	/**
	 * Any package added or removed flips the row at the adapter's selected position, whichever app
	 * the event is about.
	 */
	private BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Avoids get on an empty list before any data has loaded.
			if (mCurrentDataItems.isEmpty()) {
				return;
			}
			if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				mCurrentDataItems.get(mReaderAdapter.getSelectPos()).isInstallOrNot = true;
				mReaderAdapter.notifyDataSetChanged();
			} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				mCurrentDataItems.get(mReaderAdapter.getSelectPos()).isInstallOrNot = false;
				mReaderAdapter.notifyDataSetChanged();
			}
		}
	};

	private void registerPackageReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: data URI, so without this scheme the filter would
		// match none of them.
		intentFilter.addDataScheme("package");
		registerReceiver(mPackageReceiver, intentFilter);
	}

	@Override
	protected void afterServiceConnected() {
		initData();
		super.afterServiceConnected();
	}

	private void initData() {
		// Shows the spinner; handleServiceResult stops it for every reply, success or error.
		mPullToRefreshListView.setRefreshing();
		VDiskEngine.getInstance(this).getRecommonedReaderApp(this,
				REQUEST_RECOMMONED_READER_APP_LIST, "reader", null);
	}

	@Override
	public void handleServiceResult(int requestCode, int errCode,
			Object result, Bundle session) {
		mPullToRefreshListView.onRefreshComplete();
		switch (requestCode) {
		case REQUEST_RECOMMONED_READER_APP_LIST:
			if (errCode == 0) {
				// A successful but null result leaves the current rows as they were.
				if (result != null) {
					ArrayList<VDiskAPI.RecommonedReaderAppEntry> dataItems = (ArrayList<VDiskAPI.RecommonedReaderAppEntry>) result;
					Logger.d(TAG, "size:" + dataItems.size());
					mCurrentDataItems.clear();
					mCurrentDataItems.addAll(dataItems);
					mReaderAdapter.notifyDataSetChanged();
				}
			} else {
				// The list's empty view appears only while the adapter has no rows, so after an
				// error old rows stay visible with a toast.
				setEmptyTextView();
				VDiskException.toastErrMessage(this, errCode);
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// Pairs with registerPackageReceiver in _onCreate.
		unregisterReceiver(mPackageReceiver);
		super.onDestroy();
	}

	private void setEmptyTextView() {
		try {
			// Inflated once and reused on later failures; only icon and texts are set again.
			if (mEmptyView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mEmptyView = inflater.inflate(R.layout.vdisk_error_info_view,
						null);
				mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				mEmptyView.setVisibility(View.GONE);
				mEmptyView.findViewById(R.id.ll_vdisk_error_info)
						.setOnClickListener(this);
			}

			((ImageView) mEmptyView.findViewById(R.id.iv_vdisk_error_info_icon))
					.setImageResource(Utils.getResIdFromAttribute(this,
							R.attr.super_man_no_network));
			((TextView) mEmptyView
					.findViewById(R.id.iv_vdisk_error_info_subtitle1))
					.setVisibility(View.GONE);
			((TextView) mEmptyView
					.findViewById(R.id.iv_vdisk_error_info_title))
					.setText(R.string.tv_vdisk_error_info_title_no_network);
			mPullToRefreshListView.setEmptyView(mEmptyView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_vdisk_error_info:
			// Reloads through afterServiceConnected, which calls initData and then the base hook
			// again.
			afterServiceConnected();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// Paired with onPause under the same event name to time the view.
		UserReport.onResume(this, "more_reading_app_view_duration");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		UserReport.onPause(this, "more_reading_app_view_duration");
		super.onPause();
	}

}
