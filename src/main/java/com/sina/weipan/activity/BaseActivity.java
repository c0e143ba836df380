/*
 * Base activity for the app's screens. It sets up swipe-back gestures, keeps a shared progress
 * dialog driven by handler messages, and runs the passcode-lock checks. The lock state lives in an
 * application-wide flag, mBasePasscodeLockUnlocked. onStop clears it when the app leaves the
 * foreground or the screen is locked. onStart then opens the unlock screen if a passcode is stored
 * and sets the flag back, so the prompt opens once. Subclasses build their views in an override of
 * _onCreate that must call super._onCreate. onCreate runs that method before
 * afterServiceConnected.
 */
package com.sina.weipan.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.MenuItem;
import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.passcodelock.PasscodeLockUnLockActivity;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.Umeng;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public abstract class BaseActivity extends SwipeBackActivity {
	private static final String TAG = BaseActivity.class.getSimpleName();

	/**
	 * Message codes for baseHandler: START_PROGRESS shows progressDialog and END_PROGRESS cancels
	 * it.
	 */
	public static final int START_PROGRESS = 7003;
	public static final int END_PROGRESS = 7004;
	public static final int COPY_UPLOAD_FILE = 4;
	public static final int COPY_UPLOAD_FILE_SUCCESS = 5;

	/**
	 * Request code used when starting the unlock screen; onActivityResult does not check it and
	 * reads only the finishStackActivity extra.
	 */
	protected static final int REQUEST_PASSCODE_UNLOCK = 0;

	private LayoutInflater inflater;
	protected VDiskEngine mFDService;

	// 锁屏时若设置了密码锁则弹出解锁界面
	protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered only for ACTION_SCREEN_OFF, so this test passes only for
			// that action.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				// Every live BaseActivity has its own receiver. Comparing against the top activity
				// of the single top task means only the instance on top launches the prompt.
				ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
				Logger.d(TAG, "ACTION_SCREEN_OFF base pkg:"
						+ cn.getPackageName());
				Logger.d(TAG, "ACTION_SCREEN_OFF base cls:"
						+ cn.getClassName());
				if ("com.sina.VDisk".equals(cn.getPackageName())) {
					Logger.d(TAG, "mPasscodeLockUnlocked:" + VDiskApplication.getInstance().mBasePasscodeLockUnlocked);
					if (!TextUtils.isEmpty(Prefs.getPasscodeLockPrefs(BaseActivity.this))
							&& BaseActivity.this.getClass().getName().equals(cn.getClassName())) {
						startActivityForResult(new Intent(BaseActivity.this,
								PasscodeLockUnLockActivity.class),
								REQUEST_PASSCODE_UNLOCK);
						// Marking the flag true right after launching keeps onStart from opening a
						// second unlock screen when this activity returns.
						VDiskApplication.getInstance().mBasePasscodeLockUnlocked = true;
					}
				}
			} 
		}

	};

	private KeyguardManager mKeyguardManager;

	public Context parentCtx;
	public File root;
	private ProgressDialog blackPgDialog = null;

	/**
	 * progressDialog is created in _onCreate, so a message handled before that finds it null and
	 * does nothing. Any exception while showing or cancelling is swallowed.
	 */
	public Handler baseHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case START_PROGRESS:
					if (progressDialog != null && !progressDialog.isShowing()) {
						// A fresh copy of the layout is inflated each time the dialog is shown,
						// replacing its previous content view.
						View v = inflater.inflate(R.layout.custom_progress,
								null);
						progressDialog.setContentView(v);
						progressDialog.show();
					}
					break;
				case END_PROGRESS:
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					break;

				default:
					break;
				}
			} catch (Exception e) {

			}
		}
	};

	// 过滤下载临时文件、隐藏文件及不可读文件
	public FileFilter fileFilter = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			// A file is kept only if all three hold: its name lacks the download temp suffix, it
			// is not hidden, and it is readable. For example, a hidden file is dropped even if
			// readable.
			return !pathname.getName().endsWith(Constants.DOWNLOAD_TEMP_FILE_SUFFIX) && !pathname.isHidden()
					&& pathname.canRead();
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar's up button closes the activity. The method returns false for every
			// item, including this one.
			this.finish();
			break;
		}
		return false;
	}

	protected void afterServiceConnected() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.setTheme(this);
		// The theme is applied before super.onCreate so the window is created with it.
		super.onCreate(savedInstanceState);
		mFDService = VDiskEngine.getInstance(this);

		Logger.d(TAG, "widthPixels: " + getResources().getDisplayMetrics().widthPixels);
		// The swipe zone spans a quarter of the screen width from the left edge; on a
		// 1080-pixel-wide screen that is 270 pixels.
		getSwipeBackLayout().setEdgeSize(getResources().getDisplayMetrics().widthPixels / 4);
		getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		getSwipeBackLayout().setSensitivity(getApplicationContext(), 0.165f);
		// Swipe-back stays off while the gesture guide has not been shown yet;
		// onWindowFocusChanged turns it on after showing the guide.
		if (Prefs.getFirstShowGesturePrefs(this)) {
			// 首次显示手势引导时禁用手势功能；
			getSwipeBackLayout().setEnableGesture(false);
		} else {
			getSwipeBackLayout().setEnableGesture(true);
		}
		// Subclass setup and the shared dialogs are built first, then the afterServiceConnected
		// hook runs.
		_onCreate(savedInstanceState);
		afterServiceConnected();
	}

	protected boolean _onCreate(Bundle savedInstanceState) {
		VDiskApplication.getInstance().addActivity(BaseActivity.this);
		// When the activity is hosted inside a parent activity, parentCtx refers to that parent
		// instead.
		parentCtx = this.getParent() == null ? this : this.getParent();

		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		progressDialog = new Dialog(this, R.style.custom_dialog_style);

		View v = inflater.inflate(R.layout.custom_progress, null);
		progressDialog.setContentView(v);
		progressDialog.setCancelable(true);
		initBlackPgDialog();
		registerBroadcastReceiver();
		// A newly created activity counts as unlocked, so its own onStart does not prompt.
		VDiskApplication.getInstance().mBasePasscodeLockUnlocked = true;
		return true;
	}

	public void initBlackPgDialog() {
		// The night theme uses a dedicated dialog style; otherwise the default style is used.
		if (Prefs.getThemeModePrefs(this) == Prefs.THEME_MODE_NIGHT) {
			blackPgDialog = new ProgressDialog(this, R.style.dialog);
		} else {
			blackPgDialog = new ProgressDialog(this);
		}
		blackPgDialog.setTitle(null);
		blackPgDialog.setIndeterminate(true);
		blackPgDialog.setCancelable(true);
	}

	// 第一次创建时显示手势引导；
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// HelpActivity never shows the guide. For other screens this check repeats on every focus
		// gain while the preference remains set.
		if ( hasFocus && !getClass().getName().equals(HelpActivity.class.getName()) ) {
			if (Prefs.getFirstShowGesturePrefs(this)) {
				GestureGuideDialog gestureGuideDialog = new GestureGuideDialog(this, R.style.GestureGuideStyle);
				try {
					gestureGuideDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Gestures are enabled after the show attempt, even if showing threw.
				getSwipeBackLayout().setEnableGesture(true);
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	// 日志统计
	protected void onPause() {
		super.onPause();
		Logger.d(TAG, "base life: onPause");
		// Pairs with the page-start call in onResume for analytics.
		Umeng.onPageEndAndPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.d(TAG, "base life: onResume");
		Umeng.onPageStartAndResume(this);
		Logger.d(TAG, "mPasscodeLockUnLocked:" + VDiskApplication.getInstance().mBasePasscodeLockUnlocked);
		// Reaching onResume counts as unlocked, whether or not the unlock screen was passed.
		VDiskApplication.getInstance().mBasePasscodeLockUnlocked = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key sets mPasscodeLockUnlocked, a separate application flag from the
			// mBasePasscodeLockUnlocked this class checks.
			VDiskApplication.getInstance().mPasscodeLockUnlocked = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.d(TAG, "onActivityResult()");
		// A child activity returning RESULT_OK with finishStackActivity set to true closes this
		// activity as well.
		if (resultCode == Activity.RESULT_OK && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				Logger.d(TAG, "bundle is not null");
				Logger.d(TAG, "base:mPasscodeLockUnlocked:" + VDiskApplication.getInstance().mBasePasscodeLockUnlocked);
				boolean finishStackActivity = bundle.getBoolean(
						"finishStackActivity", false);
				if (finishStackActivity) {
					finish();
				}
			}
		}
	}

	@Override
	protected void onStop() {
		Logger.d(TAG, "base life: onStop");
		Logger.d(TAG, "isScreenLocked:" + isScreenLocked());
		// The flag is cleared before super.onStop. For example, pressing home leaves the app out
		// of the foreground, so the next onStart prompts for the passcode.
		if (!isAppOnForeground() || isScreenLocked()) {
			VDiskApplication.getInstance().mBasePasscodeLockUnlocked = false;
			Logger.d(TAG, "mPasscodeLockUnlocked:" + VDiskApplication.getInstance().mBasePasscodeLockUnlocked);
		}
		super.onStop();
	}

	@Override
	protected void onStart() {
		Logger.d(TAG, "base life: onStart");
		super.onStart();
		// An empty stored passcode means no lock is set, so no prompt is shown.
		if (!TextUtils.isEmpty(Prefs.getPasscodeLockPrefs(this)) && !VDiskApplication.getInstance().mBasePasscodeLockUnlocked) {
			startActivityForResult(new Intent(this,
					PasscodeLockUnLockActivity.class),
					REQUEST_PASSCODE_UNLOCK);
			VDiskApplication.getInstance().mBasePasscodeLockUnlocked = true;
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here avoids leaving a dialog window attached to a destroyed activity.
		if (blackPgDialog != null) {
			blackPgDialog.dismiss();
			blackPgDialog = null;
		}
		// unregisterReceiver throws if the receiver was never registered, for example when a
		// subclass's _onCreate did not reach super._onCreate.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Removes this activity from the application's list it joined in _onCreate.
		VDiskApplication.getInstance().removeActivity(BaseActivity.this);
		super.onDestroy();
	}

	private Dialog progressDialog;

	/**
	 * 创建自定义顶部view
	 * 
	 * @param top
	 */
	public View setTopItemView(RelativeLayout top) {

		// By default the given layout is returned unchanged; subclasses may override this to
		// customise it.
		return top;

	}

	@Override
	protected void onRestart() {
		Logger.d("onRestart", "onRestart");
		super.onRestart();
	}

	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, intentFilter);
	}

	private boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device
		boolean isAppOnForeground = false;
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list is treated as not in the foreground.
		if (appProcesses == null) {
			return isAppOnForeground;
		}
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// Only the process named after the package counts, and only at foreground importance.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isAppOnForeground = true;
				break;
			}
		}
		return isAppOnForeground;
	}

	/**
	 * Marks the application-level lock flag unlocked, but only while the app is in the foreground.
	 */
	protected void changeApplicationPasscodeLockState() {
		if (isAppOnForeground()) {
			VDiskApplication.getInstance().mPasscodeLockUnlocked = true;
			Logger.d(TAG, "from wap action");
		}
	}

	/**
	 * @return true：屏幕处于锁屏状态；false：未锁屏
	 */
	public final boolean isScreenLocked() {
		// The keyguard manager is fetched on first use and cached for later calls.
		if (mKeyguardManager == null) {
			mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
	    }
	    return mKeyguardManager.inKeyguardRestrictedInputMode();
	}
}
