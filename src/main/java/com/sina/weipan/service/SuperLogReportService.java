/*
 * Background service that sets up SuperLogReport with itself as the result handler and runs one
 * report task as soon as it is created. Each handler callback (complete, timeout, network error,
 * exception) logs and stops the service, and START_NOT_STICKY keeps the system from restarting it
 * after it is killed.
 */
package com.sina.weipan.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixsalix.log.Logger;
import com.ixsalix.log.SuperLogReport;

public class SuperLogReportService extends Service implements SuperLogReport.SuperReportHandler {

	private static final String TAG = SuperLogReportService.class.getSimpleName();
	
	private static final int REQUEST_ACCOUNT_INFO = 0;
	
	@Override
	public void onCreate() {
		Logger.d(TAG, "onCreate()");
		SuperLogReport.getInstance().init(getApplicationContext(), this);
		SuperLogReport.getInstance().executeReportTask();
	}

	@Override
	public void onDestroy() {
		Logger.d(TAG, "onDestroy()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.d(TAG, "onStartCommand");
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onComplete() {
		Logger.d(TAG, "onComplete()");
		stopSelf();
	}

	@Override
	public void onTimeout() {
		Logger.d(TAG, "onTimeout()");
		stopSelf();
	}

	@Override
	public void onNetworkError() {
		Logger.d(TAG, "onNetworkError()");
		stopSelf();
	}

	@Override
	public void onException(Exception e) {
		Logger.d(TAG, "onException(): " + e);
		stopSelf();
	}
	
}
