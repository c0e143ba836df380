/*
 * Shows a four-digit unlock screen. The NumericKeyboard listener callbacks fill four digit views
 * from left to right and copy each digit into mPasscodeBuilder. The fourth digit triggers a
 * comparison with the passcode stored in Prefs. A match resets the stored failure count, marks the
 * application as unlocked and finishes every live instance in the static list. A miss raises that
 * count, and the fifth miss or the forget-passcode menu item runs logoutData, which logs out on a
 * background thread and returns to the main thread through mHandler to open the login screen.
 */
package com.sina.weipan.passcodelock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.sina.VDisk.R;
import com.sina.weipan.activity.LoginActivity;
import com.sina.weipan.domain.UploadTask;
import com.sina.weipan.domain.User;
import com.sina.weipan.global.VDiskApplication;
import com.sina.weipan.passcodelock.widget.NumericKeyboard;
import com.sina.weipan.push.PushAccountTask;
import com.sina.weipan.server.UploadManager;
import com.sina.weipan.util.ComponentHelper;
import com.sina.weipan.util.DialogUtils;
import com.sina.weipan.util.Umeng;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.prefs.Prefs;
import com.ixsalix.log.Logger;

import java.util.ArrayList;

public class PasscodeLockUnLockActivity extends SherlockActivity implements
		NumericKeyboard.OnNumericKeyboardListener {

	private static final String TAG = PasscodeLockUnLockActivity.class
			.getSimpleName();

	/**
	 * Matches the four digit views, so the builder and the views fill in step.
	 */
	private static final int MAX_PASSCODE_LENGTH = 4;
	/**
	 * Allowed misses; the remaining count shown is this value minus mEnterTotalTimes.
	 */
	private static final int MAX_ENTER_TIMES = 5;
	/**
	 * Message code that the background logout thread sends to mHandler when it is done.
	 */
	private static final int LOGOUT_FINISHED = 0;
	private TextView mFirstNumeric;
	private TextView mSecondNumeric;
	private TextView mThirdNumeric;
	private TextView mFourthNumeric;
	private TextView mPasscodeErrorText;
	/**
	 * Kept in step with the four views, so the position onNumericDeleteClick clears in the views
	 * is also the character it removes here.
	 */
	private StringBuilder mPasscodeBuilder = new StringBuilder();
	/**
	 * Activity堆栈
	 */
	public static ArrayList<PasscodeLockUnLockActivity> sPasscodeLockUnLockActivitys = new ArrayList<PasscodeLockUnLockActivity>();
	

	MenuItem mForgetPasscodeMenuItem;
	private int mEnterTotalTimes; // 解锁密码总错误输次数.

	/**
	 * Registers this instance so that a successful unlock can finish every stacked copy. The
	 * failure count comes from Prefs, so it survives leaving and reopening the screen. Example: a
	 * stored count of 3 gives 5 - 3 = 2 and shows the formatted label; a stored 4 leaves 1 and
	 * shows the last-chance message instead.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		sPasscodeLockUnLockActivitys.add(this);

		Utils.setTheme(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle(
				getString(R.string.title_passcode_unlock));
		setContentView(R.layout.act_passcode_lock);
		bindViews();
		// 解锁密码总错误输次数.
		mEnterTotalTimes = Prefs.getPasscodeLockEnterTotalTimes(this);
		if (mEnterTotalTimes > 0) {
			int temp = MAX_ENTER_TIMES - mEnterTotalTimes;
			String error;
			if (temp == 1) { // 最后一次输入
				error = getString(R.string.label_passcode_lock_close_error_last_time);
			} else {
				error = String.format(
						getString(R.string.label_passcode_lock_close), temp);
			}
			mPasscodeErrorText.setText(error);
			mPasscodeErrorText.setVisibility(View.VISIBLE);
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		
		// The list therefore holds only instances that have not yet been destroyed.
		sPasscodeLockUnLockActivitys.remove(this);
		super.onDestroy();
	}

	private void bindViews() {
		mPasscodeErrorText = (TextView) findViewById(R.id.tv_set_codedlock_prompt_error);
		mFirstNumeric = (TextView) findViewById(R.id.numeric_first);
		mSecondNumeric = (TextView) findViewById(R.id.numeric_second);
		mThirdNumeric = (TextView) findViewById(R.id.numeric_third);
		mFourthNumeric = (TextView) findViewById(R.id.numeric_fourth);
		// The keyboard reports key presses back through the listener methods below.
		NumericKeyboard keyboard = new NumericKeyboard(this);
		keyboard.setOnNumericKeyboardListener(this);
	}

	/**
	 * Each digit goes into the first empty view. The check runs only when the fourth view goes
	 * from empty to filled, so presses made while all four views are full change nothing. Always
	 * returns false.
	 */
	@Override
	public boolean onNumericClick(String numeric) {
		Logger.d(TAG, "onNumericClick$numeric:" + numeric);

		if (mPasscodeBuilder.length() < MAX_PASSCODE_LENGTH) {
			mPasscodeBuilder.append(numeric);
		}

		if (TextUtils.isEmpty(mFirstNumeric.getText().toString())) {
			mFirstNumeric.setText(numeric);
		} else if (TextUtils.isEmpty(mSecondNumeric.getText().toString())) {
			mSecondNumeric.setText(numeric);
		} else if (TextUtils.isEmpty(mThirdNumeric.getText().toString())) {
			mThirdNumeric.setText(numeric);
		} else if (TextUtils.isEmpty(mFourthNumeric.getText().toString())) {
			mFourthNumeric.setText(numeric);

			String passcode = Prefs.getPasscodeLockPrefs(this);
			Logger.d(TAG, "checking passcode");
			if (passcode.equals(mPasscodeBuilder.toString())) {
				Prefs.setPasscodeLockEnterTotalTimes(this, 0);
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				// Both application flags are set to true on success; goHome sets them back to
				// false.
				VDiskApplication.getInstance().mPasscodeLockUnlocked = true;
				VDiskApplication.getInstance().mBasePasscodeLockUnlocked = true;
				finish();
				
				try {
					
					// finish() does not take an instance out of the list; that happens in
					// onDestroy. So this loop reaches every instance registered at this moment,
					// this one included.
					for(PasscodeLockUnLockActivity act : sPasscodeLockUnLockActivitys) {
						
						act.finish();
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else {
				mEnterTotalTimes += 1;
				// Stored at once so the count outlives this screen. Example: the third miss stores
				// 3 and shows 2 remaining, and the fifth miss gives temp 0 and logs out.
				Prefs.setPasscodeLockEnterTotalTimes(this, mEnterTotalTimes);
				Logger.d(TAG, "totaltimes:" + mEnterTotalTimes);
				int temp = MAX_ENTER_TIMES - mEnterTotalTimes;
				if (temp <= 0) { // 大于X次,,请重新登录，同时重置密码
					logoutData();
				} else { // 密码错误.
					String error;
					if (temp == 1) { // 最后一次输入
						error = getString(R.string.label_passcode_lock_close_error_last_time);
					} else {
						error = String
								.format(getString(R.string.label_passcode_lock_close_error),
										temp);
					}
					mPasscodeErrorText.setText(error);
					mPasscodeErrorText.setVisibility(View.VISIBLE);
					// Clearing both the views and the builder starts a fresh four-digit attempt.
					clearPasscodeText();
					mPasscodeBuilder.delete(0, mPasscodeBuilder.length());
				}
			}
		}
		return false;
	}

	private void clearPasscodeText() {
		mFirstNumeric.setText("");
		mSecondNumeric.setText("");
		mThirdNumeric.setText("");
		mFourthNumeric.setText("");
	}

	@Override
	public boolean onNumericCancelClick() {
		Logger.d(TAG, "onNumericCancelClick()");
		mFirstNumeric.setText("");
		mSecondNumeric.setText("");
		mThirdNumeric.setText("");
		mFourthNumeric.setText("");
		mPasscodeBuilder.delete(0, mPasscodeBuilder.length());

		return false;
	}

	/**
	 * Clears the rightmost filled view and removes the builder character at that view's position.
	 * Example: with "123" typed, the third view is cleared, index is 2 and the builder becomes
	 * "12". With all views empty, index stays 0 and the length check skips the deletion.
	 */
	@Override
	public boolean onNumericDeleteClick() {
		Logger.d(TAG, "onNumericDeleteClick()");
		int index = 0;
		if (!TextUtils.isEmpty(mFourthNumeric.getText().toString())) {
			mFourthNumeric.setText("");
			index = 3;
		} else if (!TextUtils.isEmpty(mThirdNumeric.getText().toString())) {
			mThirdNumeric.setText("");
			index = 2;
		} else if (!TextUtils.isEmpty(mSecondNumeric.getText().toString())) {
			mSecondNumeric.setText("");
			index = 1;
		} else if (!TextUtils.isEmpty(mFirstNumeric.getText().toString())) {
			mFirstNumeric.setText("");
			index = 0;
		}
		if (mPasscodeBuilder.length() > 0) {
			mPasscodeBuilder.deleteCharAt(index);
		}

		return false;
	}

	@Override
	public void onBackPressed() {
		// Clears the unlocked flags and opens the home screen before the default back handling
		// runs.
		goHome();
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			goHome();
			break;
		case R.id.menu_forget_passscode:
			logoutAndResetPasscode();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void goHome() {
		VDiskApplication.getInstance().mPasscodeLockUnlocked = false;
		VDiskApplication.getInstance().mBasePasscodeLockUnlocked = false;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The id links this item to the menu_forget_passscode case in onOptionsItemSelected; the
		// title given here is replaced on the next line.
		mForgetPasscodeMenuItem = menu.add(Menu.NONE, R.id.menu_forget_passscode,
				1, "忘记密码");
		mForgetPasscodeMenuItem.setTitle("忘记密码?").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return super.onCreateOptionsMenu(menu);
	}

	// 退出并重置密码
	protected void logoutAndResetPasscode() {
		// Only the dialog's positive button leads to logoutData; cancelling leaves the unlock
		// screen as it was.
		DialogUtils.OnPositiveClickListenerInterface listener = new DialogUtils.OnPositiveClickListenerInterface() {
			@Override
			public void onClick() {
				logoutData();
			}
		};
		DialogUtils.showNormalDialog(this,
				R.string.label_passcode_lock_forget,
				getString(R.string.label_passcode_lock_forget_reset),
				getString(R.string.menu_exit), getString(R.string.cancel),
				listener);
	}

	// 多次输入错误，退出当前账户，同时重置密码、删除帐号相关数据
	protected void logoutData() {
		Intent intent = new Intent();
		// The extra and RESULT_OK are set before logout starts, so the calling activity receives
		// them whenever this one finishes.
		intent.putExtra("finishStackActivity",true);
		setResult(RESULT_OK, intent);
		DialogUtils.showProgressDialog(this, getString(R.string.logout_progress), false);
		ComponentHelper.logoutPush(this, new PushAccountTask.LogoutHandler() {
			public void complete() {
				// clear upload task
				UploadManager manager = UploadManager.getInstance(PasscodeLockUnLockActivity.this);
				// Only the task at index 0 is cancelled before the whole queue is cleared.
				if(!manager.isEmpty()){
					UploadTask up = manager.getUploadTask(0);
					up.cancel();
					manager.clearUploadQueue();
				}
				// Logout, clearing the stored passcode and application exit run off the main
				// thread. The result goes back through mHandler because the dialog and activity
				// calls below must run on the main thread.
				new Thread() {
					public void run() {
						ComponentHelper.logout(PasscodeLockUnLockActivity.this);
						Prefs.clearPasscodeLockPrefs(PasscodeLockUnLockActivity.this);
						VDiskApplication.getInstance().exit();
						mHandler.sendEmptyMessage(LOGOUT_FINISHED);
					}
				}.start();
			}
		});
	}
	
	/**
	 * Created in a field initializer during construction, so it is bound to the main thread's
	 * looper, and handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what) {
			
				case LOGOUT_FINISHED:
					DialogUtils.dismissProgressDialog();
					// The login screen opens only if no user is still signed in; NEW_TASK together
					// with CLEAR_TASK makes it the root of a fresh task.
					if (!User.isUserLogined(PasscodeLockUnLockActivity.this)) {
						Intent intent = new Intent(PasscodeLockUnLockActivity.this, LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					}
					break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is started here and ended in onPause, so each visible period is recorded
		// once.
		Umeng.onPageStartAndResume(this);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		Umeng.onPageEndAndPause(this);
	}

	

}
