/*
 * Shows an ad splash screen, then sends the user to login, the guide or the main screen. onCreate
 * asks the server whether the ad should be shown and picks a delay of 3000 ms or 0. It then posts
 * userValidate after that delay. Tapping the VIP button runs userValidate at once and sets
 * sHasClickVip so the delayed run is skipped. userValidate reads the stored Weibo or VDisk token
 * and either enables it or refreshes it through VDiskEngine. handleServiceResult then continues to
 * jump2VDiskPage, while mBackFlag, set by Back, stops every later screen change.
 */
package com.sina.weipan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.domain.User;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.AccessTokenKeeper;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;
import com.ixsalix.log.ReportUtil;
import com.ixsalix.log.UserReport;
import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.Version;
import com.ixsalix.net.exception.VDiskException;
import com.ixsalix.net.session.VDiskAccessToken;
import com.ixsalix.net.session.WeiboAccessToken;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SplashAdActivity extends Activity implements
		VDFetchDataEventHandler, View.OnClickListener {

	private static final String TAG = SplashAdActivity.class.getSimpleName();

	/**
	 * Static, but cleared in onCreate so each splash starts unset. Once set, the delayed
	 * runnable skips userValidate, because the click has already run it.
	 */
	public static boolean sHasClickVip = false;

	/**
	 * Set only by Back in onKeyDown; each navigation step checks it so a splash that is already
	 * finishing does not start another screen.
	 */
	private boolean mBackFlag;

	/**
	 * Request codes passed to VDiskEngine; handleServiceResult switches on them to know which call
	 * answered.
	 */
	private static final int REQUEST_CHECK_VDISK_TASK = 0;

	private static final int REQUEST_REFRESH_VDISK_TOKEN = 1;
	private static final int REQUEST_REFRESH_WEIBO_TOKEN = 2;
	private static final int REQUEST_GET_IS_SHOW_AD = 3;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sHasClickVip = false;
		// As the splash before it: no title bar over the ad.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_splash_ad);
		findViewById(R.id.btn_vip).setOnClickListener(this);
		// Example: stored code 20 and current code 25 give a delay of 0, as does the ad flag being
		// false; a stored code of exactly 27 never zeroes the delay by this test.
		int delayTime = 3000;
		int currentVersionCode = Version.getVerCode(this);
		SharedPreferences prefs = getSharedPreferences(Constants.GUIDE_PREFS,
				Context.MODE_PRIVATE);

		int versionCode = prefs.getInt(Constants.IS_FIRST_USED, 0);
		if (versionCode != 27 && currentVersionCode > versionCode) {
			delayTime = 0;
		}

		VDiskEngine.getInstance(this).getIsShowAd(this,
				REQUEST_GET_IS_SHOW_AD, "29", null);
		
		// Holds the value that handleServiceResult saved from an ad answer; it is false when
		// nothing has been saved yet.
		boolean showSplashAd = getSharedPreferences(Constants.PREFS_SETTING,Context.MODE_PRIVATE)
				.getBoolean("show_spalsh_ad", false);
		if(!showSplashAd){
			delayTime = 0;
		}
		
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// A VIP click has already validated the user, so running again here would start a
				// second screen.
				if(!sHasClickVip)
				userValidate();
			}
		}, delayTime);

	}

	/**
	 * Routes by login state and account type; a refresh request ends here and its outcome
	 * continues in handleServiceResult.
	 */
	private void userValidate() {
		if (!User.isUserLogined(SplashAdActivity.this)) {

			Intent i = new Intent(this, LoginActivity.class);
			// Not logged in: open login without calling logout, unless Back was pressed.
			if (!mBackFlag) {
				startActivity(i);
				finish();
			}

		} else {
			Logger.d(TAG, "vdisk uid-->" + User.getUid(this));
			Logger.d(TAG, "weibo uid-->" + User.getSinaUid(this));
			if (User.isWeiboAccount(this)) {
				WeiboAccessToken weiboAccessToken = AccessTokenKeeper
						.readWeiboAccessToken(this);
				Logger.d("SplashAdActivity", "weiboAccessToken-->" + weiboAccessToken.toString());
				// Unexpired Weibo token: enable it in the engine before leaving, so the next
				// screen has a working account.
				if (weiboAccessToken.isSessionValid()) {
					VDiskEngine.getInstance(SplashAdActivity.this)
							.enableWeiboAccount(this, weiboAccessToken);

					jump2VDiskPage();

					String date = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss")
							.format(new Date(weiboAccessToken
									.getExpiresTime()));
					Logger.d(TAG, "weibo_access_token 仍在有效期内,无需再次登录: "
							+ "\n有效期：" + date);

				} else {
					// Expired token: try the refresh token; an empty one is reported and leads to
					// logout and login.
					String refresh_token = weiboAccessToken.getRefreshToken();
					if (!TextUtils.isEmpty(refresh_token)) {
						Logger.d(TAG, "weibo get refresh token");
						VDiskEngine.getInstance(SplashAdActivity.this)
								.getWeiboTokenByRefreshToken(
										SplashAdActivity.this,
										REQUEST_REFRESH_WEIBO_TOKEN,
										refresh_token, null);
					} else {
						UserReport.onEvent(this, "weibo_refresh_token_is_null");
						jump2LoginPage();
					}
				}
			} else {
				VDiskAccessToken vdiskAccessToken = AccessTokenKeeper
						.readVDiskAccessToken(this);
				Logger.d(TAG, "vdiskAccessToken-->" + vdiskAccessToken.toString());
				// A VDisk account with no access token at all goes straight to login.
				if (!TextUtils.isEmpty(vdiskAccessToken.getAccessToken())) {// 有 access
					if (vdiskAccessToken.isSessionValid()) {// 验证 access 是否过期，没有过期
						VDiskEngine.getInstance(SplashAdActivity.this)
								.enableVDiskAccount(this, vdiskAccessToken);
						jump2VDiskPage();
						String date = new SimpleDateFormat(
								"yyyy/MM/dd hh:mm:ss").format(new Date(
								vdiskAccessToken.getExpiresTime()));
						Logger.d(TAG, "vdisk_access_token 仍在有效期内,无需再次登录: "
								+ "\n有效期：" + date);
					} else {// access过期
						String refresh_token = vdiskAccessToken.getRefreshToken();
						if (!TextUtils.isEmpty(refresh_token)) {
							// 获取微盘TOKEN
							Logger.d(TAG, "vdisk get refresh token");
							VDiskEngine.getInstance(SplashAdActivity.this)
									.getVDiskTokenByRefreshToken(
											SplashAdActivity.this,
											REQUEST_REFRESH_VDISK_TOKEN,
											refresh_token, null);
						} else {
							UserReport.onEvent(this, "vdisk_refresh_token_is_null");
							jump2LoginPage();
						}
					}
				} else {
					jump2LoginPage();
				}

			}
		}
		// Runs on every path, including the not-logged-in one.
		uploadLogFile();
	}

	/**
	 * Logs out only when actually navigating, so after Back the stored session is left untouched.
	 */
	private void jump2LoginPage() {
		Intent i = new Intent(SplashAdActivity.this, LoginActivity.class);
		if (!mBackFlag) {
			User.logout(this);
			startActivity(i);
			finish();
		}

	}

	/**
	 * First launch of a newer version: unless Back was pressed, store the current version code, then
	 * open the guide so the next launch goes to the main screen. Otherwise open the main screen
	 * unless Back was pressed.
	 */
	private void jump2VDiskPage() {
		SharedPreferences prefs = getSharedPreferences(Constants.GUIDE_PREFS,
				Context.MODE_PRIVATE);

		int versionCode = prefs.getInt(Constants.IS_FIRST_USED, 0);
		int currentVersionCode = Version.getVerCode(this);
		if (currentVersionCode > versionCode) {
			if (!mBackFlag) {
				SharedPreferences settings = getSharedPreferences(
						Constants.GUIDE_PREFS, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(Constants.IS_FIRST_USED, currentVersionCode);
				editor.commit();
				Intent intent = new Intent(this, GuideActivity.class);
				startActivity(intent);
				finish();
			}
		} else {
			if (!mBackFlag) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
		// Runs even after Back; its answer is broadcast from handleServiceResult.
		VDiskEngine.getInstance(this).checkVDiskActivities(
				SplashAdActivity.this, REQUEST_CHECK_VDISK_TASK, null);
	}

	/**
	 * Scans ReportUtil.logDir on a background thread for files ending in .log.gz and hands them to
	 * uploadLogV2 in one call.
	 */
	private void uploadLogFile() {
		new Thread() {
			@Override
			public void run() {
				File logDir = new File(ReportUtil.logDir);
				if (logDir.isDirectory()) {
					File[] logs = logDir.listFiles(new FileFilter() {
						@Override
						public boolean accept(File pathname) {
							if (pathname.getName().endsWith(".log.gz")) {
								return true;
							}
							return false;
						}
					});
					// Nothing is uploaded when no matching file exists.
					if (logs.length > 0) {
						ReportUtil.uploadLogV2(logs, SplashAdActivity.this);
					}
				}
			}
		}.start();

	}

	/**
	 * Back sets mBackFlag and finishes, consuming the key by returning true; other keys get the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mBackFlag = true;
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void handleServiceResult(final int request, int errCode,
			Object result, Bundle session) {
		Logger.d(TAG, "requestCode: " + request + ", errCode: " + errCode);
		switch (request) {
		case REQUEST_CHECK_VDISK_TASK:
			// The broadcast is sent even on error, but only a success adds the VDiskTaskInfo extra
			// and caches it in the application.
			Intent intent = new Intent(
					"com.sina.remoteservice.action.CHECK_VDISK_TASK_ACTION");
			if (errCode == 0) {
				VDiskAPI.Ad vdiskTaskInfo = (VDiskAPI.Ad) result;
				VDiskApplication.getInstance().mVDiskTaskInfo = vdiskTaskInfo;
				intent.putExtra("VDiskTaskInfo", vdiskTaskInfo);
			}
			getApplicationContext().sendBroadcast(intent);
			break;
		case REQUEST_REFRESH_VDISK_TOKEN:
			// A failed refresh shows a toast but still goes on to jump2VDiskPage, not to login.
			if (errCode != 0) {
				VDiskException.toastErrMessage(this, errCode);
			} else {
				VDiskEngine.getInstance(this).enableVDiskAccount(this);
			}
			jump2VDiskPage();
			break;
		case REQUEST_REFRESH_WEIBO_TOKEN:
			if (errCode != 0) {
				VDiskException.toastErrMessage(this, errCode);
			} else {
				VDiskEngine.getInstance(this).enableWeiboAccount(this);
			}
			jump2VDiskPage();
			break;
		case REQUEST_GET_IS_SHOW_AD:
			if(errCode == 0){
				VDiskAPI.AdShowInfoEntry entry = (VDiskAPI.AdShowInfoEntry) result;
				Logger.d(TAG, "ad entry.show_page: " +entry.show_page + ", entry.is_show: " + entry.is_show);
				SharedPreferences sp = this.getSharedPreferences(Constants.PREFS_SETTING, Context.MODE_PRIVATE);
				// Saved for onCreate, which reads this key to decide whether the splash waits 3000
				// ms.
				sp.edit().putBoolean("show_spalsh_ad", entry.is_show).commit();
			}
			break;
		default:
			break;
		}
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_vip:
			// Must be set before userValidate so the pending delayed runnable skips its own call.
			sHasClickVip = true;
			Prefs.setVIPRenewToastState(this, true);
			userValidate();
			UserReport.onEvent(this, "vip_splash_vip_click");
			break;
		default:
			break;
		}
	}

}
