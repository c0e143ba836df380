/*
 * Starts background services after boot and when the user unlocks the device. BOOT_COMPLETED
 * starts the backup service if backup is enabled. USER_PRESENT does the same and also starts the
 * push service when push is enabled. Every broadcast with a non-null context and intent first
 * registers the app with the IWXAPI SDK.
 */
package com.sina.weipan.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.weipan.push.PushHelper;
import com.sina.weipan.util.prefs.Prefs;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixsalix.log.Logger;

/**
 * 收到BOOT_COMPLETED或USER_PRESENT广播时启动备份服务（以及推送服务），该类用来监听系统的启动广播.
 */
public class VDiskBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A null context or intent ends the call before any registration.
		if (context == null || intent == null) {
			return;
		}
		
		IWXAPI mWxApi;
		// 将该app注册到微信
		mWxApi = WXAPIFactory.createWXAPI(context, null);
		mWxApi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
		
		String action = intent.getAction();
		if (action != null) {
			if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
				Logger.d("VDiskBootReceiver", "ACTION_BOOT_COMPLETED");
				// Each start uses an action plus setPackage, so only a service in this app's
				// package can match the intent.
				if (Prefs.getBackupPrefs(context) == true) {
					// 启动后台同步服务
					context.startService(new Intent(
							"com.sina.backupservice.action.BACKUP_SERVICE_ACTION").setPackage(context.getPackageName()));
				}
			}
			if (action.equals(Intent.ACTION_USER_PRESENT)) {
				Logger.d("VDiskBootReceiver", "USER_PRESENT");
				if (Prefs.getBackupPrefs(context) == true) {
					// 启动后台同步服务
					context.startService(new Intent(
							"com.sina.backupservice.action.BACKUP_SERVICE_ACTION").setPackage(context.getPackageName()));
				}
				if (PushHelper.getPushSetting(context)) {
					// 启动后台推送服务
					context.startService(new Intent(
							"com.sina.pushservice.action.PUSH_SERVICE_ACTION").setPackage(context.getPackageName()));
				}
			}
		}
	}
}
